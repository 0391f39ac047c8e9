/*
 * Stateless singleton, usable wherever a dialog needs an OnCancelListener object.
 */
package telvenex.com.Reservations

import android.content.DialogInterface

object DateSetCancelListener : DialogInterface.OnCancelListener{
    override fun onCancel(dialog: DialogInterface?) {
        // Cancelling needs no handling.
    }

}
