package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.PaymentMethodOptionsAdapter
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.PaymentMethodDataModel
import telvenex.com.pojo.PaymentMethodModel
import telvenex.com.pojo.PaymentStatusModel
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Dine-in twin of PaymentOptionstakeOutFragment: a payment method is chosen and the bill number
 * checked, then the seated order is completed (its tables are freed), the bill is offered for
 * printing, and the success screen leads on to the feedback form.
 */
class PaymentOptionsFragment : Fragment(), ReceiveListener {
    var mPrinter: Printer? = null
    /**
     * Milliseconds to wait between disconnect attempts while the printer is still busy.
     */
    var DISCONNECT_INTERVAL: Int = 500
    var rootView: View? = null
    var adapter: PaymentMethodOptionsAdapter? = null
    var payment_status: PaymentStatusModel? = null
    var baseURL: String? = ""
    var printer_html_string = ""
    var billamount: String? = ""
    var tipAmount: String? = ""
    var billnumber: String = ""
    var total_reward_amount: String? = ""
    var accepted_reward_amount: String? = ""
    var promo_code: String? = ""
    var reward_status: Boolean = false
    var Coupon_desc: String? = ""
    var coupon_cal_type: String? = ""
    var coupon_disc: String? = ""
    var coupon_no: String? = ""
    /**
     * True after a failed print, so the print dialog shows the retry wording.
     */
    var retryAgainPDF: Boolean = false

