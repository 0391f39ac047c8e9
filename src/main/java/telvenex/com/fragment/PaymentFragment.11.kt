package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {

    companion object {
        /**
         * Kept in the companion object, so these values are shared by all instances and outlive
         * any one fragment.
         */
        var cartItems: ArrayList<CartItem> = ArrayList()
        var totalPrice: String = ""
    }

    lateinit var timePicker_bt: Button
    lateinit var btn_push_to_kitchen: Button
    private var fragment: Fragment? = null
    lateinit var btn_retry: Button
    var printer_html_string = ""
    private var mPrinter: Printer? = null
    /**
     * Wait in milliseconds between disconnect attempts while the printer is busy.
     */
    private var DISCONNECT_INTERVAL = 500


    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        var hourOfDay = hourOfDay

        val min: String
        val pickTime: String?
        if (hourOfDay >= 0 && hourOfDay < 12) {
            min = String.format("%02d", minute)
            pickTime = hourOfDay.toString() + ":" + min + "AM"
        } else if (hourOfDay == 12) {
            min = String.format("%02d", minute)
            pickTime = hourOfDay.toString() + ":" + min + "PM"
        } else {
            hourOfDay -= 12

            min = String.format("%02d", minute)
            pickTime = hourOfDay.toString() + ":" + min + "PM"
        }
        timePicker_bt.text = pickTime
    }


    override fun onDestroy() {
        super.onDestroy()
    }


    private fun CallBillPDF() {
        val queryObject = JSONObject()
        // Every value is sent as a string, including the reservation and user ids.
        queryObject.put("res_id", Constant.reservationID.toString())
        queryObject.put("session_token", Constant.Session_Token.toString())
        queryObject.put("logout_token", Constant.USER_ID.toString())
        queryObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val body = queryObject.toString()
        CallBillPDFAPI(context!!, body)
    }

    // Requests the bill for printing and prints it when the response holds its html.
    fun CallBillPDFAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // The JSON string is passed as the request body with the shared content type header.
        val call = ServiceBaseAPI.getUrl().billPDF(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val gson = Gson()
                    val jsonStr = gson.toJson(responseObject.body())
                    val jsonObject = JSONObject(jsonStr)
                    Log.d("____response ::", " " + jsonObject)
                    try {
                        if (jsonObject.getBoolean("status")) {
                            // getString throws when "html" is absent; the catch below turns that
                            // into the same unable-to-print popup.
                            if (jsonObject.getString("html") != null && !jsonObject.getString("html").equals("")) {
                                printer_html_string = jsonObject.getString("html")
                                printBill()
                            } else {
                                BaseActivity.responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                            }
                        } else {
                            BaseActivity.responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        BaseActivity.responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                    }

                } else {
                    BaseActivity.responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                    ProgressDialogFactory.hideProgressDialog()
                    return
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                ProgressDialogFactory.hideProgressDialog()
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    // Asks whether to print the bill and runs the pre-print on confirmation.
    private fun printBill() {
        val dialog_connect = Dialog(context!!)
        dialog_connect.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog_connect.setContentView(R.layout.popup_permission)
        dialog_connect.setTitle("Print")
        dialog_connect.setCancelable(false)
        dialog_connect.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val factory_pay_Text = dialog_connect.findViewById<TextView>(R.id.msg)
        factory_pay_Text?.setText("Want to Print?")
        val button_proced = dialog_connect.findViewById<Button>(R.id.proceed)
        button_proced?.setText("Yes")
        button_proced?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dialog_connect.dismiss()
                // This builds the job and sends it on the UI thread; a false result leaves the
                // pre-print retry button visible.
                if (!run_pre_PrintReceiptSequence()) {
                        ProgressDialogFactory.hideProgressDialog()
                        btn_retry_pre_print.visibility = View.VISIBLE
                }
                else{
                    ProgressDialogFactory.hideProgressDialog()
                    btn_retry_pre_print.visibility = View.GONE
                }

                (dialog_connect).cancel()
            }
        })
        val button_cancel = dialog_connect.findViewById<Button>(R.id.cancel)
        button_cancel?.setText("No")
        button_cancel?.setOnClickListener { dialog_connect.dismiss() }
        try {
            (dialog_connect).show()
        } catch (e: Exception) {
        }
    }

    // Function to prepare for printing the required data for pre-print.
    fun run_pre_PrintReceiptSequence(): Boolean {
        var result = true

        // Commands are built before any connection is opened; if building fails, nothing connects
        // or prints.
        if (!create_pre_ReceiptData()) {
            return false
        }

        if (!pre_printData()) {
            result = false
        }

        return result
    }

    // Function which handles the textual data preparation for the printer.
    fun create_pre_ReceiptData(): Boolean {
        var result = ""
        val textData = StringBuilder()

        if (mPrinter == null) {
            return false
        }

        try {
            result = "addTextAlign"
            mPrinter!!.addTextAlign(Printer.ALIGN_LEFT)

            result = "addFeedLine"
            mPrinter!!.addFeedLine(1)

            printer_html_string = printer_html_string.replace("&#10;", "<br>").replace("&#9;", "**")



            var sample_text: String
            // The two-argument fromHtml exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                sample_text = Html.fromHtml(printer_html_string, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                sample_text = Html.fromHtml(printer_html_string).toString()
            }

            sample_text = sample_text.replace("**", "\t")
            Log.e("pushToKitch", sample_text)
            textData!!.append(sample_text)

            result = "addText"
            mPrinter!!.addText(textData.toString())


            mPrinter!!.addTextSize(2, 2)

            result = "addCut"
            mPrinter!!.addCut(Printer.CUT_FEED)

        } catch (e: Exception) {
            // Clears the commands queued before the failure so a partial receipt is never sent
            // with a later job.
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, result, context)
            return false
        }

        return true
    }

    // Handles the sending of data to printer for pre-print.
    fun pre_printData(): Boolean {
        if (mPrinter == null) {
            return false
        }

        // When the connection fails, the queued receipt commands are discarded rather than kept
        // for a retry.
        if (!connectPrinter(true)) {
            mPrinter!!.clearCommandBuffer()
            return false
        }

        try {
            // sendData returns once the job is queued; the print result arrives later in
            // onPtrReceive, which also disconnects. When sendData throws, the buffer is cleared
            // and the connection is closed here instead.
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, "sendData", context)
            try {
                mPrinter!!.disconnect()
            } catch (ex: Exception) {
            }

            return false
        }

        return true
    }

    // Printer event listener.
    override fun onPtrReceive(printerObj: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?) {
        // The printer callback can arrive off the UI thread, so dialogs and views are touched
        // through runOnUiThread. The disconnect goes to its own thread because disconnectPrinter
        // may sleep and retry.
        activity!!.runOnUiThread {
            // status is force-unwrapped here, so a null status throws before any message is shown.
            ShowMsg.showResult(code, makeErrorMessage(status!!), context)
            dispPrinterWarnings(status)
            Thread { disconnectPrinter() }.start()
        }
    }

    // Collects warning messages from the printer status; they are not shown.
    fun dispPrinterWarnings(status: PrinterStatusInfo?) {
        var warningsMsg = ""

        if (status == null) {
            return
        }

        if (status.paper == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end)
        }

        if (status.batteryLevel == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end)
        }
    }

    // Builds an error message from the printer status; shows the retry button when the printer does not respond.
    fun makeErrorMessage(status: PrinterStatusInfo): String {
        var msg = ""

        // Each failing condition appends its own message, so one status can yield several messages
        // joined in this order.
        if (status.online == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline)
        }

        if (status.connection == Printer.FALSE) {
            // A printer that does not answer shows the retry button and blocks pushing to the
            // kitchen until a retry.
            btn_retry.visibility = View.VISIBLE
            btn_push_to_kitchen.setEnabled(false)
            msg += getString(R.string.handlingmsg_err_no_response)
        }

        if (status.coverOpen == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open)
        }

        if (status.paper == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end)
        }

        if (status.paperFeed == Printer.TRUE || status.panelSwitch == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed)
        }

        if (status.errorStatus == Printer.MECHANICAL_ERR || status.errorStatus == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter)
            msg += getString(R.string.handlingmsg_err_need_recover)
        }

        if (status.errorStatus == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover)
        }

        if (status.errorStatus == Printer.AUTORECOVER_ERR) {
            if (status.autoRecoverError == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_head)
            }

            if (status.autoRecoverError == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_motor)
            }

            if (status.autoRecoverError == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_battery)
            }

            if (status.autoRecoverError == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper)
            }
        }

        if (status.batteryLevel == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end)
        }

        return msg
    }


    // Printer disconnect; retries while the printer is still processing.
    fun disconnectPrinter() {
        if (mPrinter == null) {
            return
        }

        // Retries every DISCONNECT_INTERVAL ms for as long as the printer reports ERR_PROCESSING.
        // Any other error is shown once and the loop ends.
        while (true) {
            try {
                mPrinter!!.disconnect()
            } catch (e: Exception) {
                if (e is Epos2Exception) {
                    if (e.errorStatus == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL.toLong())
                        } catch (ex: Exception) {
                        }

                        continue
                    } else {
                        activity!!.runOnUiThread { ShowMsg.showException(e, "disconnect", context) }
                    }
                } else {
                    activity!!.runOnUiThread { ShowMsg.showException(e, "disconnect", context) }
                }
            }

            break
        }

        // The command buffer is cleared after the disconnect attempt whatever its outcome, so old
        // commands do not reach the next job.
        mPrinter!!.clearCommandBuffer()
    }
}
