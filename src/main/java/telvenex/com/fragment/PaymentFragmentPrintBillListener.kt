/*
 * Click listener that hides the shared progress dialog, printing and ignoring any failure, then
 * cancels the Dialog held in the reference, so the cancel runs even if hiding throws.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.view.View
import telvenex.com.services.ProgressDialogFactory
import kotlin.jvm.internal.Ref

internal class PaymentFragmentPrintBillListener(val dialog :  Ref.ObjectRef<*>) : View.OnClickListener
{
    override fun onClick(view: View?) {
        try{
            ProgressDialogFactory.hideProgressDialog()
        }catch(e :Exception){
            e.printStackTrace()
        }
        (dialog.element as Dialog).cancel()
    }
}
