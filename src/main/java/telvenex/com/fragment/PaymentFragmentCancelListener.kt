/*
 * Cancel listener that deliberately does nothing when its dialog is cancelled.
 */
package telvenex.com.fragment

import android.content.DialogInterface

internal object PaymentFragmentCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        /* Do Nothing */
    }
}
