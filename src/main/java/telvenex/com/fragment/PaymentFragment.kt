/*
 * Runs the payment screen for one reservation. It either loads a bill the server has priced, with
 * items, taxes and discounts, or, when started with callingStatus 1, lets staff type a manual bill
 * amount. In both modes rewards, a promo code and a tip can be applied before the totals go to a
 * payment-options screen. Server calls take the reservation ID, session token and API key from
 * Constant. Bill responses are drawn through displayList, TaxComponentList and
 * getBillPaymentwithTaxTotal, or through ShowFinalBillCalculationManual in manual mode, and
 * final_calculated_amount and promocodeAppliedData carry the amounts between them. Takeout orders
 * also collect date, time, address and instructions, mark the order accepted and push it to the
 * kitchen; printing uses the ePOS2 Printer in mPrinter, where initializeObject must run before a
 * job is composed, connected and sent, and the result arrives in onPtrReceive, which disconnects
 * on a background thread.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.BaseActivity.Companion.content_Json
import telvenex.com.BaseActivity.Companion.onFailureFunction
import telvenex.com.BaseActivity.Companion.responsePopup
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.PaymentAdapter
import telvenex.com.adapters.TaxComponentAdapter
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.GenerateBillModel
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.MenusListData
import telvenex.com.pojo.PromocodeAppliedData
import telvenex.com.pojo.PromocodeAppliedModel
import telvenex.com.pojo.TaxComponent
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.ServiceUrls
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg
import kotlinx.android.synthetic.main.fragment_payment.view.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import org.jetbrains.anko.enabled
import org.jetbrains.anko.textColor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own listener for the date and time pickers, for the clicks routed through
 * onClick and for ePOS2 print results, so all those callbacks land on this instance and share its
 * fields.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener  {

    /**
     * Set to "btnChangeDate" by the date button before the picker opens; onDateSet reads it to
     * decide whether the picked date goes to btn_datePicker or to the db_ fields.
     */
    internal var DatepickerStatus = ""
    lateinit var txt_order_type: TextView
    lateinit var ll_order_type: LinearLayout
    lateinit var tv_rewardamount_label: TextView

    lateinit var txt_Address: TextView
    lateinit var btn_HomePage: Button

    lateinit var edt_address: EditText
    lateinit var edt_instructions: EditText

    var fragment: Fragment? = null

    var rootView: View? = null

    lateinit var sessionManager: SessionManager
    lateinit var sessionManagerPrinter: SessionManagerPrinter

    lateinit var btn_push_to_kitchen: Button
    lateinit var btn_prePrintPDF: Button
    lateinit var btn_datePicker: Button
    lateinit var timePicker_bt:Button


    lateinit var ll_userData_view: LinearLayout
    internal var datePickerDialog: DatePickerDialog? = null
    internal var timePickerDialog: TimePickerDialog? = null
    /**
     * year, month and day hold the picker's date; month is zero-based, since onDateSet writes it
     * straight into Calendar.MONTH.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var db_day = 0
    private var db_month = 0
    private var db_year = 0

    internal var CalendarHour: Int = 0
    internal var CalendarMinute: Int = 0

    var preferences: String = ""
    /**
     * Order date and time from the "OrderDate" argument; sendDataToFinalBill forwards it unchanged
     * to the takeout payment-options screen.
     */
    var order_date_time = ""
    /**
     * The four coupon fields are filled by getBillPaymentwithTaxTotal from the bill's coupon and
     * forwarded in the bundle that sendDataToFinalBill builds; they keep their last values when a
     * later bill carries no coupon.
     */
    var Coupon_desc = ""
    var coupon_cal_type = ""
    var coupon_disc = ""
    var coupon_no = ""
    var adapter: PaymentAdapter? = null
    var adapterTaxComponent: TaxComponentAdapter? = null
    /**
     * Amount to charge. In manual mode ShowFinalBillCalculationManual sets it to the typed bill
     * minus rewards and coupon; applyPromocodeOverBill sets it to the bill value it sends.
     * isValidate and sendDataToFinalBill read it.
     */
    var final_calculated_amount = 0.0

    /**
     * One printer handle shared by the bill pre-print and the kitchen ticket. initializeObject
     * replaces it, and the compose, connect and send steps return false while it is null.
     */
    var mPrinter: Printer? = null

    /**
     * View used by createReceiptData to render the kitchen ticket HTML into plain text before it
     * goes to the printer.
     */
    lateinit var txtHtml: TextView
    lateinit var btn_retry: Button
    lateinit var btn_retry_pre_print: Button
    /**
     * True once the server reports the order accepted, either through GenerateBill's order_status
     * or through callOrderAcceptedApi; while it is set the push button skips the acceptance call.
     */
    var isOrderAccepted = false
    /**
     * HTML the server returns for the kitchen ticket and for the bill; the compose steps turn each
     * into plain text for the printer.
     */
    var kot_html_string = ""
    var printer_html_string = ""

    /**
     * Milliseconds that disconnectPrinter sleeps between disconnect attempts while the printer
     * reports it is still processing.
     */
    var DISCONNECT_INTERVAL: Int = 500

    /**
     * Copied from the "callingStatus" argument. 1 selects manual billing (is_cart_empty); any
     * other value loads the bill from the server.
     */
    var CallStatus = 0

    /**
     * Companion values exist once per process, so every instance of this fragment sees the same
     * cartItems and totalPrice.
     */
    companion object {
        var cartItems = ArrayList<CartItem>()
        var totalPrice = ""

    }

    /**
     * Discount result from applyPromocodeApplyBill4 in manual mode. Null means no coupon applies,
     * and the off branch of the promo switch resets it to null.
     */
    var promocodeAppliedData: PromocodeAppliedData? = null
    /**
     * True in manual mode, where the user types the bill amount and discounts are worked out on
     * the device instead of by the server.
     */
    var is_cart_empty = false
    var special_instructions = ""
    /**
     * Rewards limits from the arguments. RewardsView overwrites tot_rewards_amt when it gets a
     * non-empty value, and sendDataToFinalBill forwards that total as total_reward_amount.
     */
    var max_redeem_amt: Double = 0.toDouble()
    var tot_rewards_amt = ""
    var redeem_percentage = ""

    var promo_code = ""

    /**
     * Bill total from the last GenerateBill response, kept as text; it is the bill value sent when
     * a promo code still in the field is applied again.
     */
    var BIll_TOTAL = ""

    /**
     * Set true once applyRewardsOverBill gets a bill back; sendDataToFinalBill forwards it as
     * is_reward_applied.
     */
    var reward_status: Boolean? = false

    /**
     * Kitchen ticket ID from the last successful push; btn_retry prints that ticket again with it.
     */
    var kot_ID = 0

    /**
     * From the "fromTakeOut" argument. It shows the kitchen, home and order-type views and selects
     * the takeout payment-options screen, which also receives date and instructions.
     */
    var is_from_takeout = false

    /**
     * Mirrors the manual tip checkbox; while it is true, isValidate demands a tip amount.
     */
    var is_tip_enabled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates frg_payment and keeps it in rootView, which every later lookup and listener in
        // this fragment goes through.
        rootView = inflater.inflate(R.layout.frg_payment, container, false)

        // Adjust-pan keeps the layout size fixed and shifts the window so the focused field stays
        // above the keyboard.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        (activity as MainActivity).EnableDisableBackButton(true)
        MainActivity.headerTitle_.text = FoodOrderFragment.resName+" - Payment"
        (activity as MainActivity).manageBotttomView(false)
        sessionManager = SessionManager(context!!)
        sessionManagerPrinter = SessionManagerPrinter(activity!!)
        // Arguments are optional. Without them every field keeps its default, so CallStatus stays
        // 0 and the bill is loaded from the server.
        val mbundle = arguments

        if (mbundle != null) {
            CallStatus = mbundle!!.getInt("callingStatus")
            is_from_takeout = mbundle!!.getBoolean("fromTakeOut")
            // The null checks keep the "" defaults when a key is absent, so later code never gets
            // null strings from the arguments.
            if(mbundle!!.getString("OrderDate") !=null){
                order_date_time = mbundle!!.getString("OrderDate")!!
            }
            if(mbundle!!.getString("special_instructions") !=null){
                special_instructions = mbundle!!.getString("special_instructions")!!
            }

            if(mbundle!!.getString("tot_rewards_amt") !=null){
                tot_rewards_amt = mbundle!!.getString("tot_rewards_amt")!!
            }

            if(mbundle!!.getString("redeem_percentage") !=null){
                redeem_percentage = mbundle!!.getString("redeem_percentage")!!
            }

             // Bundle.getDouble returns 0.0 when the key is absent.
             max_redeem_amt = mbundle!!.getDouble("max_redeem_amt")

            if(mbundle!!.getString("promo_code") !=null){
                promo_code = mbundle!!.getString("promo_code")!!
            }
        }

        btn_push_to_kitchen = rootView!!.findViewById(R.id.btn_push_to_kitchen)
        ll_userData_view  = rootView!!.findViewById(R.id.ll_userData_view)
        btn_datePicker  = rootView!!.findViewById(R.id.btn_datePicker)
        timePicker_bt  = rootView!!.findViewById(R.id.timePicker_bt)
        txt_Address  = rootView!!.findViewById(R.id.txt_Address)
        ll_order_type = rootView!!.findViewById(R.id.ll_order_type)
        txt_order_type = rootView!!.findViewById(R.id.txt_order_type)
        edt_address = rootView!!.findViewById(R.id.edt_address)
        edt_instructions = rootView!!.findViewById(R.id.edt_instructions)
        btn_HomePage = rootView!!.findViewById(R.id.btn_HomePage)
        btn_prePrintPDF = rootView!!.findViewById(R.id.btn_prePrintPDF)
        btn_retry_pre_print = rootView!!.findViewById(R.id.btn_retry_pre_print)
        btn_retry = rootView!!.findViewById(R.id.btn_retry)
        txtHtml =  rootView!!.findViewById(R.id.txtHtml)
        tv_rewardamount_label =  rootView!!.findViewById(R.id.tv_rewardamount_label)
        // Sets the keyboard's action key to Done. setRawInputType changes only the keyboard type
        // and leaves the field's own line settings as the layout defines them.
        edt_instructions.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_instructions.setRawInputType(InputType.TYPE_CLASS_TEXT)

        btn_retry.setOnClickListener(this)

        // Takeout shows the kitchen push, the customer data, the home button and the order type;
        // other flows hide all four.
        if(is_from_takeout){
            btn_push_to_kitchen.visibility = View.VISIBLE
            ll_userData_view.visibility = View.VISIBLE
            btn_HomePage.visibility = View.VISIBLE
            ll_order_type.visibility = View.VISIBLE
        }else{
            btn_push_to_kitchen.visibility = View.GONE
            ll_userData_view.visibility = View.GONE
            btn_HomePage.visibility = View.GONE
            ll_order_type.visibility = View.GONE
        }

        // Pickup orders need no address, so the address label and field are hidden. Delivery shows
        // them, and both the push button and btnContinue then refuse a blank address.
        if(sessionManager.isFromPickUp){
            txt_Address.visibility = View.GONE
            edt_address.visibility = View.GONE
            txt_order_type.setText("PickUp / Takeaway")
        }else{
            txt_Address.visibility = View.VISIBLE
            edt_address.visibility = View.VISIBLE
            txt_order_type.setText("Delivery")
        }


        btn_prePrintPDF.setOnClickListener(this)

        btn_datePicker.setOnClickListener(this)
        timePicker_bt.setOnClickListener(this)
        btn_HomePage.setOnClickListener(this)

        // The bill pre-print button appears only when printing is switched on and
        // Constant.merchant_type differs from Constant.merchant_print_Type.
        val isPrintStatus = sessionManagerPrinter!!.getPrintStatus()

        if (isPrintStatus!!){
            if(Constant.merchant_type.equals(Constant.merchant_print_Type))
                btn_prePrintPDF.visibility = View.GONE
            else
                btn_prePrintPDF.visibility = View.VISIBLE
        } else{
            btn_prePrintPDF.visibility = View.GONE
        }

        // OngoingFragment.finalizeObject runs before initializeObject builds this fragment's
        // Printer and registers it as the receive listener. The same pair runs before each retry,
        // so every retry uses a new Printer.
        OngoingFragment.finalizeObject()
        initializeObject()

        // Restores the address, instructions, date and time kept in Constant, so coming back to
        // this screen shows what was entered before.
        setUserDataValue()


        // Pickup skips the address check. In both branches the acceptance call is enqueued only
        // while the order is not yet accepted, and the kitchen push is enqueued straight after it
        // without waiting for its answer.
        btn_push_to_kitchen.setOnClickListener{
            if(sessionManager.isFromPickUp){
                if(!isOrderAccepted)
                  callOrderAcceptedApi()

                pushtoKithenValues()
            }else{
                if(edt_address.text.toString().equals("")){
                    edt_address.setError("This field can not be blank")
                    var message = CustomToastMessage()
                    message.toastMessage(context!!,"Please enter delivery address")
                }else{
                    if(!isOrderAccepted)
                        callOrderAcceptedApi()

                    pushtoKithenValues()
                }
            }
        }

        // Retry for the bill pre-print: builds a fresh Printer and requests the bill HTML again,
        // which leads back to printBill.
        btn_retry_pre_print.setOnClickListener{
            OngoingFragment.finalizeObject()
            initializeObject()
            CallBillPDF()
        }


        // CallStatus 1 means manual billing: the manual amount, tip and main views appear, and
        // RewardsView gets the argument values with empty bill totals. Otherwise GenerateBill
        // fetches the bill and draws it.
        if(CallStatus==1){
            is_cart_empty = true
        }else{
            is_cart_empty = false
        }

        if (is_cart_empty){
            rootView!!.findViewById<RelativeLayout>(R.id.rrMain).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility = View.GONE

            RewardsView(tot_rewards_amt, redeem_percentage, max_redeem_amt, promo_code, "", "")
        }
        else{
            GenerateBill()
        }

        // Unticking clears the manual tip so a stale amount is not forwarded; ticking makes
        // isValidate require a tip.
        rootView!!.findViewById<CheckBox>(R.id.chbox_tip_manual).setOnCheckedChangeListener { compoundButton, enabled ->

            rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).apply {
               isEnabled = enabled

                if (enabled){
                    is_tip_enabled = true
                }
                else
                {
                    rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).text.clear()
                    is_tip_enabled = false
                }
            }
        }

        // Both amount fields accept at most one decimal point and two decimal places.
        rootView!!.findViewById<EditText>(R.id.edt_bill_amount).addDecimalLimiter()
        rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).addDecimalLimiter()

        // Collects the amount, bill number and tip, and stores instructions, date-time and address
        // in Constant for setUserDataValue. It then validates and navigates; a takeout delivery
        // order also needs an address first.
        rootView!!.findViewById<Button>(R.id.btnContinue).setOnClickListener { v ->

            val str_bill_total = rootView!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text.toString()
            // Removes Constant.KEY_Currency from the displayed total with tax, so only the number
            // is forwarded as billamount in server-bill mode.
            val billamountGenetateBill = str_bill_total.trim().replace(Constant.KEY_Currency!!, "")
            val str_bill_number = rootView!!.findViewById<EditText>(R.id.edt_bill_number).text.toString()
            val billnumber = str_bill_number.trim()
            val str_bill_tip_amt = rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).text.toString()
            val tipAmount  = str_bill_tip_amt.trim()

            // Server-format date plus the shown time with spaces removed; a time shown as "10:30
            // AM" becomes "10:30AM".
            val date = BaseActivity.changeDateFormatforServer(btn_datePicker.text.toString())+" "+timePicker_bt.text.toString().replace(" ","")

            Constant.special_Instructions = edt_instructions.text.toString()
            Constant.orderDateTime = date
            Constant.deliveryAddress = edt_address.text.toString()

            if(is_from_takeout){
                if(sessionManager.isFromPickUp){
                    sendDataToFinalBill(billamountGenetateBill, billnumber, tipAmount)
                }else{
                    if(!edt_address.text.toString().equals("")){
                        sendDataToFinalBill(billamountGenetateBill, billnumber, tipAmount)
                    }else{
                        edt_address.setError("This field can not be blank")
                        var message = CustomToastMessage()
                        message.toastMessage(context!!,"Please enter delivery address")
                    }
                }
            }else{
                sendDataToFinalBill(billamountGenetateBill, billnumber, tipAmount)
            }

        }


        // Clears the blank-field error as soon as the address holds any text.
        edt_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                var address = edt_address.text.toString()
                if(address.length>0)
                   edt_address.setError(null)
            }

        })


        return rootView

    }

    /**
     * Builds "H:M:S" without zero padding (14, 5 and 0 give "14:5:0") and lets
     * BaseActivity.changeTimeFormat format it. The shown text is saved in Constant.only_time for
     * setUserDataValue.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        var time = "";
        time = hourOfDay.toString() + ":" + minute +":"+ second

        timePicker_bt.setText(BaseActivity.changeTimeFormat(time))
        Constant.only_time=timePicker_bt.text.toString()

    }

    /**
     * With no saved time the button falls back to MainActivity's current hour and minute with zero
     * seconds; a saved time is shown as stored.
     */
    private fun setUserDataValue() {
        edt_instructions.setText(Constant.special_Instructions)
        edt_address.setText(Constant.deliveryAddress)

        btn_datePicker.setText(Constant.only_date)
        if (Constant.only_time == ""){
            val time = BaseActivity.changeTimeFormat(MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min +":"+ "00")
            timePicker_bt.setText(time)
        }else{
            timePicker_bt.setText(Constant.only_time)
        }
    }

    /**
     * Validates final_calculated_amount rather than the shown total, and isValidate checks the
     * amount only when is_cart_empty is true, so in server-bill mode only the tip is checked.
     * Manual mode forwards final_calculated_amount; server mode forwards the parsed display total.
     */
    private fun sendDataToFinalBill(billamountGenetateBill:String,
                            billnumber:String, tipAmount:String) {

        if (isValidate(final_calculated_amount.toString(), billnumber,tipAmount)) {
            Log.e("Awwee","final_calculated_amount: "+final_calculated_amount)
            Log.e("Awwee","tipAmount: "+tipAmount)
            Log.e("Awwee","total_reward_amount: "+tot_rewards_amt)
            Log.e("Awwee","accepted_reward_amount: "+rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().toString())
            // promo_code and accepted_reward_amount are read from the fields at the moment of the
            // tap, while the coupon values come from the last bill that getBillPaymentwithTaxTotal
            // drew.
            val mBundle = Bundle()
            if (is_cart_empty){
                mBundle.putString("billamount", final_calculated_amount.toString())
            }else {
                mBundle.putString("billamount", billamountGenetateBill)
            }
            mBundle.putString("tipAmount", tipAmount)
            mBundle.putString("total_reward_amount", tot_rewards_amt)
            mBundle.putString("promo_code", rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString())
            mBundle.putString("Coupon_desc",Coupon_desc)
            mBundle.putString("coupon_cal_type",coupon_cal_type)
            mBundle.putString("coupon_disc",coupon_disc)
            mBundle.putString("coupon_no",coupon_no)
            mBundle.putBoolean("is_reward_applied",reward_status!!)
            mBundle.putString("accepted_reward_amount", rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().toString())

            // Only takeout adds the order date and instructions and goes to
            // PaymentOptionstakeOutFragment; other flows go to PaymentOptionsFragment.
            if (is_from_takeout){
                mBundle.putString("OrderDate",order_date_time)
                mBundle.putString("special_instructions",special_instructions)
                BaseActivity.fragment = PaymentOptionstakeOutFragment()
            }else{
                BaseActivity.fragment = PaymentOptionsFragment()
            }
            BaseActivity.fragment!!.arguments = mBundle
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)

        }
    }
    /**
     * Declared as a member extension, so it can be called on an EditText only from inside this
     * fragment. Each call adds one more watcher to the field.
     */
    fun EditText.addDecimalLimiter(maxLimit: Int = 2) {
        // Adds a TextChangedListener to the EditText that limits the entered
        // number to one decimal point and at most maxLimit decimal places
        // (default is 2).


            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Return if the EditText is empty
                    if (this@addDecimalLimiter.text!!.toString().isEmpty()) {
                        // Returning early keeps decimalLimiter from reading the first character of
                        // an empty string.
                        return
                    }

                    val inputText = this@addDecimalLimiter.text.toString()

                    // Limits the decimal
                    val str = this@addDecimalLimiter.decimalLimiter(inputText, maxLimit)

                    // If the current text doesn't match the str, change the text
                    if (str != inputText) {
                        // setText fires this watcher again. On that pass the text already meets
                        // the limit, so str equals inputText and the recursion stops; the cursor
                        // is then put at the end.
                        this@addDecimalLimiter.setText(str)
                        this@addDecimalLimiter.setSelection(this@addDecimalLimiter.text!!.length)
                    }
                }

                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                    // Do Nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Do Nothing
                }
            })


    }

    /**
     * Walks the text once and copies characters until the decimals exceed MAX_DECIMAL. With
     * MAX_DECIMAL 2, ".125" becomes "0.125", the third decimal trips the limit and "0.12" is
     * returned. "1.2." has two dots and comes back as "1.2".
     */
    fun EditText.decimalLimiter(string: String, MAX_DECIMAL: Int): String {
        var str2 = string

        // If the string starts with '.', add zero before the dot
        if (str2[0] == '.') str2 = "0$str2"

        val max = str2.length

        var rFinal = ""
        var after = false
        var up = 0
        var decimal = 0

        // Counts the full stops in the text.
        val decimalCount = str2.count { ".".contains(it) }

        // Return the string immediately if more than one full-stops (.) are
        // present and remove the last character that was entered
        if (decimalCount > 1) return str2.dropLast(1)

        // Parse each character and add them to a new string (rFinal)
        for (t in 0 until max) {
            val c = str2[t]

            // Characters before the first dot are counted in up and copied. The dot sets after,
            // and every later character counts toward decimal.
            if (c != '.' && !after) {
                // Before decimal
                up++
            } else if (c == '.') {
                after = true
            } else {
                decimal++

                if (decimal > MAX_DECIMAL) {
                    // If maxLimit is reached, return the string immediately
                    return rFinal
                }
            }

            rFinal += c
        }

        return rFinal
    }
    /**
     * Posts the bill-number check. A true status opens PaymentOptionsFragment with the amount and
     * tip; a false one shows the server's msg. The progress dialog is hidden after any HTTP
     * response.
     */
    private fun checkBillNoRequest(myContext: Context,
                                   body: String,billamount:String, billnumber:String,tipAmount:String) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<BasePojo> = ServiceBaseAPI.getUrl().checkBillNo(body, BaseActivity.content_Json)
        Log.d("____URL ::", "" + call.request().url().toString())
        Log.d("____body ::", body)
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                var jsonObject: JSONObject? = null
                if (responseObject.isSuccessful()) {
                    jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)

                    val status = jsonObject.getBoolean("status")
                    if (status) {

                        val mBundle = Bundle()
                        mBundle.putString("billamount", billamount)
                        mBundle.putString("tipAmount", tipAmount)
                        BaseActivity.fragment = PaymentOptionsFragment()
                        BaseActivity.fragment!!.arguments = mBundle
                        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)

                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.optString("msg"))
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
     * Only manual mode checks the amount, and it refuses an empty or zero amount such as "0.0".
     * The tip check runs when that check does not fire and the tip box is ticked, and it refuses
     * an empty tip.
     */
    fun isValidate(billamount:String, billnumber:String, tipAmount:String): Boolean {
        if (is_cart_empty && (billamount.isEmpty() || billamount.toDouble()==0.0 )) {
            BaseActivity.responsePopup(activity!!, resources.getString(R.string.alert_enter_bill_amount))
            return false
        }else if(is_tip_enabled) {
            if (tipAmount.isEmpty()) {
                BaseActivity.responsePopup(activity!!, resources.getString(R.string.alert_enter_tip_amount))
                return false
            }
        }

        return true
    }

    // Loads the bill from the server and fills the payment screen from the response.
    private fun GenerateBill() {
        // Shown here and hidden at the end of onResponse.
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        // The body carries the reservation ID and session values from Constant. generateBill2,
        // generateBill3 and generateBill4 are sent the same fields plus a redeem amount, a promo
        // code or a bill amount.
        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)


        val generateBill = ServiceBaseAPI.url.generateBill(jsonObject.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", generateBill.request().url().toString())



        generateBill.enqueue(object : retrofit2.Callback<GenerateBillModel> {
            override fun onResponse(
                call: retrofit2.Call<GenerateBillModel>,
                responseObject: retrofit2.Response<GenerateBillModel>
            ) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))

                    // A bill with no items falls through to the popup with the server's message,
                    // and so does a null billdata.
                    if (responseObject.body()!!.status) {
                        if (responseObject.body()!!.billdata != null) {
                            if (responseObject.body()!!.billdata.cartItems != null) {
                                if (!responseObject.body()!!.billdata.cartItems.isNullOrEmpty()) {
                                    // Server-bill layout: the bill, tip and main views are visible
                                    // and manual billing is hidden.
                                    rootView!!.rrMain.visibility = View.VISIBLE
                                    rootView!!.llGenerateBill.visibility = View.VISIBLE
                                    rootView!!.llTipAmount.visibility = View.VISIBLE
                                    rootView!!.llManualBilling.visibility = View.GONE

                                    displayList(responseObject.body()!!.billdata.cartItems)


                                    // Kept as text so a saved promo code can be applied again on
                                    // this total.
                                    BIll_TOTAL = responseObject.body()!!.billdata.bill_details.bill_total.toString()


                                    // A promo code still in the field is applied again with zero
                                    // rewards and isForOnResume true, so applyPromocodeOverBill
                                    // shows no popups; the switch is set checked to match.
                                    if (rootView!!.edt_promocode.text.trim().isNotEmpty()) {
                                        rootView!!.edt_promocode.enabled = true
                                        rootView!!.btnApplyPromoCode.enabled = true

                                        rootView!!.switch_use_promocode.isChecked = true

                                        applyPromocodeOverBill(
                                            "0",
                                            rootView!!.edt_promocode.text.trim().toString(),
                                            BIll_TOTAL,
                                            true
                                        )
                                    }else{
                                        rootView!!.switch_use_promocode.isChecked = false
                                    }


                                    // Tax rows are listed only when the bill has tax components.
                                    if (!responseObject.body()!!.billdata.bill_details.tax_Component.isNullOrEmpty()) {
                                        TaxComponentList(responseObject.body()!!.billdata.bill_details.tax_Component)
                                    }


                                    // reward_refresh true makes getBillPaymentwithTaxTotal call
                                    // RewardsView, which wires the rewards and promo controls with
                                    // this bill's totals.
                                    getBillPaymentwithTaxTotal(
                                        responseObject.body()!!.billdata.bill_details,
                                        true
                                    )

                                    // Takeout only. A "pending" payment keeps Continue and the
                                    // rewards area usable, and any other value disables them.
                                    // "notaccepted" leaves the push button enabled, and any other
                                    // status marks the order accepted.
                                    if (is_from_takeout) {

                                        if (!responseObject.body()!!.payment_status.isNullOrEmpty()) {
                                            if (responseObject.body()!!.payment_status.equals("pending")) {
                                                rootView!!.btnContinue.enabled = true
                                                rootView!!.ll_rewardsview.visibility = View.VISIBLE
                                            } else {
                                                rootView!!.btnContinue.enabled = false
                                                rootView!!.ll_rewardsview.visibility = View.GONE
                                            }
                                        }


                                        if (!responseObject.body()!!.order_status.isNullOrEmpty()) {
                                            if (responseObject.body()!!.order_status.equals("notaccepted")) {
                                                btn_push_to_kitchen.enabled = true
                                                isOrderAccepted = false
                                            } else {
                                                isOrderAccepted = true
                                                btn_push_to_kitchen.enabled = false
                                            }
                                        }
                                    }
                                    // Hides the dialog and returns so the success path does not
                                    // reach the popup below.
                                    ProgressDialogFactory.hideProgressDialog()
                                    return
                                }
                            }
                        }
                        BaseActivity.responsePopup(activity!!, responseObject.body()!!.message)
                    } else {
                        BaseActivity.responsePopup(activity!!, responseObject.body()!!.message)
                    }
                } else {
                    BaseActivity.responsePopup(
                        activity!!,
                        activity!!.getString(R.string.ConnectionProblem)
                    )
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: retrofit2.Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Casts the list to MutableList<MenuListData> for PaymentAdapter and replaces any earlier
     * adapter. Nothing is drawn while the fragment has no activity.
     */
    private fun displayList(cartItems: List<MenuListData?>) {
        if (activity != null) {
            adapter = PaymentAdapter(activity!!, cartItems as MutableList<MenuListData>)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).itemAnimator = DefaultItemAnimator()
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).adapter = adapter
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).setHasFixedSize(true)
            adapter!!.notifyDataSetChanged()
            rootView!!.findViewById<LinearLayout>(R.id.ll).visibility = View.VISIBLE

        }
    }

    /**
     * Same pattern as displayList for the tax rows; each call replaces the adapter.
     */
    private fun TaxComponentList(taxComponent: List<TaxComponent?>) {

        if (activity != null) {
            adapterTaxComponent = TaxComponentAdapter(activity!!, taxComponent as MutableList<TaxComponent>)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).itemAnimator = DefaultItemAnimator()
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).adapter = adapterTaxComponent
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).setHasFixedSize(true)
            adapterTaxComponent!!.notifyDataSetChanged()

        }
    }

    // Binds bill totals, redeem, discount and coupon rows; refreshes the rewards view on request.
    fun getBillPaymentwithTaxTotal(billDetails: MenusListData,reward_refresh:Boolean) {
        // The sub total shows bill_total. The final total and the total with tax come from their
        // own fields, so no sums are computed here.
        rootView!!.findViewById<TextView>(R.id.txt_sub_total).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_total.toString())

        // The redeemed row shows only for a non-null, non-zero accepted redeem amount.
        if(billDetails.accepted_redeem_amt!=null && billDetails.accepted_redeem_amt!=0.0)
        {
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.redeemedAmount).text = BaseActivity.decoratedDecimalFormat(billDetails.accepted_redeem_amt.toString())
        }
        else
        {
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility = View.GONE
        }

        // bill_disc must be non-empty text that parses to a number above zero: "0.00" hides the
        // coupon row and "15" shows it.
        if(billDetails.bill_disc!!.length>0 && billDetails.bill_disc?.toDouble()!! >0)
        {
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDisc).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.couponDiscount).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_disc.toString())
        }
        else
        {
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDisc).visibility = View.GONE
        }

        // Coupon values are stored only when both the discount and the type are non-empty. The
        // label gets the percent form only for type "percentage" in any letter case: disc "10"
        // gives "Coupon Disc. 10%".
        if(billDetails.coupon!=null && billDetails.coupon?.coupon_disc!=null && billDetails.coupon?.coupon_cal_type!=null && billDetails.coupon?.coupon_disc!!.length > 0 &&  billDetails.coupon?.coupon_cal_type!!.length > 0)
        {
            if(billDetails.coupon?.coupon_cal_type?.lowercase() == "percentage")
            {
                rootView!!.findViewById<TextView>(R.id.txt_coupon_label).text = "Coupon Disc. "+billDetails.coupon?.coupon_disc!!+"%"
            }
            if(billDetails.coupon?.coupon_desc!=null)
                Coupon_desc = (billDetails?.coupon!!?.coupon_desc!!).toString()
            coupon_cal_type = (billDetails?.coupon!!?.coupon_cal_type!!)
            coupon_disc = (billDetails?.coupon!!?.coupon_disc!!)
            if(billDetails.coupon?.coupon_no!=null )
                coupon_no = billDetails?.coupon!!?.coupon_no.toString()
        }

        // The final total and the total with tax are taken from the bill as given; btnContinue
        // later reads the second one back from its view.
        rootView!!.findViewById<TextView>(R.id.txt_total).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_total_final.toString())
        rootView!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_total_with_tax.toString())

        // Only the first bill load passes true. The reward and promo calls pass false, so they do
        // not wire RewardsView's listeners again.
        if(reward_refresh) {
            RewardsView(
                billDetails.tot_rewards_amt,
                billDetails.redeem_percentage,
                billDetails.max_redeem_amt,
                billDetails.promo_code,
                billDetails.bill_total.toString(),
                billDetails.bill_total_with_tax.toString()
            )
        }
    }

    /**
     * Wires the manual bill watcher, the rewards switch, field and button, and the promo switch
     * and button. In manual mode bill_total and total_bill_tax are empty and discounts are
     * computed by ShowFinalBillCalculationManual; otherwise they go back to the server. Each call
     * adds its watchers again.
     */
    private fun RewardsView(
        tot_rewards_amt: String?,
        redeem_percentage: String?,
        max_redeem_amt: Double?,
        promo_code: String?,
        bill_total: String?,
        total_bill_tax: String?
    ) {

        // On each change of the manual bill, unticking a checked promo switch first runs its
        // listener, which in manual mode clears promocodeAppliedData, so the recalculation right
        // after uses no coupon. Rewards count only while their switch is on, and nothing is
        // recalculated when the bill is below the rewards, such as bill 20 with rewards 30.
        rootView!!.findViewById<EditText>(R.id.edt_bill_amount).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                if (rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().isNotEmpty()) {
                    val reward_amount = if (rootView!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                        if (rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().isNotEmpty()) {
                            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                .toString().toDouble()
                        } else {
                            0.0
                        }
                    } else {
                        0.0
                    }
                    rootView!!.findViewById<Switch>(R.id.switch_use_promocode).isChecked =
                        false
                    val bill_amount =
                        rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim()
                            .toString().toDouble()
                    if (bill_amount >= reward_amount) {
                        ShowFinalBillCalculationManual(promocodeAppliedData, reward_amount)
                    }

                }
            }
        })

        // An empty rewards total hides the rewards block and leaves its controls unwired.
        if (!tot_rewards_amt.isNullOrEmpty()) {
            this.tot_rewards_amt = tot_rewards_amt
            rootView!!.findViewById<RelativeLayout>(R.id.rl_rewards_view).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.ll_rewardsview).visibility = View.VISIBLE
            tv_rewardamount_label.setText("Rewards:")
            rootView!!.findViewById<TextView>(R.id.tv_maxredeemableamount_label).text =
                "Redeemable Points: "
            rootView!!.findViewById<TextView>(R.id.tv_totalrewards_amount).text =
                BaseActivity.decoratedDecimalFormat(
                    tot_rewards_amt
                )


            // The field starts at the maximum redeemable amount, written as the Double's text, so
            // 50.0 shows as "50.0".
            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                .setText(max_redeem_amt.toString())
            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).addDecimalLimiter()
            // Switching rewards off puts the maximum back in the field and recalculates without
            // rewards: on the device in manual mode, or through applyRewardsOverBill with "0" and
            // the current promo code, which also hides the redeemed row.
            rootView!!.findViewById<Switch>(R.id.switch_use_rewards).setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).isEnabled = isChecked
                    rootView!!.findViewById<Button>(R.id.btnApplyRewards).isEnabled = isChecked

                    if (!isChecked) {
                        rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                            .setText(max_redeem_amt.toString())
                        if (is_cart_empty) {
                            ShowFinalBillCalculationManual(promocodeAppliedData, 0.0)
                        } else {
                            applyRewardsOverBill("0", rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString())
                            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility =
                                View.GONE

                        }
                    }
                }
            })


            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).addTextChangedListener(object :
                TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                // Caps the input at max_redeem_amt. With a maximum of 50.0, typing "75" replaces
                // the text with "50.0" and puts the cursor after it; the replacement is within the
                // cap, so the watcher's second call changes nothing.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val strEnteredVal =
                        rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                            .toString()
                    if (max_redeem_amt != null) {
                        if (strEnteredVal != "") {
                            if (strEnteredVal.toDouble() > max_redeem_amt) {
                                rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                                    .setText(max_redeem_amt.toString())
                                rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                                    .setSelection(max_redeem_amt.toString().trim().length)
                            }
                        }

                    } else if (strEnteredVal != "") {
                        // Clearing an already empty field would re-trigger this watcher endlessly
                        rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText("")
                    }


                }

                override fun afterTextChanged(s: Editable) {

                }
            })

            // Apply in manual mode needs a bill amount at least as large as the rewards (bill 100
            // with rewards 30 gives 70). Server mode needs rewards above zero and no more than the
            // total with tax, so 150 against 120 is refused; when total_bill_tax is empty nothing
            // happens.
            rootView!!.findViewById<Button>(R.id.btnApplyRewards).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().isNotEmpty()) {
                        val reward_amount: Double =
                            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                .toString().toDouble()
                        if (is_cart_empty) {
                            if (rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().isNotEmpty()) {
                                val bill_amount = rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim()
                                    .toString().toDouble()

                                if (bill_amount >= reward_amount) {
                                    ShowFinalBillCalculationManual(promocodeAppliedData, reward_amount)
                                } else {
                                    BaseActivity.responsePopup(activity!!, "Please, Enter valid rewards amount")
                                }

                            } else {
                                BaseActivity.responsePopup(
                                    activity!!,
                                    "Please, Enter Bill amount before applying reward points"
                                )
                            }

                        } else {
                            if (reward_amount > 0.0) {
                                if (!total_bill_tax.isNullOrEmpty()) {
                                    val bill_total_double: Double = total_bill_tax.toDouble()
                                    if (reward_amount <= bill_total_double) {
                                        applyRewardsOverBill(
                                            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                                .toString(),
                                            rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim()
                                                .toString()
                                        )
                                    } else {
                                        BaseActivity.responsePopup(
                                            activity!!,
                                            "You can chose rewards euqal to total bill only."
                                        )
                                    }
                                }
                            } else {
                                // With zero rewards the message depends on whether redeeming is
                                // allowed at all, which a maximum of 0.0 marks.
                                if (max_redeem_amt == 0.0) {
                                    BaseActivity.responsePopup(activity!!, "You're not allow to redeem your reward points")
                                } else {
                                    BaseActivity.responsePopup(activity!!, "Please, Enter reward amount before applying.")
                                }

                            }
                        }
                    } else {
                        if (max_redeem_amt == 0.0) {
                            BaseActivity.responsePopup(activity!!, "You're not allow to redeem your reward points")
                        } else {
                            BaseActivity.responsePopup(activity!!, "Please, Enter reward amount before applying.")
                        }
                    }
                }
            })
        } else {
            rootView!!.findViewById<RelativeLayout>(R.id.rl_rewards_view).visibility = View.GONE
        }
        // The promo controls appear whether or not rewards exist.
        rootView!!.findViewById<RelativeLayout>(R.id.rl_promocode_view).visibility = View.VISIBLE
        rootView!!.findViewById<LinearLayout>(R.id.ll_rewardsview).visibility = View.VISIBLE

        rootView!!.findViewById<TextView>(R.id.tv_applypromocode_label).text =
            "Coupon/Promo Code:"

        // Turning the promo switch off clears the code and the success text, then recalculates
        // without a coupon. Manual mode does it on the device and keeps rewards only while their
        // switch is on; server mode calls applyPromocodeOverBill with an empty code and the
        // current rewards.
        rootView!!.findViewById<Switch>(R.id.switch_use_promocode)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    Log.e("CHecked", "" + isChecked)
                    rootView!!.findViewById<EditText>(R.id.edt_promocode).isEnabled = isChecked
                    rootView!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled =
                        isChecked

                    if (!isChecked) {
                        rootView!!.findViewById<EditText>(R.id.edt_promocode).setText("")
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility =
                            View.GONE
                        if (is_cart_empty) {
                            promocodeAppliedData = null
                            if (rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().isNotEmpty()) {
                                if (rootView!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                                    val reward_amount =
                                        rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                            .toString().toDouble()
                                    ShowFinalBillCalculationManual(promocodeAppliedData, reward_amount)
                                } else {
                                    ShowFinalBillCalculationManual(promocodeAppliedData, 0.0)
                                }
                            } else {
                                ShowFinalBillCalculationManual(promocodeAppliedData, 0.0)
                            }
                        } else {
                            if (!bill_total.isNullOrEmpty()) {
                                if (rootView!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                                    applyPromocodeOverBill(
                                        rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                            .toString(), "", bill_total, false
                                    )
                                } else {
                                    applyPromocodeOverBill("0", "", bill_total, false)
                                }

                            } else {
                                BaseActivity.responsePopup(activity!!, "Bill amount is not valid")
                            }

                        }
                    }
                }
            })

        // Apply needs a non-empty code. Manual mode also needs a bill amount and asks
        // generateBill4 for the discount. Server mode sends the code with the rewards amount when
        // rewards are on, or "0" when they are off.
        rootView!!.findViewById<Button>(R.id.btnApplyPromoCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim().isNotEmpty()) {
                    if (is_cart_empty) {
                        if (rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().isNotEmpty()) {
                            applyPromocodeApplyBill4(
                                view!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString(),
                                rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().toString()
                            )
                        } else {
                            BaseActivity.responsePopup(
                                activity!!,
                                "Please, Enter Bill amount before applying for Coupon/Promo Code"
                            )
                        }

                    } else {

                        if (!bill_total.isNullOrEmpty()) {

                            if (rootView!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                                applyPromocodeOverBill(
                                    rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                        .toString(),
                                    rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString(),
                                    bill_total,
                                    false
                                )
                            } else {
                                applyPromocodeOverBill(
                                    "0", rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim()
                                        .toString(), bill_total, false
                                )
                            }

                        } else {
                            BaseActivity.responsePopup(activity!!, "Bill amount is not valid")
                        }

                    }
                } else {
                    BaseActivity.responsePopup(activity!!, "Please, Enter valid Coupon/Promo code")
                }
            }
        })
    }

    /**
     * Recomputes the server bill with the given redeem amount (passed as newTotalPrice) and promo
     * code. It then redraws items, taxes and totals without wiring RewardsView again.
     */
    private fun applyRewardsOverBill(newTotalPrice: String?, promoCode: String?) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val params = JSONObject()
        val url: ServiceUrls
        val call: Call<GenerateBillModel>
        params.put("res_id", Constant.reservationID)
        params.put("accepted_redeem_amt", newTotalPrice)
        params.put("promo_code", promoCode)
        params.put("session_token", Constant.session_Token)
        params.put("logout_token", Constant.USER_ID)
        params.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        url = ServiceBaseAPI.url
        call = url.generateBill2(
            params.toString(),
            BaseActivity.content_Json
        )
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(
                call: Call<GenerateBillModel>,
                responseObject: Response<GenerateBillModel>
            ) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    JSONObject(Gson().toJson(responseObject.body()))

                    if (responseObject.body()!!.status) {

                        if (responseObject.body()?.billdata?.cartItems != null && responseObject.body()?.billdata?.cartItems?.isNotEmpty()!!) {

                            // Marks rewards as applied; sendDataToFinalBill forwards this as
                            // is_reward_applied.
                            reward_status = true

                            rootView!!.findViewById<RelativeLayout>(R.id.rrMain).visibility = View.VISIBLE
                            rootView!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility = View.VISIBLE
                            rootView!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility = View.VISIBLE
                            rootView!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility = View.GONE


                            displayList(responseObject.body()?.billdata?.cartItems as MutableList<MenuListData>)

                            if (responseObject.body()?.billdata?.bill_details?.tax_Component != null && responseObject.body()?.billdata?.bill_details?.tax_Component?.isNotEmpty()!!) {
                                TaxComponentList(responseObject.body()?.billdata?.bill_details?.tax_Component as MutableList<TaxComponent>)
                            }

                            getBillPaymentwithTaxTotal(
                                responseObject.body()?.billdata?.bill_details!!,
                                false
                            )


                        } else {
                            BaseActivity.responsePopup(
                                activity!!,
                                responseObject.body()!!.message
                            )
                        }


                    } else {
                        BaseActivity.responsePopup(
                            activity!!,
                            responseObject.body()!!.message
                        )
                    }
                } else {
                    BaseActivity.responsePopup(
                        activity!!,
                        activity!!.getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!,t.toString())
            }
        })

    }

    override fun onResume() {

        super.onResume()

        Log.e("On Resume","On Resume")

    }

    // Applies a promo code over the bill: sends the request, then shows the returned bill,
    // tax components and coupon messages.
    private fun applyPromocodeOverBill(
        uniqueId: String,
        promocode: String,
        finale_bill_value: String,
        isForOnResume: Boolean
    ) {


        // Set before the request, so a refused code still leaves final_calculated_amount at the
        // bill value passed in; a non-numeric value throws here.
        final_calculated_amount = finale_bill_value.toDouble()

        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID)
        // uniqueId carries the accepted redeem amount, such as "0" when rewards are off.
        jsonObject.put("accepted_redeem_amt", uniqueId)
        jsonObject.put("promo_code", promocode)
        jsonObject.put("bill_amount", finale_bill_value)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        val call = ServiceBaseAPI.url.generateBill3(
            jsonObject.toString(), BaseActivity.content_Json
        )
        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::", jsonObject.toString())

        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(
                call: Call<GenerateBillModel>,
                response: Response<GenerateBillModel>
            ) {


                if (response.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                    JSONObject(Gson().toJson(response.body()))


                    // set once the returned bill has been displayed
                    var errorTrue = false
                    if (response.body()!!.billdata != null &&
                        response.body()!!.billdata.cartItems != null &&
                        response.body()!!.billdata.cartItems!!.isNotEmpty()
                    ) {

                        rootView!!.findViewById<RelativeLayout>(R.id.rrMain).visibility = View.VISIBLE
                        rootView!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility = View.VISIBLE
                        rootView!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility = View.VISIBLE
                        rootView!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility = View.GONE

                        displayList(response.body()!!.billdata.cartItems!!)

                        if (response.body()!!.billdata.bill_details.tax_Component != null &&
                            response.body()!!.billdata.bill_details.tax_Component!!.isNotEmpty()
                        ) {
                            TaxComponentList(response.body()!!.billdata.bill_details.tax_Component!!)
                        }

                        getBillPaymentwithTaxTotal(response.body()!!.billdata.bill_details, false)
                        errorTrue = true
                    }
                    // A popup appears only when no bill came back and this is not the silent
                    // reapply from GenerateBill.
                    if (!errorTrue && !isForOnResume)
                        BaseActivity.responsePopup(activity!!, response.body()!!.message)

                    val status = response.body()!!.status


                    // The silent reapply enables the code field and the apply button again once
                    // the response arrives.
                    if (isForOnResume) {
                        rootView!!.findViewById<EditText>(R.id.edt_promocode).isEnabled = true
                        rootView!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled = true
                    }

                    // Status decides the coupon text: green success, or the server's message in
                    // red. That text shows only when a code was sent, so removing a code leaves it
                    // hidden.
                    if (status) {
                        if (promocode.isNotEmpty()) {
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Green))
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = "Congratulations! Coupon Applied Successfully"
                        }
                    } else {
                        if (promocode.isNotEmpty()) {
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = response.body()!!.message
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Red))
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                        }
                        if (!isForOnResume)
                            BaseActivity.responsePopup(activity!!, response.body()!!.message)
                    }

                } else {


                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))

                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())

            }
        })
    }

    /**
     * Manual-mode coupon: generateBill4 returns the discounted amount. It is kept in
     * promocodeAppliedData and combined with the rewards by ShowFinalBillCalculationManual, here
     * and in later recalculations.
     */
    private fun applyPromocodeApplyBill4(promo_code: String?, bill_amount: String?) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID)
        jsonObject.put("promo_code", promo_code)
        jsonObject.put("bill_amount", bill_amount)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.getUrl().generateBill4(jsonObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<PromocodeAppliedModel?> {
            override fun onResponse(call: Call<PromocodeAppliedModel?>, responseObject: Response<PromocodeAppliedModel?>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    JSONObject(Gson().toJson(responseObject.body()))
                    if (responseObject.body()!!.status) {
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).textColor = resources.getColor(R.color.Green)
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = "Congratulations! Coupon Applied Successfully"
                        promocodeAppliedData = responseObject.body()!!.data
                        var reward_amount = 0.0
                        // Rewards count only while their switch is on.
                        if ((rootView!!.findViewById(R.id.switch_use_rewards) as Switch).isChecked) reward_amount = rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().toString().toDouble()
                        ShowFinalBillCalculationManual(promocodeAppliedData, reward_amount)
                    } else {
                        if (promo_code!!.isNotEmpty()) {
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = responseObject.body()!!.message
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).textColor = resources.getColor(R.color.Red)
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                        }
                        BaseActivity.responsePopup(activity!!, responseObject.body()!!.message)
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PromocodeAppliedModel?>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Starts from the typed bill and subtracts the rewards; a coupon replaces that result with its
     * discounted amount minus the rewards. Bill 100 with rewards 10 gives 90, and with a coupon
     * leaving 80 it gives 70. The total row shows only when rewards or a coupon apply.
     */
    private fun ShowFinalBillCalculationManual(promocodeAppliedData: PromocodeAppliedData?, reward_amount: Double) {
        final_calculated_amount = rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().toString().toDouble()
        if (reward_amount > 0) {
            final_calculated_amount = final_calculated_amount - reward_amount
            rootView!!.findViewById<TextView>(R.id.redeemedAmountManual).text = BaseActivity.decoratedDecimalFormat(reward_amount.toString())
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmountManual).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmountManual).visibility = View.GONE
        }
        if (promocodeAppliedData != null) {
            final_calculated_amount = promocodeAppliedData.getBill_amount_after_disc()!! - reward_amount
            rootView!!.findViewById<TextView>(R.id.couponDiscountManual).text = BaseActivity.decoratedDecimalFormat(promocodeAppliedData.getCoupon_disc_amount().toString())
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDiscManual).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDiscManual).visibility = View.GONE
        }
        if (reward_amount > 0 || promocodeAppliedData != null) {
            rootView!!.findViewById<LinearLayout>(R.id.ll_final_billamount).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.txt_total_billamount_manual).text = BaseActivity.decoratedDecimalFormat(final_calculated_amount.toString())
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.ll_final_billamount).visibility = View.GONE
        }
    }

    /**
     * Subtracts the rewards from the shown sub total and final total: sub total 200 with rewards
     * 50 shows 150. The total with tax is shown as sent.
     */
    private fun CalculateRewardsAmountFromSubTotal(billDetails: MenusListData, reward_amount: Double) {
        if (billDetails.getBill_total() != null && billDetails.getBill_total()!!.isNotEmpty()) {
            val sub_total_amount = billDetails.getBill_total().toString().toDouble()
            if (reward_amount <= sub_total_amount) {
                val calculate_amount = sub_total_amount - reward_amount
                rootView!!.findViewById<TextView>(R.id.txt_sub_total).text = BaseActivity.decoratedDecimalFormat(calculate_amount.toString())
                val total_amount = billDetails.getBill_total_final()!!.toDouble() - reward_amount
                rootView!!.findViewById<TextView>(R.id.txt_total).text = BaseActivity.decoratedDecimalFormat(total_amount.toString())
                rootView!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text = BaseActivity.decoratedDecimalFormat(billDetails.getBill_total_with_tax().toString())
            } else {
                // Reward exceeds the subtotal: cap the entered amount at the maximum redeemable
                rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText(billDetails.getMax_redeem_amt()!!.toString())
                rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setSelection(billDetails.getMax_redeem_amt()!!.toString().trim().length)
            }
        }
    }

    /**
     * Completes the reservation. Success refreshes the table list and the reservation counters
     * before opening AllSuccessFragment; a false status shows the server's error text in a toast.
     */
    private fun completeReservationRequest(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext!!)

        val call = ServiceBaseAPI.url.ongoingOrderComplete(body, BaseActivity.content_Json!!)
        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::", body.toString())

        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, response: retrofit2.Response<BasePojo>) {

                if (response.isSuccessful) {
                    val responseObj = JSONObject(Gson().toJson(response.body()).toString())
                    Log.d("____response ::", " " + responseObj.toString())

                    if (responseObj.getBoolean("status")) {

                        HomeFragment().updateTablesList(myContext,"")
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_,"")

                        BaseActivity.fragment = AllSuccessFragment()
                        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
                    } else {
                        CustomToastMessage().toastMessage(myContext, responseObj.getString("error"))
                    }
                } else {
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t!!.toString())
            }
        })
    }

    /**
     * Sends the picked date-time, address and instructions. Success sets isOrderAccepted and
     * Constant.IS_ORDER_ACCEPTED, so the push button does not send the acceptance again; errors
     * while reading the answer are caught and only logged.
     */
    fun callOrderAcceptedApi() {
        var date = ""+ BaseActivity.changeDateFormatforServer(btn_datePicker.getText().toString())+ " "+
               timePicker_bt.getText().toString().replace(" ", "")
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("dateandtime",date)
        body.put("address",edt_address.getText().toString())
        body.put("special_instructions",edt_instructions.getText().toString())
        body.put("session_token",Constant.session_Token)
        body.put("logout_token",Constant.USER_ID)
        body.put("X-API-KEY",ServiceBaseAPI.X_API_KEY)

        val call = ServiceBaseAPI.url.acceptorders_post(body.toString(),BaseActivity.content_Json!!)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: retrofit2.Response<JsonObject>) {
                if (response.isSuccessful) {
                    try {
                        val responseObj = JSONObject(Gson().toJson(response.body()).toString())
                        Log.d("____response ::", " " + responseObj.toString())
                        if (responseObj.getBoolean("status")) {
                            // A non-empty message is shown as a toast.
                            if (responseObj.getString("message") != null && responseObj.getString("message").length != 0) {
                                CustomToastMessage().toastMessage(activity!!, responseObj.getString("message") )
                            }
                            isOrderAccepted = true
                            Constant.IS_ORDER_ACCEPTED = true
                        } else {
                            CustomToastMessage().toastMessage(activity!!, responseObj.getString("message") )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, context!!.getString(R.string.ConnectionProblem))
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(context!!, t!!.toString())
            }
        })
    }

    /**
     * Shows a one-button message dialog that back or an outside touch can't dismiss. Errors from
     * show, such as a window that is already gone, are swallowed.
     */
    fun responseOnlyPopup(myContext: Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val tv_message = dialog.findViewById<View>(R.id.response) as TextView
        tv_message.setText(response)
        val btn_Click = dialog.findViewById<View>(R.id.ok) as Button
        btn_Click.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Routes the clicks registered in onCreateView. btn_retry prints the last kitchen ticket
     * again, with a fresh Printer and the stored kot_ID.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_prePrintPDF -> CallBillPDF()
            R.id.btn_retry -> {
                OngoingFragment.finalizeObject()
                initializeObject()
                CallBillKOTPDF(kot_ID)
            }
            // Opens at MainActivity's current date and uses that date as the minimum, so earlier
            // days can't be picked.
            R.id.btn_datePicker -> {
                DatepickerStatus = "btnChangeDate"
                year = MainActivity.G_Year
                month = MainActivity.G_Month
                day = MainActivity.G_Date
                datePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
                datePickerDialog!!.setVersion(DatePickerDialog.Version.VERSION_1)
                datePickerDialog!!.setThemeDark(false)
                datePickerDialog!!.showYearPickerFirst(false)
                datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")
                val c = Calendar.getInstance()
                c[MainActivity.G_Year, MainActivity.G_Month] = MainActivity.G_Date
                c.add(MainActivity.G_Date, 0)
                datePickerDialog!!.setMinDate(c)

            }
            // Back to the takeout list: tab 0 for pickup, 1 otherwise.
            R.id.btn_HomePage -> {
                var tabIndex: Int
                if (sessionManager.isFromPickUp) {
                    tabIndex = 0
                } else {
                    tabIndex = 1
                }
                val mBundle = Bundle()
                mBundle.putInt("tabIndex", tabIndex)
                BaseActivity.fragment = TakeOutFragment()
                BaseActivity.fragment!!.arguments = mBundle
                BaseActivity.fragmentCalling(getActivity()!!, fragmentManager!!, false)
            }
            // 12-hour picker that starts at MainActivity's current time; any exception is logged.
            R.id.timePicker_bt -> try {
                CalendarHour = MainActivity.G_Hours
                CalendarMinute = MainActivity.G_Min
                timePickerDialog =
                    TimePickerDialog.newInstance(
                        this,
                        CalendarHour,
                        CalendarMinute,
                        false
                    )
                timePickerDialog!!.setThemeDark(false)
                timePickerDialog!!.setAccentColor(Color.parseColor("#d4a520"))
                timePickerDialog!!.setOnCancelListener(DialogInterface.OnCancelListener { })
                timePickerDialog!!.show(requireFragmentManager(), "Material Design TimePicker Dialog")

                // When the chosen date is today, earlier times can't be picked
                if (MainActivity.TIME_ZONE_DATE == BaseActivity.DateChangeForSending(btn_datePicker.getText().toString())) {
                    val c = Calendar.getInstance()
                    c.set(MainActivity.G_Year, MainActivity.G_Month, MainActivity.G_Date)
                    timePickerDialog!!.setMinTime(MainActivity.G_Hours, MainActivity.G_Min, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    // --------------- Calendar -----------
    override fun onDateSet(view: DatePickerDialog?, yearr: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Formats the picked day with BaseActivity.DateFormat_dd_MMM_yyyy.
        year = yearr
        month = monthOfYear
        day = dayOfMonth
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        val BookDate = SimpleDateFormat(BaseActivity.DateFormat_dd_MMM_yyyy)
        val showBookDate = SimpleDateFormat(BaseActivity.DateFormat_dd_MMMM)
        val bookstrDate = BookDate.format(calendar.time)
        val shwstrDate = BookDate.format(calendar.time)
        // The date button's pick updates the button; a "DOBbutton" pick only stores the db_
        // fields.
        if (DatepickerStatus == "btnChangeDate") {
            btn_datePicker.setText(bookstrDate)
            // Stored so setUserDataValue restores the picked date on the button.
            Constant.only_date = bookstrDate
        } else if (DatepickerStatus == "DOBbutton") {
            db_year = year
            db_month = month
            db_day = day
        }

    }

    // A print still pending is let go: the printer is disconnected (an unconnected or busy printer
    // refuses, which is ignored) and its listener detached, so no result reaches a gone fragment.
    override fun onDestroy() {
        try {
            mPrinter?.disconnect()
        } catch (ex: Exception) {
        }
        mPrinter?.setReceiveEventListener(null)
        super.onDestroy()
    }


    /**
     * Builds the bill-print request for the current reservation and sends it with the fragment's
     * context.
     */
    private fun CallBillPDF() {
        val queryObject = JSONObject()
        queryObject.put("res_id", Constant.reservationID.toString())
        queryObject.put("session_token", Constant.session_Token.toString())
        queryObject.put("logout_token", Constant.USER_ID.toString())
        queryObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val body = queryObject.toString()
        CallBillPDFAPI(context!!, body)
    }

    // Requests the bill for printing and prints it when the response holds its html.
    fun CallBillPDFAPI(myContext: Context, body: String) {
        // The dialog opened here is hidden in printBill's Yes handler, in the HTTP-error branch
        // and in onFailure.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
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
                            // A false status, empty html or any parse error all end in the same
                            // unable-to-print popup.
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
        // Back can't cancel the dialog. Yes composes and sends the pre-print, showing the retry
        // button when that fails and hiding it when it succeeds; No only closes the dialog.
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
                // Success only means the job was sent; the printer's own result arrives later in
                // onPtrReceive.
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
        // Composes first; sending is skipped when composing fails, since the buffer was cleared.
        var result = true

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
        // result names the step in progress, so ShowMsg.showException can report which printer
        // call failed.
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

            // HTML rendering would lose raw line breaks and tabs, so they become <br> and "**"
            // before it, and "**" turns back into tabs after it. "A&#9;B&#10;C" comes out as A,
            // tab, B, new line, C; any literal "**" in the HTML also becomes a tab.
            printer_html_string = printer_html_string.replace("&#10;", "<br>").replace("&#9;", "**")



            var sample_text: String
            // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
            // Clears the half-built job so the next attempt starts from an empty buffer.
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, result, context)
            return false
        }

        return true
    }

    // Handles the sending of data to printer for pre-print.
    fun pre_printData(): Boolean {
        // Connects to the bill printer's address and sends the buffer. On a send error it clears
        // the buffer and disconnects, ignoring a failed disconnect.
        if (mPrinter == null) {
            return false
        }

        // A failed connection clears the composed job; connectPrinter has already shown the popup.
        if (!connectPrinter(true)) {
            mPrinter!!.clearCommandBuffer()
            return false
        }

        try {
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
        // The UI work is posted to the main thread. Disconnecting runs on a new thread because
        // disconnectPrinter may sleep between retries.
        activity!!.runOnUiThread {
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

        // Messages are appended in check order, so several faults at once give one combined text.
        if (status.online == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline)
        }

        // A lost connection also shows the kitchen retry button and disables the push button while
        // the message is being built.
        if (status.connection == Printer.FALSE) {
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

        // Auto-recover errors add an overheat text plus the part affected, or a wrong-paper text.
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
        // Held in a local: this runs on a thread of its own, and a retry's initializeObject may
        // replace mPrinter meanwhile, while this thread still has the old printer to disconnect.
        val printer = mPrinter ?: return

        // Retries every DISCONNECT_INTERVAL ms while the printer reports ERR_PROCESSING. Any other
        // error is shown on the main thread and ends the loop, and the buffer is cleared
        // afterwards either way.
        while (true) {
            try {
                printer.disconnect()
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

        printer.clearCommandBuffer()
    }

    fun initializeObject(): Boolean {
        // The saved printer name is parsed as an integer for the constructor's first argument. A
        // missing or non-numeric value, or an error from the constructor, shows the
        // check-connection popup and returns false, leaving mPrinter as it was.
        try {
            mPrinter = Printer(sessionManagerPrinter.printerName!!.toInt(), Printer.MODEL_ANK, context)
        } catch (e: Exception) {
            responsePopup(context!!, context!!.getString(R.string.check_printer_conn))
            return false
        }
        // Registering this fragment sends print results to onPtrReceive.
        mPrinter?.setReceiveEventListener(this)
        return true
    }

    fun pushtoKithenValues() {
        // Request body for the kitchen push of the current reservation.
        val postParam = JSONObject()
        postParam.put("res_id", Constant.reservationID.toString())
        postParam.put("session_token", Constant.session_Token)
        postParam.put("logout_token", Constant.USER_ID)
        postParam.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        pushToKitchenAPI(context!!, postParam.toString())
    }

    fun pushToKitchenAPI(myContext: Context, body: String) {
        // Success keeps kot_id for retries. With printing off it just hides the dialog; with
        // printing on, a merchant type other than the print type and a kitchen printer address
        // set, it fetches and prints the ticket. The push button is disabled after any successful
        // push.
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
                        if (!sessionManagerPrinter.getPrintStatus()!!) {
                            ProgressDialogFactory.hideProgressDialog()
                        } else if (!Constant.merchant_type.equals(Constant.merchant_print_Type)
                            && !sessionManagerPrinter.getKOTIpAddress()
                                .equals("")
                        ) {
                            CallBillKOTPDF(kot_ID)
                        }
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

    /**
     * Request body for the kitchen ticket HTML of one kot_id.
     */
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
        // Fetches the ticket HTML and prints it at once. The outcome is stored with
        // setKOTPrintStatus, and a failure shows btn_retry, which prints the same kot_ID again.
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
                            if (response.getString("html") != null && !response.getString("html").equals("")) {
                                kot_html_string = response.getString("html")
                                // Returns true once the job is sent; the printer's own result
                                // still arrives in onPtrReceive.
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
        // Sends only when composing succeeded; a failed compose leaves an empty buffer.
        return if (!createReceiptData()) {
            false
        } else printData()
    }

    fun createReceiptData(): Boolean {
        // method names the current step for the error message.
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

            // Rendering goes through txtHtml, a view, so this has to run on the main thread, where
            // Retrofit delivers these callbacks on Android.
            txtHtml.text = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtHtml.text = Html.fromHtml(sample_text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                txtHtml.text = Html.fromHtml(sample_text)
            }
            sample_text = txtHtml.text.toString().replace("**", "\t")
            Log.e("pushToKitch", sample_text)
            textData.append(sample_text)

            method = "addText"
            mPrinter!!.addText(textData.toString())
            mPrinter!!.addTextSize(2, 2)
            method = "addCut"
            mPrinter!!.addCut(Printer.CUT_FEED)
        } catch (e: java.lang.Exception) {
            // Clears the half-built job so a retry starts from an empty buffer.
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

        // Connects to the kitchen printer's address and sends. On a send error it clears the
        // buffer and disconnects, ignoring a failed disconnect.
        return if (!connectPrinter(false)) {
            mPrinter!!.clearCommandBuffer()
            false
        } else try {
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)
            true
        } catch (e: java.lang.Exception) {
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, "sendData", context)
            try {
                mPrinter!!.disconnect()
            } catch (ex: java.lang.Exception) {
            }
            false
        }
    }

    fun connectPrinter(isPrePrint: Boolean): Boolean {
        // isPrePrint picks the bill printer's address, otherwise the kitchen printer's address,
        // from SessionManagerPrinter. A connect error shows the check-connection popup and returns
        // false.
        if (mPrinter == null) {
            return false
        }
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

}
