/*
 * Runnable that disconnects the printer of the status runnable's PaymentOptionstakeOutFragment.
 */
package telvenex.com.fragment

internal class PaymentOptionstakeOutFragmentDisconnectRunnable(val statusRunnable: PaymentOptionstakeOutFragmentStatusRunnable) : Runnable
{
    override fun run() {
        statusRunnable.owner.disconnectPrinter()
    }

}
