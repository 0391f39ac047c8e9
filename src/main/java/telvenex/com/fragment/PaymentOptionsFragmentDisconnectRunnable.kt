/*
 * Runnable that disconnects the printer of the status runnable's PaymentOptionsFragment.
 */
package telvenex.com.fragment

internal class PaymentOptionsFragmentDisconnectRunnable(val statusRunnable: PaymentOptionsFragmentStatusRunnable) : Runnable
{
    override fun run() {
        statusRunnable.owner.disconnectPrinter()
    }

}
