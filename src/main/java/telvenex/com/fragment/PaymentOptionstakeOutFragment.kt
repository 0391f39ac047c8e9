/*
 * Lets staff pick a payment method for a pickup or delivery order, confirm it with a bill number,
 * post the bill payment, and optionally print the bill on a network receipt printer. onCreateView
 * reads the order amounts from the fragment arguments, prepares the Epson ePOS2 Printer object and
 * loads the payment methods; a chosen method leads to HandleClickEvent, then showUpiScreenPopup,
 * checkBillNoRequest, CallBillPayment and CallBillPaymentAPI in that order. After a successful
 * payment, the print settings decide between going straight to gotoFeedBack and fetching the bill
 * HTML with CallBillPDF, which opens printBill and the print sequence (createReceiptData,
 * connectPrinter, printData, then disconnectPrinter from onPtrReceive). The amount fields,
 * mPrinter, printer_html_string, message and retryAgainPDF are shared state across these steps.
 * Instamojo callbacks and a payment-gateway request are also handled here.
 */
package telvenex.com.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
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
import com.instamojo.android.Instamojo

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.PaymentOptionTakeoutAdapter
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.PaymentMethodDataModel
import telvenex.com.pojo.PaymentMethodModel
import telvenex.com.pojo.PaymentStatusModel
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg

import java.util.Calendar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers as the printer's receive listener (onPtrReceive) and as the Instamojo payment
 * callback. The class is open, and its list display, click handling, payment body, bill printing
 * and feedback steps are open or protected so subclasses can replace them.
 */
open class PaymentOptionstakeOutFragment : Fragment(), ReceiveListener, Instamojo.InstamojoPaymentCallback {
    /**
     * Created by initializeObject and released by finalizeObject. While it is null,
     * createReceiptData, printData and connectPrinter all return false, so printing fails without
     * touching the SDK.
     */
    var mPrinter : Printer?= null
    /**
     * Milliseconds that disconnectPrinter sleeps between disconnect attempts while the printer
     * reports it is still processing.
     */
    var DISCONNECT_INTERVAL : Int = 500
    var rootView: View? = null
    var adapter: PaymentOptionTakeoutAdapter?=null
    var fragment: Fragment? = null
    var preferences: String = ""
    /**
     * Set only when the payment-method response has a non-empty list. HandleClickEvent checks
     * isInitialized first, so a tap before that point shows the error popup with an empty message.
     */
    lateinit var payment_status: PaymentStatusModel
    var baseURL : String? = ""
    var billno: String? = null
    /**
     * Filled by CallBillPDFAPI with the server's bill HTML, then rewritten in place by
     * createReceiptData before it is printed.
     */
    var printer_html_string = ""
    /**
     * May contain thousands separators, for example "1,250.00". showUpiScreenPopup strips the
     * commas before parsing, but the payment body and the gateway request send the string
     * unchanged.
     */
    var billamount: String?=""
    var tipAmount: String?=""
    var order_date_time : String = ""
    var special_instructions : String = ""
    var total_reward_amount : String? =""
    var promo_code : String? =""
    var accepted_reward_amount : String?=""
    /**
     * The payment body carries reward_details only while this is true. A missing argument key
     * reads as false.
     */
    var reward_status : Boolean? = false
    /**
     * Sent to TakeOutFragment as "billnumber" by responseOnlyPopup. CallBillPayment and
     * CallBillPaymentAPI take a parameter with the same name, which shadows this field inside
     * them.
     */
    var transactionID: String=""
    var Coupon_desc : String? =""
    var coupon_cal_type : String? =""
    var coupon_disc : String? =""
    var coupon_no : String? =""
    /**
     * True after a failed print. It switches the printBill prompt to the retry wording and is
     * reset after a print that succeeds.
     */
    var retryAgainPDF : Boolean? = false
    /**
     * The server message from a successful bill payment. It is kept so that printBill can still
     * pass it to gotoFeedBack after the print dialog is answered.
     */
    var message: String = ""

    /**
     * Environment passed to Instamojo.initialize in onCreateView.
     */
    var mCurrentEnv: Instamojo.Environment = Instamojo.Environment.TEST
    lateinit var rv_payment_opption: RecyclerView
    lateinit var paymentView: WebView
    /**
     * Set from the gateway's payment_request id and handed to the Instamojo SDK.
     */
    var orderID: String = ""

