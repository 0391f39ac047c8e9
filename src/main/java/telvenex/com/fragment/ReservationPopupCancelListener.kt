/*
 * Click listener that cancels the dialog it was built with, whichever view was clicked.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.view.View

internal class ReservationPopupCancelListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.cancel()
    }
}
