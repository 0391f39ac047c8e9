/*
 * Click listener that cancels a dialog held in a Ref.ObjectRef, reading the element only at click
 * time, so it can be assigned after this listener is built.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class CartFragmentPrintBillCancelListener(val dialog:Ref.ObjectRef<Any>) :View.OnClickListener{
    override fun onClick(v: View?) {
        (dialog.element as Dialog).cancel()
    }

}
