/*
 * Reports a printer result for PaymentOptionstakeOutFragment: shows the code with a message built
 * from the status, which must be non-null, shows warnings, then disconnects on a new thread.
 */
package telvenex.com.fragment

import com.epson.epos2.printer.PrinterStatusInfo
import telvenex.com.utils.ShowMsg

internal class PaymentOptionstakeOutFragmentStatusRunnable(val owner: PaymentOptionstakeOutFragment,
                                                           val code: Int,
                                                           val status: PrinterStatusInfo?) : Runnable
{
    override fun run() {
        ShowMsg.showResult(code, owner.makeErrorMessage(status!!), owner.context)

        owner.dispPrinterWarnings(status)

        Thread(PaymentOptionstakeOutFragmentDisconnectRunnable(this)).start()
    }
}