    lateinit var sessionManager: SessionManager
    lateinit var rrNodata: RelativeLayout
    lateinit var txt_nodata: TextView

    /**
     * The order of setup matters. sessionManager must exist before any payment call, because
     * CallBillPayment and CallBillPaymentAPI read isFromPickUp. sessionManagerPrinter must be
     * assigned before initializeObject reads printerName. finalizeObject runs first so that any
     * earlier printer is detached before a new one is built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        rootView = inflater.inflate(R.layout.fragment_payment_optionstake_out, container, false)
        sessionManager = SessionManager(context!!)

        (activity!! as MainActivity).EnableDisableBackButton(true)
        MainActivity.headerTitle_.text = FoodOrderFragment.resName +" - " + "Payment Method"
        rv_payment_opption = rootView!!.findViewById(R.id.rv_payment_opption)
        rrNodata = rootView!!.findViewById(R.id.rrNodata)
        txt_nodata = rootView!!.findViewById(R.id.txt_nodata)
        paymentView = rootView!!.findViewById(R.id.paymentView)
        // With no bundle, every amount keeps its default. With a bundle, OrderDate and
        // special_instructions are unwrapped with !!, so a bundle that lacks either key throws
        // here. Bundle.getBoolean returns false for an absent key.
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
            order_date_time = mbundle.getString("OrderDate")!!
            special_instructions = mbundle.getString("special_instructions")!!
        }
        sessionManagerPrinter = SessionManagerPrinter(activity!!)
        // Detach and drop any existing printer, then create a fresh one bound to this fragment as
        // listener. A failure only shows a popup and leaves mPrinter null.
        finalizeObject()
        initializeObject()
        CallGetPaymentMehodAPI()
        Instamojo.getInstance().initialize(context, mCurrentEnv)
        return rootView
    }

    /**
     * Posts the ids, session tokens and API key as one JSON string. The list is shown only when
     * status is true and data, payment_details and the list itself are all present and non-empty.
     * Each of the four other cases hides the list and shows the server message in the no-data
     * view.
     */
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
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    JSONObject(Gson().toJson(responseObject.body()))
                    if (responseObject.body()!!.status) {
                        if (responseObject.body()!!.data != null) {
                            if (responseObject.body()!!.data.payment_details != null) {
                                val payment_details = responseObject.body()!!.data.payment_details
                                if (!payment_details.isNullOrEmpty()) {
                                    // Stored before the list is shown, so that any tap on a method
                                    // finds payment_status initialized.
                                    payment_status = responseObject.body()!!.data.payment_status
                                    rv_payment_opption.visibility = View.VISIBLE
                                    rrNodata.visibility = View.GONE
                                    txt_nodata.visibility = View.GONE
                                    displayPaymenMethodList(responseObject.body()!!.data.payment_details)
                                    baseURL = responseObject.body()!!.data.img_url
                                    // The progress dialog is hidden and the method returns early,
                                    // so the shared hide call at the end of onResponse is skipped
                                    // on this path only.
                                    ProgressDialogFactory.hideProgressDialog()
                                    return
                                } else {
                                    rv_payment_opption.visibility = View.GONE
                                    rrNodata.visibility = View.VISIBLE
                                    txt_nodata.visibility = View.VISIBLE
                                    txt_nodata.text = responseObject.body()!!.message
                                }
                            } else {
                                rv_payment_opption.visibility = View.GONE
                                rrNodata.visibility = View.VISIBLE
                                txt_nodata.visibility = View.VISIBLE
                                txt_nodata.text = responseObject.body()!!.message
                            }
                        } else {
                            rv_payment_opption.visibility = View.GONE
                            rrNodata.visibility = View.VISIBLE
                            txt_nodata.visibility = View.VISIBLE
                            txt_nodata.text = responseObject.body()!!.message
                        }
                    } else {
                        rv_payment_opption.visibility = View.GONE
                        rrNodata.visibility = View.VISIBLE
                        txt_nodata.visibility = View.VISIBLE
                        txt_nodata.text = responseObject.body()!!.message
                    }
                }
                // Reached by every unsuccessful branch. A non-2xx response changes no visibility
                // and shows no message; it only hides the progress dialog.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PaymentMethodModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it builds a new adapter over the list,
     * passing this fragment along, and attaches it with a linear layout manager.
     */
    protected open fun displayPaymenMethodList(data: MutableList<PaymentMethodDataModel>) {
        if (activity != null) {
            val activity_ = activity!!
            adapter = PaymentOptionTakeoutAdapter(activity_, data,this)
            rv_payment_opption.layoutManager = LinearLayoutManager(activity_)
            rv_payment_opption.itemAnimator = DefaultItemAnimator()
            rv_payment_opption.adapter = adapter
            rv_payment_opption.setHasFixedSize(true)
            adapter!!.notifyDataSetChanged()
        }
    }


    /**
     * can_payment defaults to false and error to "", so a missing payment_status always ends in
     * the error popup. Both payment_type branches open showUpiScreenPopup, which itself uses
     * payment_type to decide whether the QR image is visible.
     */
    open fun HandleClickEvent(paymentMethodDataModel: PaymentMethodDataModel ) {
        var can_payment = false
        var error = ""
        if (::payment_status.isInitialized) {
             can_payment = payment_status.status
             error = payment_status.error
        }
        if (can_payment) {
            if (paymentMethodDataModel.payment_type == "0") {
                showUpiScreenPopup(context, paymentMethodDataModel)
            } else {
                showUpiScreenPopup(context, paymentMethodDataModel)
            }
        } else {
            BaseActivity.responsePopup(activity!!,error)
        }
    }

    /**
     * Here transactionID is the bill number typed in the UPI dialog and confirmed by
     * checkBillNoRequest. The payment time is built from the global hour and minute; for example,
     * hour 9 and minute 5 pass "9:5:00" to changeTimeFormat. The result is appended directly to
     * the TmeZone date string.
     */
    protected open fun CallBillPayment(paymentMethodDataModel: PaymentMethodDataModel, transactionID : String) {
        val hour = MainActivity.G_Hours
        val minute = MainActivity.G_Min
        val pickTime = BaseActivity.changeTimeFormat(hour.toString() + ":" + minute + ":00")
        val payment_jsonObject = JSONObject()
        payment_jsonObject.put("payment_amount", billamount)
        payment_jsonObject.put("tip_amount", tipAmount)
        payment_jsonObject.put("payment_datetime", MainActivity.TmeZone_date_dd_MMM_yyyy + pickTime)
        payment_jsonObject.put("transaction_id", transactionID)
        payment_jsonObject.put("payment_notes", "")
        payment_jsonObject.put("payment_type", paymentMethodDataModel.name)

        Log.e("Awwee" , total_reward_amount!!)
        Log.e("Awwee" , accepted_reward_amount!!)
        val jsonObject_reward_details = JSONObject()
        // Both reward amounts go into reward_details when either one is non-empty. The object is
        // attached to payment_details only when reward_status is true.
        if(!total_reward_amount.isNullOrEmpty() || !accepted_reward_amount.isNullOrEmpty()) {
            jsonObject_reward_details.put("tot_rewards_amt", total_reward_amount)
            jsonObject_reward_details.put("accepted_redeem_amt", accepted_reward_amount)
            if(reward_status!!)
                payment_jsonObject.put("reward_details", jsonObject_reward_details)
        }

        val coupon_jsonObject = JSONObject()
        coupon_jsonObject.put("Coupon_desc", Coupon_desc)
        coupon_jsonObject.put("coupon_cal_type", coupon_cal_type)
        coupon_jsonObject.put("coupon_disc",coupon_disc)
        coupon_jsonObject.put("coupon_no", coupon_no)

        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("user_id", Constant.USER_ID)
        // The coupon block and promo_code are sent whenever coupon_no is not the empty string. A
        // null coupon_no, from a missing argument key, also passes this test. In that case
        // org.json's put with null leaves coupon_no out of the coupon object.
        if(coupon_no != ""){
            body.put("coupon", coupon_jsonObject)
            body.put("promo_code", promo_code)
        }
        body.put("payment_details", payment_jsonObject)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        body.put("special_instructions", Constant.special_Instructions)
        // A pickup order gets pickup_datetime. A delivery order gets the delivery address and
        // delivery_datetime instead. CallBillPaymentAPI picks the endpoint from the same flag, so
        // body and endpoint always agree.
        if (sessionManager.isFromPickUp) {
            body.put("pickup_datetime", Constant.orderDateTime)
        } else {
            body.put("address", Constant.deliveryAddress)
            body.put("delivery_datetime", Constant.orderDateTime)
        }
        CallBillPaymentAPI(activity!!, body.toString(),transactionID)
    }

    /**
     * When status is true, it refreshes the table list and the reservation counts, then stores the
     * message. It goes straight to gotoFeedBack if printing is off, if merchant_type equals the
     * print merchant type, or if no printer IP address is saved. Only printing on, a different
     * merchant type and a saved IP together lead to CallBillPDF.
     */
    fun CallBillPaymentAPI(myContext: Context, body: String, transactionID: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = if (sessionManager.isFromPickUp)
            ServiceBaseAPI.url.billPayment_pickup(body, BaseActivity.content_Json)
        else
            ServiceBaseAPI.url.billPayment_delivery(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    if (jsonObject.getBoolean("status")) {
                        HomeFragment().updateTablesList(myContext,"")
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv,
                                MainActivity.ongoingCountTv, MainActivity.takeOutCount_, "")
                        message = jsonObject.optString("message")
                     // printStatus is unwrapped with !!, so a null value throws inside the
                     // response callback.
                     if (sessionManagerPrinter.printStatus!!){
                           if (Constant.merchant_type == Constant.merchant_print_Type) {
                                gotoFeedBack(jsonObject.optString("message"))
                          } else {
                               if (sessionManagerPrinter.printerIpAddress != "") {
                                    CallBillPDF()
                                } else {
                                   gotoFeedBack(jsonObject.optString("message"))
                                }
                            }
                        } else {
                            gotoFeedBack(jsonObject.optString("message"))
                        }
                    } else {
                        // status false shows the server message and stays on this screen; the user
                        // can pick a method again.
                        BaseActivity.responsePopup(myContext, jsonObject.optString("message"))
                    }
                } else {
                    BaseActivity.responsePopup(activity!!,myContext.getString(R.string.ConnectionProblem))
                }
                // Hidden after CallBillPDF has been started. CallBillPDFAPI shows its own progress
                // dialog first, and this call then hides it.
                ProgressDialogFactory.hideProgressDialog()
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Sends only the reservation id, session tokens and API key. printBill calls this again after
     * a failed print, which fetches the HTML again and reopens the print prompt in retry mode.
     */
    protected fun CallBillPDF() {
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", Constant.session_Token.toString())
        body.put("logout_token", Constant.USER_ID.toString())
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        CallBillPDFAPI(activity!!, body.toString())
    }

    /**
     * On status true with non-empty html, stores the HTML and opens printBill. org.json getString
     * throws on a missing key, and the catch turns that into the unable_to_print popup. An empty
     * html, status false or a non-2xx response show the same popup.
     */
    fun CallBillPDFAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = ServiceBaseAPI.url.billPDF(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    try {
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            if (jsonObject.getString("html") != null && jsonObject.getString("html") != "") {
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
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * The total is bill plus tip. For example, "1,250.50" and "50" become 1250.5 + 50 = 1300.5,
     * which is passed as "1300.5" to decoratedDecimalFormat. An empty tip counts as 0. An empty or
     * non-numeric billamount throws NumberFormatException before the dialog opens.
     */
    private fun showUpiScreenPopup(context: Context?, paymentMethodDataModel: PaymentMethodDataModel) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_upi_qr_image)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.setCancelable(false)

         var tip_amnt = 0.0
        val bill_amnt_final = if (billamount!!.contains(",")) billamount!!.replace(",", "").toDouble() else billamount!!.toDouble()
        if(tipAmount!!.isNotEmpty()){
            tip_amnt = tipAmount!!.toDouble()
        }
        val tot_amnt = bill_amnt_final + tip_amnt


        dialog.findViewById<TextView>(R.id.txt_total_bill).setText("Total Amount: ${BaseActivity.decoratedDecimalFormat(tot_amnt.toString().trim())}")

        // payment_type "0" hides the QR image. Every other type shows it. The amount row is
        // visible in both cases.
        if (paymentMethodDataModel.payment_type == "0") {
            dialog.findViewById<ImageView>(R.id.Qrimage).visibility = View.GONE
            dialog.findViewById<LinearLayout>(R.id.llBillAmount).visibility = View.VISIBLE
        } else {
            dialog.findViewById<ImageView>(R.id.Qrimage).visibility = View.VISIBLE
            dialog.findViewById<LinearLayout>(R.id.llBillAmount).visibility = View.VISIBLE
        }

        // The QR image is downloaded only when the method has a QR path and baseURL is non-empty.
        // Otherwise the ImageView keeps its layout content.
        if (paymentMethodDataModel.qr_code != "") {
            if (!baseURL.isNullOrEmpty()) {
                Log.e("UR:",baseURL + "/" + paymentMethodDataModel.qr_code)
                BaseActivity.imageDownload(context, baseURL + "/" + paymentMethodDataModel.qr_code, dialog.findViewById<ImageView>(R.id.Qrimage))
            }
        }
        dialog.findViewById<ImageView>(R.id.img_qr_cancel).setOnClickListener { dialog.dismiss() }
        // An empty bill number shows an alert and keeps the dialog open. Otherwise the trimmed
        // number is sent to checkBillNoRequest and the dialog closes at once, without waiting for
        // the reply.
        dialog.findViewById<Button>(R.id.qr_continue_btn).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.edt_BillNumber).text.isEmpty()) {
                BaseActivity.responsePopup(activity!!, context!!.getString(R.string.alert_enter_bill_number))
            } else {
                val body = JSONObject()
                body.put("res_id", Constant.reservationID)
                body.put("session_token", Constant.session_Token)
                body.put("logout_token", Constant.USER_ID)
                body.put("bill_no", dialog.findViewById<EditText>(R.id.edt_BillNumber).text.toString().trim())
                body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
                checkBillNoRequest(activity!!, body.toString(), dialog.findViewById<EditText>(R.id.edt_BillNumber).text.toString().trim(),paymentMethodDataModel)
                dialog.cancel()
            }
        }
        // A failed show is swallowed, for example when the window is already gone, and the dialog
        // is simply not displayed.
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    /**
     * On status true, it hides its progress dialog before CallBillPayment, which starts its own.
     * On status false, it shows the server's "msg" field; this endpoint does not use "message".
     * The bill number is forwarded as the transaction id.
     */
    protected fun checkBillNoRequest(myContext: Context, body: String, billnumber : String,paymentMethodDataModel: PaymentMethodDataModel) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<BasePojo> = ServiceBaseAPI.url.checkBillNo(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        ProgressDialogFactory.hideProgressDialog()
                        CallBillPayment(paymentMethodDataModel, billnumber)
                    } else {
                        ProgressDialogFactory.hideProgressDialog()
                        BaseActivity.responsePopup(myContext, jsonObject.optString("msg"))
                    }
                } else {
                    ProgressDialogFactory.hideProgressDialog()
                    BaseActivity.responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
                ProgressDialogFactory.hideProgressDialog()
            }
        })
    }

    /**
     * Prefills guest name, phone, table numbers and birthday from OngoingFragment.ongoingList at
     * Constant.currentposition. An index outside that list throws before the dialog is built.
     */
    private fun showBillingScreenPopup(context: Context, paymentMethodDataModel: PaymentMethodDataModel) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_feedback)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.setCancelable(false)

        val model = OngoingFragment.ongoingList
        (dialog.findViewById(R.id.GuestName) as EditText).setText(model.get(Constant.currentposition).name)
        (dialog.findViewById(R.id.GuestPhone) as EditText).setText(model.get(Constant.currentposition).phone_no)
        (dialog.findViewById(R.id.Tablenumber) as EditText).setText(model.get(Constant.currentposition).table_nos)
        (dialog.findViewById(R.id.birthday_bt) as Button).setText(model.get(Constant.currentposition).date_of_birth)
        (dialog.findViewById(R.id.cancel) as Button).text = "Back"
        val Billno = dialog.findViewById(R.id.BillNumber) as EditText
        // Pre-select the meal by the current hour
        val timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 12 through 18 inclusive select Lunch. For example, 18:45 has hour 18 and selects
        // Lunch, while 19:00 selects Dinner. Hours 0 to 11 also select Dinner.
        if (timeOfDay >= 12 && timeOfDay <= 18) {
            (dialog.findViewById(R.id.Lunch) as RadioButton).isChecked = true
            (dialog.findViewById(R.id.Dinner) as RadioButton).isChecked = false
        } else {
            (dialog.findViewById(R.id.Dinner) as RadioButton).isChecked = true
            (dialog.findViewById(R.id.Lunch) as RadioButton).isChecked = false
        }
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        (dialog.findViewById(R.id.proceed) as Button).text = "Payment"
        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            // The trimmed bill number is stored in the billno field when Payment is pressed.
            billno = Billno.text.toString().trim()
            val body = JSONObject()
            body.put("res_id", Constant.reservationID)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("bill_no", billno)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
            dialog.dismiss()
        }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }



    /**
     * On status true, it refreshes tables and counts, then replaces the screen with
     * TakeOutFragment. On status false, it shows the response's "error" field.
     */
    private fun completeReservationRequest(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<BasePojo> = ServiceBaseAPI.url.ongoingOrderComplete(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        HomeFragment().updateTablesList(myContext,"")
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv,
                                MainActivity.ongoingCountTv, MainActivity.takeOutCount_, "")
                        BaseActivity.fragment = TakeOutFragment()
                        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
                    } else {
                        BaseActivity.responsePopup(activity!!, jsonObject.optString("error"))
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Opens a full-screen dialog. Only the Back button gets a listener, and it just dismisses.
     */
    private fun feedbackPopUp(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.setContentView(R.layout.popup_feedback_expressions)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.setCancelable(false)
        (dialog.findViewById(R.id.cancel) as Button).text = "Back"
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        (dialog.findViewById(R.id.proceed) as Button).text = "Continue"
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The listener is cleared before the reference is dropped, so the SDK no longer delivers
     * receive events to this fragment. Calling this with no printer does nothing.
     */
    fun finalizeObject() {
        if (mPrinter == null) {
            return
        } else {
            mPrinter!!.setReceiveEventListener(null)
        }
        mPrinter = null
    }

    lateinit var sessionManagerPrinter : SessionManagerPrinter
    /**
     * printerName is stored as a string and parsed to the series int that the Printer constructor
     * expects. A null or non-numeric name, or a constructor error, shows the connection popup and
     * returns false with mPrinter left as it was.
     */
    fun initializeObject(): Boolean {
        try {
            mPrinter = Printer(sessionManagerPrinter.printerName!!.toInt(), Printer.MODEL_ANK, context)
        } catch (e: Exception) {
            BaseActivity.responsePopup(activity!!,activity!!.getString(R.string.check_printer_conn))
            return false
        }
        mPrinter!!.setReceiveEventListener(this)
        return true
    }

    /**
     * Yes runs the whole print sequence inside the click listener on the UI thread. When it fails,
     * the retry flag is set and CallBillPDF fetches the bill again, which reopens this dialog with
     * the retry text. When it succeeds, the flag is reset and gotoFeedBack follows. No goes to
     * feedback without printing.
     */
    protected open fun printBill() {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setTitle("Print")
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (retryAgainPDF!!) {
            (dialog.findViewById(R.id.msg) as TextView?)?.text = "Printing faild! Do you want to retry?"
        } else
            (dialog.findViewById(R.id.msg) as TextView?)?.text = "Do you want to print bill?"

        (dialog.findViewById(R.id.proceed) as Button?)?.text = "Yes"
        (dialog.findViewById(R.id.proceed) as Button?)?.setOnClickListener {
            dialog.dismiss()
                // On a failed print, fetch the bill again and offer a retry
                if (!runPrintReceiptSequence()) {
                    retryAgainPDF = true
                    CallBillPDF()
                } else {
                    retryAgainPDF = false
                    gotoFeedBack(message)
                }
            dialog.cancel()
        }

        (dialog.findViewById(R.id.cancel) as Button?)?.text = "No"
        (dialog.findViewById(R.id.cancel) as Button?)?.setOnClickListener {
            gotoFeedBack(message)
            dialog.cancel()
        }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    /**
     * Data is sent only if the command buffer was built; a failed build returns false without
     * connecting.
     */
    fun runPrintReceiptSequence(): Boolean {
        return if (!createReceiptData()) {
            false
        } else printData()
    }

    /**
     * Queues the commands in this order: left align, one feed line, the bill text, text size 2x2
     * and a feed-and-cut. Nothing is sent here. printData sends the buffer later.
     */
    fun createReceiptData(): Boolean {
        val textData = StringBuilder()

        if (mPrinter == null) {
            return false
        }

        try {
                mPrinter!!.addTextAlign(Printer.ALIGN_LEFT)
                mPrinter!!.addFeedLine(1)
                // Keep line breaks and tabs through the HTML-to-text conversion
                printer_html_string = printer_html_string.replace("&#10;", "<br>").replace("&#9;", "**")
                var sample_text :String = ""
                // Html.fromHtml with a flags argument exists only from API 24. Older devices use
                // the one-argument form.
                sample_text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(printer_html_string, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    Html.fromHtml(printer_html_string).toString()
                }
                 // Finishes the tab round trip. For example, "Qty&#9;2" becomes "Qty**2" before
                 // the HTML conversion and "Qty\t2" after it. Any literal "**" in the bill also
                 // turns into a tab.
                 sample_text  = sample_text.replace("**", "\t")

                textData.append(sample_text)
            mPrinter!!.addText(textData.toString())
            mPrinter!!.addTextSize(2, 2)
            mPrinter!!.addCut(Printer.CUT_FEED)
        } catch (e: Exception) {
            // Clears the commands queued so far, so a retry starts from an empty buffer.
            mPrinter!!.clearCommandBuffer()
            return false
        }

        return true
    }

    /**
     * Connects and sends the buffered commands. A failed connect clears the buffer. A failed send
     * clears the buffer and tries a disconnect, ignoring any error from it. After a successful
     * send, the disconnect comes later from onPtrReceive.
     */
    fun printData(): Boolean {
        if (mPrinter == null) {
            return false
        }

        if (!connectPrinter()) {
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
     * Uses the saved printerIpAddress string as the connection target. Any exception is turned
     * into false.
     */
    fun connectPrinter(): Boolean {
        if (mPrinter == null) {
            return false
        }

        try {
            mPrinter!!.connect(sessionManagerPrinter.printerIpAddress, Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            return false
        }

        return true
    }


    /**
     * Every finished job is followed by a disconnect, whatever the status says, so the next print
     * can connect again. It runs on a thread of its own, because disconnectPrinter sleeps and
     * retries while the printer is still busy.
     */
    override fun onPtrReceive(printerObj: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?) {
        Thread { disconnectPrinter() }.start()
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
    }



    /**
     * Appends one string for each problem it finds, so several can combine. For example, an open
     * cover plus empty paper yields both texts, and no problem yields "". A mechanical or
     * autocutter error adds two strings, and an auto-recover error adds text for the specific
     * cause.
     */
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
     * Retries disconnect only while the SDK reports ERR_PROCESSING, sleeping DISCONNECT_INTERVAL
     * between attempts. Any other error is shown on the UI thread and ends the loop.
     */
    fun disconnectPrinter() {
        // Held in a local: this runs on a thread of its own, and finalizeObject may drop mPrinter
        // meanwhile.
        val printer = mPrinter ?: return

        while (true) {
            try {
                printer.disconnect()
            } catch (e: Exception) {
                if (e is Epos2Exception) {
                    // Printer still busy: wait and try again
                    if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL.toLong())
                        } catch (ex: Exception) {
                        }
                        continue
                    } else {
                        activity!!.runOnUiThread { ShowMsg.showException(e, "disconnect", context) }
                        break
                    }
                } else {
                    activity!!.runOnUiThread { ShowMsg.showException(e, "disconnect", context) }
                    break
                }
            }
            // Reached after a successful disconnect. It leaves the loop that only the busy case
            // continues.
            break
        }

        // Runs on every exit path from the loop, so stale commands never carry into the next
        // print.
        printer.clearCommandBuffer();
    }

    /**
     * Open so subclasses can replace the step after payment. By default it shows the server
     * message in a popup whose OK button returns to TakeOutFragment.
     */
    open fun gotoFeedBack(optString: String) {
        responseOnlyPopup(context!!,optString)
    }

    fun responseOnlyPopup(myContext: Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        (dialog.findViewById(R.id.response) as TextView).text = response
        // OK hands billamount, the transactionID field as billnumber, and tipAmount to a new
        // TakeOutFragment, then swaps to it through BaseActivity.fragmentCalling.
        dialog.findViewById<Button>(R.id.ok).setOnClickListener {
            dialog.cancel()
            val mBundle = Bundle()
            mBundle.putString("billamount", billamount)
            mBundle.putString("billnumber", transactionID)
            mBundle.putString("tipAmount", tipAmount)
            BaseActivity.fragment = TakeOutFragment()
            BaseActivity.fragment!!.arguments = mBundle
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!,false)
        }
        try {
            dialog.show()
        } catch (e1: Exception) {
        }
    }

    /**
     * Releases the printer listener and reference before the fragment is destroyed.
     */
    override fun onDestroy() {
        finalizeObject()
        super.onDestroy()
    }

    /**
     * Only logs the ids and shows them in a toast. No bill payment request is made from here.
     */
    override fun onInstamojoPaymentComplete(orderID: String, transactionid: String, paymentID: String, paymentStatus: String) {
        Log.d("-->", "Payment complete")
        Log.d("-->",
                "Payment complete. Order ID: $orderID, Transaction ID: $transactionid, Payment ID:$paymentID, Status: $paymentStatus")

        CustomToastMessage().toastMessage(context!!,
        "Payment complete. Order ID: $orderID, Transaction ID: $transactionid, Payment ID:$paymentID, Status: $paymentStatus")
    }

    /**
     * The try block also catches the exception that context!! throws when the fragment is
     * detached.
     */
    override fun onPaymentCancelled() {
        try {
            CustomToastMessage().toastMessage(context!!, "Payment cancelled by user")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onInitiatePaymentFailure(errorMsg: String?) {
        try {
            Log.d("TAG", "Initiate payment failed")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends billamount without the tip as the gateway amount, together with the customer details
     * held in Constant.
     */
    private fun CallPaymentOrderIDApi() {
        val body = JSONObject()
        body.put("phone_number", Constant.customerNumber)
        body.put("amount", billamount)
        body.put("name", Constant.customerName)
        body.put("email", Constant.EMAIL)
        body.put("logout_token", Constant.USER_ID)
        body.put("session_token", Constant.session_Token)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        CallOrderIDPaymentAPI(activity!!, body.toString())
    }

    /**
     * This endpoint reports its result under "success", not "status". With a payment_request
     * present, it stores the id as orderID, loads the long URL into the WebView with JavaScript
     * enabled, and starts the SDK payment. Without one, only the progress dialog is hidden.
     */
    fun CallOrderIDPaymentAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = ServiceBaseAPI.url.payment_gateway(body, BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    if (jsonObject.getBoolean("success")) {
                        var paymentObj= jsonObject.optJSONObject("payment_request")
                        if(paymentObj!= null){
                            orderID = paymentObj.optString("id")
                            val longurl = paymentObj.optString("longurl")
                            rv_payment_opption.visibility = View.VISIBLE
                            paymentView.settings.javaScriptEnabled = true
                            paymentView.loadUrl(longurl)
                            initiateSDKPayment(orderID)
                        }
                    }  else {
                        BaseActivity.responsePopup(myContext, jsonObject.optString("message"))
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })

        }

    /**
     * The fragment's context is cast to Activity because initiatePayment takes one. This fragment
     * is passed as the result callback.
     */
    private fun initiateSDKPayment(orderID: String) {
        Instamojo.getInstance().initiatePayment(context as Activity?, orderID, this)
    }

    /**
     * Handles request code 9 with non-null data. Only the case where both transactionID and
     * paymentID are absent is acted on; it is treated as a cancelled payment and shown as a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9 && data!= null) {
            data.getStringExtra("orderId")
            val transactionID = data.getStringExtra("transactionID")
            val paymentID = data.getStringExtra("paymentID")
            if (transactionID == null && paymentID == null) {
                CustomToastMessage().toastMessage(context!!, "Oops!! Payment was cancelled")
            }
        }
    }
}
