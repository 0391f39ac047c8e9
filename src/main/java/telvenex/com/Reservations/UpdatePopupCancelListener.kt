/*
 * Click listener that cancels the dialog it was built with, whichever view is clicked.
 */
package telvenex.com.Reservations

import android.app.Dialog
import android.view.View

class UpdatePopupCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.cancel()
    }
}
