package telvenex.com.fragment

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity.Companion.content_Json
import telvenex.com.BaseActivity.Companion.onFailureFunction
import telvenex.com.BaseActivity.Companion.responsePopup
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg
import org.jetbrains.anko.enabled
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {
    private var fragment: Fragment? = null
    private var mPrinter: Printer? = null

    lateinit var txtHtml: TextView
    lateinit var sessionManagerPrinter: SessionManagerPrinter

    public var kot_html_string = ""

    fun initializeObject(): Boolean {
        try {
            // printerName must hold a numeric printer series. A null or non-numeric value throws,
            // is caught, and reports a connection problem.
            mPrinter = Printer(sessionManagerPrinter.printerName!!.toInt(), Printer.MODEL_ANK, context)
        } catch (e: Exception) {
            responsePopup(context!!, context!!.getString(R.string.check_printer_conn))
            return false
        }
        mPrinter?.setReceiveEventListener(this)
        return true
    }

    fun pushtoKithenValues() {
        val postParam = JSONObject()
        postParam.put("res_id", Constant.reservationID.toString())
        postParam.put("session_token", Constant.session_Token)
        postParam.put("logout_token", Constant.USER_ID)
        postParam.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        pushToKitchenAPI(context!!, postParam.toString())
    }

    fun pushToKitchenAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().pushToKitchen(body, content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val response = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " $response")

                    val status = response.getBoolean("status")
                    if (status) {
                        kot_ID = response.getInt("kot_id")
                        // If printing is off, only the dialog is closed. Otherwise a KOT is
                        // printed only for a merchant type other than the print type and only when
                        // a KOT IP address is stored.
                        if (!sessionManagerPrinter.getPrintStatus()!!) {
                            ProgressDialogFactory.hideProgressDialog()
                        } else if (!Constant.merchant_type.equals(Constant.merchant_print_Type)
                            && !sessionManagerPrinter.getKOTIpAddress()
                                .equals("")
                        ) {
                            CallBillKOTPDF(kot_ID)
                        }
                        // Disabled as soon as the server accepts the push, whatever happens with
                        // printing, so the same order can't be pushed again.
                        btn_push_to_kitchen.enabled = false
                    }
                } else {
                    responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
            }
        })
    }

    private fun CallBillKOTPDF(KOT_ID: Int) {
        val postParam = JSONObject()
        postParam.put("kot_id", KOT_ID.toString())
        postParam.put("business_id", Constant.BUSINESS_ID.toString())
        postParam.put("session_token", Constant.session_Token.toString())
        postParam.put("logout_token", Constant.USER_ID.toString())
        postParam.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        CallBill_KOT_PDF_API(activity!!, postParam.toString())
    }

    fun CallBill_KOT_PDF_API(myContext: Context, body: String) {
        val call = ServiceBaseAPI.getUrl().billKOTPDF(body, content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val response = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " $response")

                    val status = response.getBoolean("status")
                    try {
                        if (status) {
                            // A missing "html" key throws and is caught below. An empty value
                            // shows the unable-to-print message.
                            if (response.getString("html") != null && !response.getString("html").equals("")) {
                                kot_html_string = response.getString("html")
                                // The print outcome is saved as the KOT print status, and the
                                // retry button is shown only when printing failed.
                                if (!runPrintReceiptSequence()) {
                                    ProgressDialogFactory.hideProgressDialog()
                                    btn_push_to_kitchen.enabled = false
                                    sessionManagerPrinter.setKOTPrintStatus(false)
                                    btn_retry.visibility = View.VISIBLE
                                } else {
                                    // Successful
                                    ProgressDialogFactory.hideProgressDialog()
                                    btn_push_to_kitchen.enabled = false
                                    sessionManagerPrinter.setKOTPrintStatus(true)
                                    btn_retry.visibility = View.GONE
                                }
                            } else {
                                responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                            }
                        } else {
                            responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                    }
                } else {
                    responsePopup(activity!!, myContext.getString(R.string.unable_to_print))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
            }
        })
    }

    fun runPrintReceiptSequence(): Boolean {
        return if (!createReceiptData()) {
            false
        } else printData()
    }

    fun createReceiptData(): Boolean {
        // Records the printer call in progress so the error message names the step that threw.
        var method = ""
        val textData: StringBuilder = StringBuilder()

        if (mPrinter == null) {
            return false
        }
        try {
            method = "addTextAlign"
            mPrinter!!.addTextAlign(Printer.ALIGN_LEFT)
            method = "addFeedLine"
            mPrinter!!.addFeedLine(1)

            // Line breaks and tabs are carried through the HTML rendering as <br> and "**"
            var sample_text = kot_html_string.replace("&#10;", "<br>").replace("&#9;", "**")

            // The HTML is rendered through this TextView only to get plain text with entities
            // decoded and <br> turned into newlines; the TextView's text is then read back.
            txtHtml.text = ""
            // FROM_HTML_MODE_LEGACY is passed only from API 24 (N) up. Older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtHtml.text = Html.fromHtml(sample_text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                txtHtml.text = Html.fromHtml(sample_text)
            }
            // Turns the "**" placeholders back into tabs after rendering, so any literal "**" in
            // the server HTML also comes out as a tab.
            sample_text = txtHtml.text.toString().replace("**", "\t")
            Log.e("pushToKitch", sample_text)
            textData.append(sample_text)

            method = "addText"
            mPrinter!!.addText(textData.toString())
            mPrinter!!.addTextSize(2, 2)
            method = "addCut"
            mPrinter!!.addCut(Printer.CUT_FEED)
        } catch (e: java.lang.Exception) {
            // Drops the commands already queued in this attempt so a retry starts from an empty
            // buffer.
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, method, context)
            return false
        }
        return true
    }

    fun printData(): Boolean {
        if (mPrinter == null) {
            return false
        }

        // Passing false connects to the KOT printer address, not the bill printer. On failure the
        // command buffer is cleared so the queued commands aren't sent with a later job.
        return if (!connectPrinter(false)) {
            mPrinter!!.clearCommandBuffer()
            false
        } else try {
            // Returning true only means the data was handed to the printer. The print result
            // arrives through the receive listener set in initializeObject.
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)
            true
        } catch (e: java.lang.Exception) {
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, "sendData", context)
            // Errors from disconnecting are ignored so the method still returns false.
            try {
                mPrinter!!.disconnect()
            } catch (ex: java.lang.Exception) {
            }
            false
        }
    }

    fun connectPrinter(isPrePrint: Boolean): Boolean {
        if (mPrinter == null) {
            return false
        }
        // True selects the bill printer address, false the KOT printer address. Both must be
        // stored, or the !! throws.
        var target: String = if (isPrePrint) {
            sessionManagerPrinter.getPrinterIpAddress()!!
        } else {
            sessionManagerPrinter.getKOTIpAddress()!!
        }
        try {
            mPrinter!!.connect(target, Printer.PARAM_DEFAULT)
        } catch (e: java.lang.Exception) {
            responsePopup(context!!, context!!.getString(R.string.check_printer_conn))
            return false
        }
        return true
    }

    /**
     * Shared by every instance of this fragment and kept for as long as the process lives.
     */
    companion object {
        var cartItems = ArrayList<CartItem>()
        var totalPrice = ""
    }

}
