/*
 * Runnable that disconnects the printer of the status runnable's PaymentFragment.
 */
package telvenex.com.fragment

internal class PaymentFragmentDisconnectRunnable(private val statusRunnable: PaymentFragmentStatusRunnable) : Runnable {
    override fun run() {
        statusRunnable.owner.disconnectPrinter()
    }
}