    lateinit var rv_payment_opption: RecyclerView
    lateinit var rrNodata: RelativeLayout
    lateinit var txt_nodata: TextView
    lateinit var sessionManagerPrinter: SessionManagerPrinter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_payment_optionstake_out, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(true)
        MainActivity.headerTitle_.text = FoodOrderFragment.resName + " - " + "Payment Method"
        rv_payment_opption = rootView!!.findViewById(R.id.rv_payment_opption)
        rrNodata = rootView!!.findViewById(R.id.rrNodata)
        txt_nodata = rootView!!.findViewById(R.id.txt_nodata)
        val mbundle = arguments
        if (mbundle != null) {
            billamount = mbundle.getString("billamount")
            tipAmount = mbundle.getString("tipAmount")
            total_reward_amount = mbundle.getString("total_reward_amount")
            accepted_reward_amount = mbundle.getString("accepted_reward_amount")
            promo_code = mbundle.getString("promo_code")
            Coupon_desc = mbundle.getString("Coupon_desc")
            coupon_cal_type = mbundle.getString("coupon_cal_type")
            coupon_disc = mbundle.getString("coupon_disc")
            coupon_no = mbundle.getString("coupon_no")
            reward_status = mbundle.getBoolean("is_reward_applied")
        }
        sessionManagerPrinter = SessionManagerPrinter(activity!!)
        CallGetPaymentMehodAPI()
        return rootView
    }

    private fun CallGetPaymentMehodAPI() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        val call: Call<PaymentMethodModel> = ServiceBaseAPI.url.getPaymentmethod(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<PaymentMethodModel> {
            override fun onResponse(call: Call<PaymentMethodModel>, responseObject: Response<PaymentMethodModel>) {
                if (responseObject.isSuccessful) {
                    val model = responseObject.body()!!
                    Log.d("____response ::", " " + Gson().toJson(model))
                    // Without a method list the server message is shown in the no-data panel.
                    if (model.status && model.data != null && !model.data.payment_details.isNullOrEmpty()) {
                        payment_status = model.data.payment_status
                        baseURL = model.data.img_url
                        rv_payment_opption.visibility = View.VISIBLE
                        rrNodata.visibility = View.GONE
                        txt_nodata.visibility = View.GONE
                        displayPaymenMethodList(model.data.payment_details)
                    } else {
                        rv_payment_opption.visibility = View.GONE
                        rrNodata.visibility = View.VISIBLE
                        txt_nodata.visibility = View.VISIBLE
                        txt_nodata.text = model.message
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PaymentMethodModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    private fun displayPaymenMethodList(data: MutableList<PaymentMethodDataModel>) {
        if (activity != null) {
            adapter = PaymentMethodOptionsAdapter(activity!!, data, this)
            rv_payment_opption.layoutManager = LinearLayoutManager(activity!!)
            rv_payment_opption.itemAnimator = DefaultItemAnimator()
            rv_payment_opption.adapter = adapter
            rv_payment_opption.setHasFixedSize(true)
        }
    }

    /**
     * A method without a QR code (payment_type "0") asks for the bill number beside the guest's
     * details; the others show their QR code with the amount.
     */
    fun HandleClickEvent(paymentMethodDataModel: PaymentMethodDataModel) {
        val status = PaymentOptionsFragmentPaymentStatusReference(this).get() as PaymentStatusModel?
        if (status != null && status.status) {
            if (paymentMethodDataModel.payment_type == "0") {
                showBillingScreenPopup(activity!!, paymentMethodDataModel)
            } else {
                showUpiScreenPopup(activity!!, paymentMethodDataModel)
            }
        } else {
            BaseActivity.responsePopup(activity!!, status?.error ?: "")
        }
    }

    private fun showBillingScreenPopup(context: Context, paymentMethodDataModel: PaymentMethodDataModel) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_feedback)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val model = OngoingFragment.ongoingList.getOrNull(Constant.currentposition)
        if (model != null) {
            dialog.findViewById<EditText>(R.id.GuestName).setText(model.name)
            dialog.findViewById<EditText>(R.id.GuestPhone).setText(model.phone_no)
            dialog.findViewById<EditText>(R.id.Tablenumber).setText(model.table_nos)
            dialog.findViewById<Button>(R.id.birthday_bt).setText(model.date_of_birth)
        }
        dialog.findViewById<Button>(R.id.cancel).text = "Back"
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener(PaymentOptionsFragmentBillingScreenListener(dialog))
        dialog.findViewById<Button>(R.id.proceed).text = "Payment"
        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            val billno = dialog.findViewById<EditText>(R.id.BillNumber).text.toString().trim()
            if (billno.isEmpty()) {
                BaseActivity.responsePopup(activity!!, context.getString(R.string.alert_enter_bill_number))
            } else {
                checkBillNoRequest(activity!!, billno, paymentMethodDataModel)
                dialog.cancel()
            }
        }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    private fun showUpiScreenPopup(context: Context, paymentMethodDataModel: PaymentMethodDataModel) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_upi_qr_image)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Bill plus tip; thousands separators are dropped before parsing.
        var tip_amnt = 0.0
        val bill_amnt_final = billamount!!.replace(",", "").toDouble()
        if (!tipAmount.isNullOrEmpty()) {
            tip_amnt = tipAmount!!.toDouble()
        }
        val tot_amnt = bill_amnt_final + tip_amnt
        dialog.findViewById<TextView>(R.id.txt_total_bill).setText("Total Amount: ${BaseActivity.decoratedDecimalFormat(tot_amnt.toString().trim())}")
        dialog.findViewById<ImageView>(R.id.Qrimage).visibility = View.VISIBLE
        dialog.findViewById<LinearLayout>(R.id.llBillAmount).visibility = View.VISIBLE
        if (paymentMethodDataModel.qr_code != "" && !baseURL.isNullOrEmpty()) {
            BaseActivity.imageDownload(context, baseURL + "/" + paymentMethodDataModel.qr_code, dialog.findViewById<ImageView>(R.id.Qrimage))
        }
        dialog.findViewById<ImageView>(R.id.img_qr_cancel).setOnClickListener(PaymentOptionsFragmentUpiScreenListener(dialog))
        dialog.findViewById<Button>(R.id.qr_continue_btn).setOnClickListener {
            val billno = dialog.findViewById<EditText>(R.id.edt_BillNumber).text.toString().trim()
            if (billno.isEmpty()) {
                BaseActivity.responsePopup(activity!!, context.getString(R.string.alert_enter_bill_number))
            } else {
                checkBillNoRequest(activity!!, billno, paymentMethodDataModel)
                dialog.cancel()
            }
        }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    /**
     * A bill number the server accepts becomes the payment's transaction id.
     */
    private fun checkBillNoRequest(myContext: Context, billno: String, paymentMethodDataModel: PaymentMethodDataModel) {
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("bill_no", billno)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<BasePojo> = ServiceBaseAPI.url.checkBillNo(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                ProgressDialogFactory.hideProgressDialog()
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    if (jsonObject.getBoolean("status")) {
                        CallBillPayment(paymentMethodDataModel, billno)
                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.optString("msg"))
                    }
                } else {
                    BaseActivity.responsePopup(myContext, myContext.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    private fun CallBillPayment(paymentMethodDataModel: PaymentMethodDataModel, transactionID: String) {
        billnumber = transactionID
        val pickTime = BaseActivity.changeTimeFormat(MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min + ":00")
        val payment_jsonObject = JSONObject()
        payment_jsonObject.put("payment_amount", billamount)
        payment_jsonObject.put("tip_amount", tipAmount)
        payment_jsonObject.put("payment_datetime", MainActivity.TmeZone_date_dd_MMM_yyyy + pickTime)
        payment_jsonObject.put("transaction_id", transactionID)
        payment_jsonObject.put("payment_notes", "")
        payment_jsonObject.put("payment_type", paymentMethodDataModel.name)
        // Reward details go only with an applied reward.
        if (reward_status && (!total_reward_amount.isNullOrEmpty() || !accepted_reward_amount.isNullOrEmpty())) {
            val jsonObject_reward_details = JSONObject()
            jsonObject_reward_details.put("tot_rewards_amt", total_reward_amount)
            jsonObject_reward_details.put("accepted_redeem_amt", accepted_reward_amount)
            payment_jsonObject.put("reward_details", jsonObject_reward_details)
        }

        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("user_id", Constant.USER_ID)
        body.put("bill_no", transactionID)
        if (!coupon_no.isNullOrEmpty()) {
            val coupon_jsonObject = JSONObject()
            coupon_jsonObject.put("Coupon_desc", Coupon_desc)
            coupon_jsonObject.put("coupon_cal_type", coupon_cal_type)
            coupon_jsonObject.put("coupon_disc", coupon_disc)
            coupon_jsonObject.put("coupon_no", coupon_no)
            body.put("coupon", coupon_jsonObject)
            body.put("promo_code", promo_code)
        }
        body.put("payment_details", payment_jsonObject)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        completeReservationRequest(activity!!, body.toString())
    }

    /**
     * Closes the seated order. The bill is offered for printing when printing is on, the merchant
     * does not print by itself and a bill printer is set; otherwise the success screen follows.
     */
    private fun completeReservationRequest(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<BasePojo> = ServiceBaseAPI.url.ongoingOrderComplete(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::", body)
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                ProgressDialogFactory.hideProgressDialog()
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    if (jsonObject.getBoolean("status")) {
                        HomeFragment().updateTablesList(myContext, "")
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv,
                                MainActivity.ongoingCountTv, MainActivity.takeOutCount_, "")
                        if (sessionManagerPrinter.printStatus == true && Constant.merchant_type != Constant.merchant_print_Type
                                && sessionManagerPrinter.printerIpAddress != "") {
                            CallBillPDF()
                        } else {
                            gotoFeedBack()
                        }
                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.optString("error"))
                    }
                } else {
                    BaseActivity.responsePopup(myContext, myContext.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Fetches the bill text for a fresh printer; without it the success screen follows.
     */
    private fun CallBillPDF() {
        finalizeObject()
        initializeObject()
        val myContext: Context = activity!!
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", Constant.session_Token.toString())
        body.put("logout_token", Constant.USER_ID.toString())
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = ServiceBaseAPI.url.billPDF(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                ProgressDialogFactory.hideProgressDialog()
                val jsonObject = if (responseObject.isSuccessful) JSONObject(responseObject.body().toString()) else JSONObject()
                Log.d("____response ::", " " + jsonObject)
                if (jsonObject.optBoolean("status") && jsonObject.optString("html") != "") {
                    printer_html_string = jsonObject.getString("html")
                    printBill()
                } else {
                    BaseActivity.responsePopup(myContext, myContext.getString(R.string.unable_to_print))
                    gotoFeedBack()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Yes prints; a failed print fetches the bill again and asks to retry. No goes on without
     * printing.
     */
    private fun printBill() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (retryAgainPDF) {
            dialog.findViewById<TextView>(R.id.msg).text = "Printing faild! Do you want to retry?"
        } else {
            dialog.findViewById<TextView>(R.id.msg).text = "Do you want to print bill?"
        }
        dialog.findViewById<Button>(R.id.proceed).text = "Yes"
        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            dialog.dismiss()
            if (runPrintReceiptSequence()) {
                retryAgainPDF = false
                gotoFeedBack()
            } else {
                retryAgainPDF = true
                CallBillPDF()
            }
        }
        dialog.findViewById<Button>(R.id.cancel).text = "No"
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener(PaymentOptionsFragmentFeedbackPopUpListener(dialog))
        dialog.setOnCancelListener { gotoFeedBack() }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    fun finalizeObject() {
        if (mPrinter == null) {
            return
        } else {
            mPrinter!!.setReceiveEventListener(null)
        }
        mPrinter = null
    }

    fun initializeObject(): Boolean {
        try {
            // printerName must hold the printer series number.
            mPrinter = Printer(sessionManagerPrinter.printerName!!.toInt(), 0, context)
        } catch (e: Exception) {
            BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.check_printer_conn))
            return false
        }
        mPrinter!!.setReceiveEventListener(this)
        return true
    }

    /**
     * Builds the receipt from the bill HTML and sends it to the bill printer; false when any step
     * fails, with the command buffer cleared.
     */
    fun runPrintReceiptSequence(): Boolean {
        if (mPrinter == null) {
            return false
        }
        try {
            // Keep line breaks and tabs through the HTML-to-text conversion
            printer_html_string = printer_html_string.replace("&#10;", "<br>").replace("&#9;", "**")
            val sample_text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(printer_html_string, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                Html.fromHtml(printer_html_string).toString()
            }
            mPrinter!!.addTextAlign(Printer.ALIGN_LEFT)
            mPrinter!!.addFeedLine(1)
            mPrinter!!.addText(sample_text.replace("**", "\t"))
            mPrinter!!.addTextSize(2, 2)
            mPrinter!!.addCut(Printer.CUT_FEED)
            mPrinter!!.connect(sessionManagerPrinter.printerIpAddress, Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            mPrinter!!.clearCommandBuffer()
            return false
        }
        try {
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            mPrinter!!.clearCommandBuffer()
            try {
                mPrinter!!.disconnect()
            } catch (ex: Exception) {
            }
            return false
        }
        return true
    }

    /**
     * The printer reports off the UI thread; the result is shown there and the printer released.
     */
    override fun onPtrReceive(printerObj: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?) {
        activity?.runOnUiThread(PaymentOptionsFragmentStatusRunnable(this, code, status))
    }

    fun dispPrinterWarnings(status: PrinterStatusInfo?) {
        var warningsMsg = ""
        if (status == null) {
            return
        }
        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end)
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end)
        }
        Log.d("____printer ::", warningsMsg)
    }

    fun makeErrorMessage(status: PrinterStatusInfo): String {
        var msg = ""
        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline)
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response)
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open)
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end)
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed)
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter)
            msg += getString(R.string.handlingmsg_err_need_recover)
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover)
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_head)
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_motor)
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_battery)
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper)
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end)
        }
        return msg
    }

    /**
     * Retries every DISCONNECT_INTERVAL ms while the printer is still processing; the command
     * buffer is cleared afterwards either way.
     */
    fun disconnectPrinter() {
        if (mPrinter == null) {
            return
        }
        while (true) {
            try {
                mPrinter!!.disconnect()
            } catch (e: Exception) {
                if (e is Epos2Exception && e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    try {
                        Thread.sleep(DISCONNECT_INTERVAL.toLong())
                    } catch (ex: Exception) {
                    }
                    continue
                }
                activity?.runOnUiThread { ShowMsg.showException(e, "disconnect", context) }
            }
            break
        }
        mPrinter?.clearCommandBuffer()
    }

    /**
     * The success screen, with the amounts and the bill number for the feedback form.
     */
    fun gotoFeedBack() {
        val mBundle = Bundle()
        mBundle.putString("billamount", billamount)
        mBundle.putString("billnumber", billnumber)
        mBundle.putString("tipAmount", tipAmount)
        BaseActivity.fragment = AllSuccessFragment()
        BaseActivity.fragment!!.arguments = mBundle
        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
    }

    /**
     * The printer listener is detached so that no status callback reaches a destroyed fragment.
     */
    override fun onDestroy() {
        finalizeObject()
        super.onDestroy()
    }
}
