package telvenex.com.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.ReceiveListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.adapters.PaymentAdapter
import telvenex.com.adapters.TaxComponentAdapter
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.PromocodeAppliedData
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter

/**
 * Serves as its own callback for the date and time pickers, for view clicks, and for Epson ePOS2
 * printer results, so one instance handles all of these events.
 */
class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener  {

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
    private var year = 0
    private var month = 0
    private var day = 0
    private var db_day = 0
    private var db_month = 0
    private var db_year = 0

    internal var CalendarHour: Int = 0
    internal var CalendarMinute: Int = 0

    var preferences: String = ""
    var order_date_time = ""
    var Coupon_desc = ""
    var coupon_cal_type = ""
    var coupon_disc = ""
    var coupon_no = ""
    var adapter: PaymentAdapter? = null
    var adapterTaxComponent: TaxComponentAdapter? = null
    var final_calculated_amount = 0.0

    /**
     * Stays null until a printer is assigned, so callers must null-check it.
     */
    var mPrinter: Printer? = null

    lateinit var txtHtml: TextView
    lateinit var btn_retry: Button
    lateinit var btn_retry_pre_print: Button
    var isOrderAccepted = false
    var kot_html_string = ""
    var printer_html_string = ""

    var DISCONNECT_INTERVAL: Int = 500

    var CallStatus = 0

    /**
     * These live on the companion, so all instances share one cart and total, and it outlasts the
     * fragment's view. A change made anywhere is seen everywhere.
     */
    companion object {
        var cartItems = ArrayList<CartItem>()
        var totalPrice = ""

    }

    var promocodeAppliedData: PromocodeAppliedData? = null
    var is_cart_empty = false
    var special_instructions = ""
    var max_redeem_amt: Double = 0.toDouble()
    var tot_rewards_amt = ""
    var redeem_percentage = ""

    var promo_code = ""

    var BIll_TOTAL = ""

    /**
     * Nullable although it starts false, so readers must handle null.
     */
    var reward_status: Boolean? = false

    var kot_ID = 0

    var is_from_takeout = false

    var is_tip_enabled = false

}
