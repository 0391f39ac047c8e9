/*
 * Click listener that cancels the dialog it was built with whenever the view it is attached to is
 * clicked.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.view.View

internal class CartItemtakoutResponseOnlyListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }

}
