/*
 * Runnable that reports an Epson printer result for CartItemtakoutFragment: it shows the code and
 * an error message built from the status, shows warnings, then disconnects the printer on a new
 * thread.
 */
package telvenex.com.fragment

import com.epson.epos2.printer.PrinterStatusInfo
import telvenex.com.utils.ShowMsg

internal class CartItemtakoutFragmentOnPtrReceive(private val fragment: CartItemtakoutFragment, private val code:Int, private val status: PrinterStatusInfo?): Runnable {
    override fun run() {

        // status!! throws if no status was passed.
        ShowMsg.showResult(code, fragment.makeErrorMessage(status!!),fragment.context)

        fragment.dispPrinterWarnings(status)

        Thread(Runnable{ fragment.disconnectPrinter() }).start()

    }

}
