/*
 * Sets the dialog's VIPcheckBox from a VIP flag: "0" unchecks it and every other value checks it.
 * This is the same rule as ReservationPopupVipListener, applied to a different checkbox id.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.widget.CheckBox

import telvenex.com.R
import telvenex.com.interfaces.ICheckBoxListener

internal class WalkinVipListener(val dialog: Dialog) : ICheckBoxListener {
    override fun onVIP(is_vip: String) {
        when (is_vip) {
            "0" -> {
                dialog.findViewById<CheckBox>(R.id.VIPcheckBox).isChecked = false
            }
            else -> {
                dialog.findViewById<CheckBox>(R.id.VIPcheckBox).isChecked = true
            }
        }
    }

}
