package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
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
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.PaymentMethodOptionsAdapter
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.PaymentMethodDataModel
import telvenex.com.pojo.PaymentStatusModel
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Dine-in twin of PaymentOptionstakeOutFragment: a payment method is chosen and the bill number
 * checked, then the seated order is completed (its tables are freed), the bill is offered for
 * printing, and the success screen leads on to the feedback form. The method list, the bill
 * number check and the printing are the take-out screen's.
 */
class PaymentOptionsFragment : PaymentOptionstakeOutFragment() {

    /**
     * The dine-in callers send no order date or special instructions, which the take-out screen
     * requires; dine-in does not use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.putString("OrderDate", "")
        arguments?.putString("special_instructions", "")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun displayPaymenMethodList(data: MutableList<PaymentMethodDataModel>) {
        if (activity != null) {
            rv_payment_opption.layoutManager = LinearLayoutManager(activity!!)
            rv_payment_opption.itemAnimator = DefaultItemAnimator()
            rv_payment_opption.adapter = PaymentMethodOptionsAdapter(activity!!, data, this)
            rv_payment_opption.setHasFixedSize(true)
        }
    }

    /**
     * A method without a QR code (payment_type "0") asks for the bill number beside the guest's
     * details; the others show their QR code with the amount. Rows exist only once the method list
     * has stored payment_status.
     */
    override fun HandleClickEvent(paymentMethodDataModel: PaymentMethodDataModel) {
        val status = PaymentOptionsFragmentPaymentStatusReference(this).get() as PaymentStatusModel
        if (!status.status) {
            BaseActivity.responsePopup(activity!!, status.error)
        } else if (paymentMethodDataModel.payment_type == "0") {
            showBillingScreenPopup(activity!!, paymentMethodDataModel)
        } else {
            showUpiScreenPopup(activity!!, paymentMethodDataModel)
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
            checkBillNo(dialog, dialog.findViewById<EditText>(R.id.BillNumber).text.toString().trim(), paymentMethodDataModel)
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
            checkBillNo(dialog, dialog.findViewById<EditText>(R.id.edt_BillNumber).text.toString().trim(), paymentMethodDataModel)
        }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    /**
     * An empty bill number is refused and the popup stays open; otherwise the popup closes and the
     * server checks the number, which then becomes the payment's transaction id.
     */
    private fun checkBillNo(dialog: Dialog, billno: String, paymentMethodDataModel: PaymentMethodDataModel) {
        if (billno.isEmpty()) {
            BaseActivity.responsePopup(activity!!, getString(R.string.alert_enter_bill_number))
        } else {
            val body = JSONObject()
            body.put("res_id", Constant.reservationID)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("bill_no", billno)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
            checkBillNoRequest(activity!!, body.toString(), billno, paymentMethodDataModel)
            dialog.cancel()
        }
    }

    /**
     * Dine-in pays by completing the seated order; the bill number is kept for the success screen.
     */
    override fun CallBillPayment(paymentMethodDataModel: PaymentMethodDataModel, transactionID: String) {
        this.transactionID = transactionID
        val pickTime = BaseActivity.changeTimeFormat(MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min + ":00")
        val payment_jsonObject = JSONObject()
        payment_jsonObject.put("payment_amount", billamount)
        payment_jsonObject.put("tip_amount", tipAmount)
        payment_jsonObject.put("payment_datetime", MainActivity.TmeZone_date_dd_MMM_yyyy + pickTime)
        payment_jsonObject.put("transaction_id", transactionID)
        payment_jsonObject.put("payment_notes", "")
        payment_jsonObject.put("payment_type", paymentMethodDataModel.name)
        // Reward details go only with an applied reward.
        if (reward_status!! && (!total_reward_amount.isNullOrEmpty() || !accepted_reward_amount.isNullOrEmpty())) {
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
                            gotoFeedBack("")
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
     * Yes prints; a failed print fetches the bill again and asks to retry. No goes on without
     * printing.
     */
    override fun printBill() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (retryAgainPDF!!) {
            dialog.findViewById<TextView>(R.id.msg).text = "Printing faild! Do you want to retry?"
        } else {
            dialog.findViewById<TextView>(R.id.msg).text = "Do you want to print bill?"
        }
        dialog.findViewById<Button>(R.id.proceed).text = "Yes"
        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            dialog.dismiss()
            if (runPrintReceiptSequence()) {
                retryAgainPDF = false
                gotoFeedBack("")
            } else {
                retryAgainPDF = true
                CallBillPDF()
            }
        }
        dialog.findViewById<Button>(R.id.cancel).text = "No"
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener(PaymentOptionsFragmentFeedbackPopUpListener(dialog))
        dialog.setOnCancelListener { gotoFeedBack("") }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    /**
     * The printer reports off the UI thread; the result is shown there and the printer released.
     */
    override fun onPtrReceive(printerObj: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?) {
        activity?.runOnUiThread(PaymentOptionsFragmentStatusRunnable(this, code, status))
    }

    /**
     * The success screen, with the amounts and the bill number for the feedback form; the server
     * message is not shown.
     */
    override fun gotoFeedBack(optString: String) {
        val mBundle = Bundle()
        mBundle.putString("billamount", billamount)
        mBundle.putString("billnumber", transactionID)
        mBundle.putString("tipAmount", tipAmount)
        BaseActivity.fragment = AllSuccessFragment()
        BaseActivity.fragment!!.arguments = mBundle
        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
    }
}
