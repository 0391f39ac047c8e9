/*
 * Click listener that only cancels the dialog it was built with.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.view.View

internal class PaymentFragmentResponseOnlyPopupListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.cancel()
    }

}
