/*
 * Shows the payment-success screen. On creation it turns off the host's back button, sets the
 * header, and reads the bill amount, bill number and tip from the fragment arguments. It then sets
 * a payment-method flag in the session. The proceed button passes those three values on to a
 * FeedBackFormFragment through BaseActivity's shared fragment slot. A private routine prepares the
 * Nexgo device printer and starts a print job, logging the return code it reports.
 */
package telvenex.com.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.nexgo.oaf.apiv3.APIProxy
import com.nexgo.oaf.apiv3.device.printer.DotMatrixFontEnum
import com.nexgo.oaf.apiv3.device.printer.FontEntity
import com.nexgo.oaf.apiv3.device.printer.OnPrintListener
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.services.SessionManager
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

class AllSuccessFragment : Fragment() {

    var rootView: View? = null
    lateinit var sessionManager: SessionManager
    /**
     * These default to empty strings but become null when the arguments bundle lacks the key,
     * because getString returns null for a missing key.
     */
    var billamount: String? = ""
    var billnumber: String? = ""
    var tipAmount: String? = ""


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The line after inflation casts the host to MainActivity to disable back, which throws if
        // the fragment sits in any other activity.
        rootView = inflater.inflate(R.layout.frg_successfull, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(false)
        MainActivity.headerTitle_.setText("Payment")

        // Without arguments the three fields keep their empty-string defaults.
        val mbundle = arguments
        if (mbundle != null) {
            billamount = mbundle.getString("billamount")
            billnumber = mbundle.getString("billnumber")
            tipAmount = mbundle.getString("tipAmount")
        }

        // context!! requires the fragment to be attached at this point.
        sessionManager = SessionManager(context!!)
        sessionManager.setPaymentMethod(true)

        // Proceed forwards the same three values, which may be null, to the feedback form.
        rootView!!.findViewById<Button>(R.id.proceed).setOnClickListener {

            val mBundle = Bundle()
            mBundle.putString("billamount", billamount)
            mBundle.putString("billnumber", billnumber)
            mBundle.putString("tipAmount", tipAmount)

            // The shared static BaseActivity.fragment is set, with its arguments, before
            // fragmentCalling is invoked.
            BaseActivity.fragment = FeedBackFormFragment()
            BaseActivity.fragment!!.arguments = mBundle

            // activity!! and fragmentManager!! throw if the fragment has been detached when the
            // button is pressed.
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)

        }


        return rootView
    }

    /**
     * Gets the printer from the device engine, initializes it, applies typeface and letter
     * spacing, cuts paper, then starts printing with a result listener.
     */
    private fun paymentPrintReceipt(myContext: Context) {
        // Any exception from the printer calls, including a null printer reaching !!, is caught
        // and dropped, so the method always returns normally.
        try {
            val printer = APIProxy.getDeviceEngine(myContext).printer
            printer!!.setTypeface(Typeface.DEFAULT)

            FontEntity(DotMatrixFontEnum.CH_SONG_20X20, DotMatrixFontEnum.ASC_SONG_8X16)
            FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_12X24)
            FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_BOLD_16X24)
            FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_12X24, false, true)

            // The typeface is set again after initPrinter, so it and the letter spacing are
            // applied after initialization.
            printer!!.initPrinter()
            printer!!.setTypeface(Typeface.DEFAULT)
            printer!!.setLetterSpacing(5)

            printer!!.cutPaper()
            printer!!.startPrint(true, object : OnPrintListener {
                override fun onPrintResult(retCode: Int) {

                    val callback: (Int) -> Unit = { retCode ->

                        this@AllSuccessFragment.async {

                            uiThread {
                                // A return code of 0 is logged as success and any other value as
                                // an error, each with the current thread name.
                                if (retCode == 0) {

                                    Log.d("____retcode", "Return code = [" + 0 + "] " + Thread.currentThread().name);
                                } else if (retCode != 0) {

                                    Log.e("____retCode", "Error! Return code = [" + retCode + "] " + Thread.currentThread().name);
                                }
                            }
                        }

                    }


                }
            })


        } catch (e: Exception) {
        }
    }


}
