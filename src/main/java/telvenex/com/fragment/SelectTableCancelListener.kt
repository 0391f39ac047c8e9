/*
 * Cancels its dialog on click; view.let runs even when the view is null, so the dialog is always
 * cancelled.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.view.View

internal class SelectTableCancelListener(val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        view.let {
            dialog.cancel()
        }
    }
}
