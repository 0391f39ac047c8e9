package telvenex.com.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.CartItem
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant

class PaymentFragment : Fragment(), TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener,
    ReceiveListener {
    private var rootView: View? = null
    lateinit var timePicker_bt: Button
    lateinit var btn_datePicker: Button
    lateinit var btn_push_to_kitchen: Button
    lateinit var ll_userData_view: LinearLayout
    lateinit var txt_Address: TextView
    lateinit var edt_address:EditText
    lateinit var edt_instructions:EditText
    lateinit var ll_order_type: LinearLayout
    lateinit var txt_order_type: TextView
    lateinit var sessionManager: SessionManager
    lateinit var sessionManagerPrinter: SessionManagerPrinter
    lateinit var txtHtml: TextView
    var special_instructions: String=""
    var order_date_time: String=""
    var CallStatus: Int = 0
    lateinit var btn_HomePage: Button
    lateinit var btn_prePrintPDF:Button
    lateinit var btn_retry_pre_print:Button
    lateinit var btn_retry:Button
    lateinit var tv_rewardamount_label:TextView
    var is_from_takeout: Boolean= false
    var is_cart_empty: Boolean= false
    var isOrderAccepted: Boolean= false
    var tot_rewards_amt : String = ""
    var redeem_percentage : String = ""
    var max_redeem_amt : Double =0.0
    var promo_code : String = ""

    /**
     * Shared across every instance for the life of the process, so the values outlive this
     * fragment's view.
     */
    companion object {
        var cartItems: ArrayList<CartItem> = ArrayList()
        var totalPrice: String = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frg_payment, container, false)

        // Pan instead of resize, so the soft keyboard shifts the window rather than shrinking the
        // layout under it.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        (activity as MainActivity).EnableDisableBackButton(true)
        MainActivity.headerTitle_.text = FoodOrderFragment.resName+" - Payment"
        (activity as MainActivity).manageBotttomView(false)
        sessionManager = SessionManager(context!!)
        sessionManagerPrinter = SessionManagerPrinter(activity!!)
        val mbundle = arguments

        // Missing keys fall back to defaults: 0 for callingStatus, false for fromTakeOut and 0.0
        // for max_redeem_amt. String fields are only overwritten when present, so otherwise they
        // stay "".
        if (mbundle != null) {
            val callfrom_status = mbundle!!.getInt("callingStatus")
            CallStatus = mbundle!!.getInt("callingStatus")
            val callfrom_status_fromPickUp = mbundle!!.getBoolean("fromTakeOut")
            is_from_takeout = mbundle!!.getBoolean("fromTakeOut")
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
        // The raw input type lets the keyboard show a Done key instead of a newline key, without
        // changing how the field itself lays out text.
        edt_instructions.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_instructions.setRawInputType(InputType.TYPE_CLASS_TEXT)

        btn_retry.setOnClickListener(this)

        // Kitchen push, customer data, home button and order type only appear for takeout.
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

        // Pickup hides the address entirely. Delivery shows it and labels the order type.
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

        val isPrintStatus = sessionManagerPrinter!!.getPrintStatus()

        // The pre-print button needs printing turned on and a merchant type other than
        // merchant_print_Type. The !! throws if getPrintStatus returns null.
        if (isPrintStatus!!){
            if(Constant.merchant_type.equals(Constant.merchant_print_Type))
                btn_prePrintPDF.visibility = View.GONE
            else
                btn_prePrintPDF.visibility = View.VISIBLE
        } else{
            btn_prePrintPDF.visibility = View.GONE
        }

        // Order matters: OngoingFragment's shared object is finalized before this fragment
        // initializes its own. The pre-print retry button repeats the same pair before printing
        // again.
        OngoingFragment.finalizeObject()
        initializeObject()

        setUserDataValue()


        // The accepted call is skipped once isOrderAccepted is true. The kitchen push runs on
        // every tap either way.
        btn_push_to_kitchen.setOnClickListener{
            if(sessionManager.isFromPickUp){
                if(!isOrderAccepted)
                  callOrderAcceptedApi()

                pushtoKithenValues()
            }else{
                // Only delivery orders need an address. The check compares against "" only, so an
                // address of just spaces passes.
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

        btn_retry_pre_print.setOnClickListener{
            OngoingFragment.finalizeObject()
            initializeObject()
            CallBillPDF()
        }


        // Only callingStatus 1 shows the manual billing form. Any other value, including a missing
        // key, goes to GenerateBill.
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

            // The last two arguments are always empty in the manual billing path.
            RewardsView(tot_rewards_amt, redeem_percentage, max_redeem_amt, promo_code, "", "")
        }
        else{
            GenerateBill()
        }

        rootView!!.findViewById<CheckBox>(R.id.chbox_tip_manual).setOnCheckedChangeListener { compoundButton, enabled ->

            rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).apply {
               isEnabled = enabled

                if (enabled){
                    set_tip_enabled(true)
                }
                else
                {
                    // Unchecking clears the manual tip, so Continue then reads an empty tip
                    // amount.
                    rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).text.clear()
                    set_tip_enabled(false)
                }
            }
        }

        rootView!!.findViewById<EditText>(R.id.edt_bill_amount).addDecimalLimiter()
        rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).addDecimalLimiter()

        rootView!!.findViewById<Button>(R.id.btnContinue).setOnClickListener { v ->

            val str_bill_total = rootView!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text.toString()
            // Strips the currency symbol so only the number is passed on. If KEY_Currency were
            // "$", " $12.50 " would become "12.50". Throws if KEY_Currency is null.
            val billamountGenetateBill = str_bill_total.trim().replace(Constant.KEY_Currency!!, "")
            val str_bill_number = rootView!!.findViewById<EditText>(R.id.edt_bill_number).text.toString()
            val billnumber = str_bill_number.trim()
            val str_bill_tip_amt = rootView!!.findViewById<EditText>(R.id.edt_tip_amount_manually).text.toString()
            val tipAmount  = str_bill_tip_amt.trim()

            // The server date plus the picker time with all spaces removed, so "10:30 AM" is sent
            // as "10:30AM" after the reformatted date and one space.
            val date = BaseActivity.changeDateFormatforServer(btn_datePicker.text.toString())+" "+timePicker_bt.text.toString().replace(" ","")

            // These globals are written on every Continue tap, before validation, so they hold the
            // latest input even when the address check below fails.
            Constant.special_Instructions = edt_instructions.text.toString()
            Constant.orderDateTime = date
            Constant.deliveryAddress = edt_address.text.toString()

            // Address is required only for takeout delivery orders. Pickup orders and non-takeout
            // orders go straight to the final bill.
            if(is_from_takeout()){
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


        edt_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Any non-empty text removes the blank-address error set by the checks above.
            override fun afterTextChanged(p0: Editable?) {
                var address = edt_address.text.toString()
                if(address.length>0)
                   edt_address.setError(null)
            }

        })


        return rootView

    }

}
