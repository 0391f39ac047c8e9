/*
 * Syncs the dialog's multi_VIPcheckBox with a VIP flag: "0" unchecks it and any other string, even
 * an empty one, checks it. The dialog must contain that view.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.widget.CheckBox

import telvenex.com.R
import telvenex.com.interfaces.ICheckBoxListener

internal class ReservationPopupVipListener(val dialog: Dialog) : ICheckBoxListener {
    override fun onVIP(is_vip: String) {
        if (is_vip == "0") {
            dialog.findViewById<CheckBox>(R.id.multi_VIPcheckBox).isChecked =false
        } else {
            dialog.findViewById<CheckBox>(R.id.multi_VIPcheckBox).isChecked =true
        }
    }
}
