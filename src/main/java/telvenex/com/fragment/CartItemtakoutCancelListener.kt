/*
 * Shared stateless cancel listener that takes no action when a dialog is cancelled.
 */
package telvenex.com.fragment

import android.content.DialogInterface

internal object CartItemtakoutCancelListener: DialogInterface.OnCancelListener {
    override fun onCancel(p0: DialogInterface?) {

    }
}
