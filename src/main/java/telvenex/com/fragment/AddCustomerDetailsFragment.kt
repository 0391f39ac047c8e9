/*
 * Collects a customer's name and phone number for a new pickup or delivery order and submits it to
 * the server. The order type is fixed when the view is built from the "isFromPickUp" argument, and
 * Submit sends either create_pickup or create_delivery. On success the reservation id and customer
 * details go into the shared Constant fields, and FoodOrderFragment replaces this screen. The date
 * and time pickers report back through the listener methods this class implements, and
 * DatepickerStatus decides which button a picked date is written to. The VIP flag arrives through
 * the ICheckBoxListener callback.
 */
package telvenex.com.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.interfaces.ICheckBoxListener
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.utils.Constant

import java.text.SimpleDateFormat
import java.util.Calendar

import org.jetbrains.anko.enabled
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The class is its own click, date, time and checkbox listener, so every dialog and button calls
 * back into the methods below.
 */
class AddCustomerDetailsFragment : Fragment(), View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
    ICheckBoxListener {
    lateinit var txt_date: TextView
    lateinit var txt_time: TextView
    lateinit var txt_Address: TextView
    lateinit var edt_cust_name: EditText
    lateinit var edt_cust_number: EditText
    lateinit var edt_address: EditText
    lateinit var btn_datePicker: Button
    lateinit var timePicker_bt: Button
    lateinit var ll_vip_view: LinearLayout
    lateinit var VIPcheckBox: CheckBox
    lateinit var proceed: Button
    lateinit var cancel: Button
    lateinit var radioGroup: RadioGroup
    lateinit var rd_pickUp: RadioButton
    lateinit var rd_Delivery: RadioButton
    lateinit var sessionManager: SessionManager
    var rootView: View? = null
    lateinit var mContext: Context
    lateinit var preferences: SharedPreferences
    /**
     * Holds the last date picked or offered, with a zero-based month as Calendar uses.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    internal var CalendarHour: Int = 0
    internal var CalendarMinute: Int = 0
    /**
     * Holds the flag string passed to onVIP, starting at "0".
     */
    var is_vip = "0"
    /**
     * Set before a date dialog opens, so that onDateSet knows which button the result belongs to.
     */
    internal var DatepickerStatus = ""
    /**
     * Filled only when a date is picked while DatepickerStatus is "DOBbutton".
     */
    private var db_day: Int = 0
    private var db_month: Int = 0
    private var db_year: Int = 0
    internal var datePickerDialog: DatePickerDialog? = null
    internal var timePickerDialog: TimePickerDialog? = null
    /**
     * Read from the arguments in onCreateView; it decides which radio button is checked and locked
     * in init.
     */
    var is_from_pickup = false


    /**
     * The argument has to be read before init runs, because init uses is_from_pickup to set the
     * radio buttons. If the bundle or key is missing, the flag stays false and the screen opens as
     * a delivery order.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_add_customer_details, container, false)
        mContext = activity!!
        val mbundle = arguments
        if (mbundle != null) {
            is_from_pickup = mbundle.getBoolean("isFromPickUp")
        }
        init(rootView!!)
        return rootView
    }

    /**
     * Casts mContext to MainActivity to set up the header, footer, search and bottom view, so the
     * host activity must be a MainActivity. It then binds the views, attaches the click listeners
     * and prefills the fields.
     */
    fun init(view: View) {
        (mContext as MainActivity).EnableDisableBackButton(true)
        MainActivity.headerTitle_.text = "Add Customer Details"
        MainActivity.footer_.visibility = View.GONE
        (mContext as MainActivity).HideShowToolbarSearch(false, "")
        (mContext as MainActivity).manageBotttomView(true)
        sessionManager = SessionManager(context!!)
        ll_vip_view = view.findViewById(R.id.ll_vip_view)
        txt_date = view.findViewById(R.id.txt_date)
        txt_time = view.findViewById(R.id.txt_time)
        txt_Address = view.findViewById(R.id.txt_Address)
        edt_cust_name = view.findViewById(R.id.edt_cust_name)
        edt_cust_number = view.findViewById(R.id.edt_cust_number)
        btn_datePicker = view.findViewById(R.id.btn_datePicker)
        timePicker_bt = view.findViewById(R.id.timePicker_bt)
        edt_address = view.findViewById(R.id.edt_address)
        proceed = view.findViewById(R.id.proceed)
        cancel = view.findViewById(R.id.cancel)
        VIPcheckBox = view.findViewById(R.id.VIPcheckBox)
        rd_pickUp = view.findViewById(R.id.rd_pickUp)
        rd_Delivery = view.findViewById(R.id.rd_Delivery)
        radioGroup = view.findViewById(R.id.radioGroup)
        edt_cust_name.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        proceed.text = "Submit"
        btn_datePicker.setOnClickListener(this)
        timePicker_bt.setOnClickListener(this)
        proceed.setOnClickListener(this)
        cancel.setOnClickListener(this)
        // Only the radio button that matches the incoming type stays enabled, so the user cannot
        // switch between pickup and delivery on this screen.
        if (is_from_pickup) {
            rd_pickUp.isChecked = true
            rd_Delivery.isChecked = false
            rd_Delivery.enabled = false
        } else {
            rd_pickUp.isChecked = false
            rd_Delivery.isChecked = true
            rd_pickUp.enabled = false
        }
        // Visibility comes from the global tab flags, separately from which button is checked, so
        // a checked button can still be hidden.
        if (Constant.pickUpTabVisible) {
            rd_pickUp.visibility = View.VISIBLE
        } else {
            rd_pickUp.visibility = View.GONE
        }
        if (Constant.deliveryTabVisible) {
            rd_Delivery.visibility = View.VISIBLE
        } else {
            rd_Delivery.visibility = View.GONE
        }
        setCustomerName()
        radioGroup.setOnCheckedChangeListener { radioGroup, i ->
        }
    }

    /**
     * Pickup shows only the name and number fields, while delivery also shows the address, date,
     * time and VIP views.
     */
    fun manageSelectedOrderType() {
        if (rd_pickUp.isChecked) {
            edt_cust_number.visibility = View.VISIBLE
            edt_cust_name.visibility = View.VISIBLE
            edt_address.visibility = View.GONE
            btn_datePicker.visibility = View.GONE
            timePicker_bt.visibility = View.GONE
            txt_Address.visibility = View.GONE
            txt_date.visibility = View.GONE
            txt_time.visibility = View.GONE
            ll_vip_view.visibility = View.GONE
        } else {
            edt_cust_number.visibility = View.VISIBLE
            edt_cust_name.visibility = View.VISIBLE
            edt_address.visibility = View.VISIBLE
            btn_datePicker.visibility = View.VISIBLE
            timePicker_bt.visibility = View.VISIBLE
            txt_Address.visibility = View.VISIBLE
            txt_date.visibility = View.VISIBLE
            txt_time.visibility = View.VISIBLE
            ll_vip_view.visibility = View.VISIBLE
        }
    }

    /**
     * Passes the phone field, the name field, the birthday button and this fragment (as the
     * ICheckBoxListener) to BaseActivity.phoneAuthentication. It then prefills the date and time
     * buttons from MainActivity's global clock values.
     */
    fun setCustomerName() {
        BaseActivity.phoneAuthentication(activity!!, "", edt_cust_number, edt_cust_name, rootView!!.findViewById(R.id.birthday_bt), this)

        btn_datePicker.text = MainActivity.TmeZone_date_dd_MMM_yyyy
        val hour = MainActivity.G_Hours
        val minute = MainActivity.G_Min
        // The parts are not zero-padded here; for example, hour 9 and minute 5 give "9:5:00"
        // before changeTimeFormat reformats it.
        val currentTime = "$hour:$minute:00"
        val pickTime = BaseActivity.changeTimeFormat(currentTime)
        timePicker_bt.text = pickTime
    }

    /**
     * Uses v!!, so a null view throws. Each case is matched by view id.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.proceed -> {
                if (checkValidation()) {
                    // The pickup choice is saved in the session before the request, and both
                    // branches then call the same method, which picks the endpoint itself.
                    if (rd_pickUp.isChecked) {
                        sessionManager.isFromPickUp = true
                        createOrderApi()
                    } else {
                        sessionManager.isFromPickUp = false
                        createOrderApi()
                    }
                }
            }
            // Clears both fields, then pops the back stack to return to the previous screen.
            R.id.cancel -> {
                edt_cust_name.setText("")
                edt_cust_number.setText("")
                activity!!.supportFragmentManager.popBackStack()
            }
            R.id.btn_datePicker -> {
                // Marks the request as coming from the order date button, so onDateSet writes the
                // result there.
                DatepickerStatus = "btnChangeDate"
                year = MainActivity.G_Year
                month = MainActivity.G_Month
                day = MainActivity.G_Date
                // The dialog opens on MainActivity's global date, not the device's Calendar date.
                datePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
                datePickerDialog!!.version = DatePickerDialog.Version.VERSION_1
                datePickerDialog!!.setThemeDark(false)
                datePickerDialog!!.showYearPickerFirst(false)
                datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")

                // The minimum selectable date is built from that same global date.
                val c: Calendar = Calendar.getInstance()
                c.set(MainActivity.G_Year, MainActivity.G_Month, MainActivity.G_Date)
                c.add(MainActivity.G_Date, 0)
                datePickerDialog!!.minDate = c
            }
            R.id.timePicker_bt -> {
                try {
                    CalendarHour = MainActivity.G_Hours
                    CalendarMinute = MainActivity.G_Min
                    // The final false asks for a 12-hour dialog, which matches the AM/PM text
                    // written by onTimeSet.
                    timePickerDialog = TimePickerDialog.newInstance(this, CalendarHour, CalendarMinute, false)
                    timePickerDialog!!.setThemeDark(false)
                    timePickerDialog!!.setAccentColor(Color.parseColor("#d4a520"))
                    timePickerDialog!!.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                    })
                    timePickerDialog!!.show(requireFragmentManager(), "Material Design TimePicker Dialog")
                    // The date on the button is converted with DateChangeForSending so that it can
                    // be compared with MainActivity.TIME_ZONE_DATE.
                    val DateSend = BaseActivity.DateChangeForSending(btn_datePicker.text.toString())
                    val time_ZONE_DATE = MainActivity.TIME_ZONE_DATE
                    // on the current date, earlier times than now cannot be picked
                    if (time_ZONE_DATE == DateSend) {
                        val c: Calendar = Calendar.getInstance()
                        c.set(MainActivity.G_Year, MainActivity.G_Month, MainActivity.G_Date)
                        timePickerDialog!!.setMinTime(MainActivity.G_Hours, MainActivity.G_Min, 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The name is checked before the number, so at most one toast is shown. Only an exactly empty
     * string fails; text made only of spaces passes.
     */
    private fun checkValidation(): Boolean {
        if (edt_cust_name.text.toString().equals("")) {
            CustomToastMessage().toastMessage(activity!!,"Please enter Customer Name")
            return false
        }
        else if (edt_cust_number.text.toString().equals("")) {
            CustomToastMessage().toastMessage(activity!!,"Please enter Customer Phone Number")
            return false
        }

        return true
    }

    /**
     * Stores the picked date and formats it with DateFormat_dd_MMM_yyyy. It then writes the text
     * to the order date button or the birthday button, depending on DatepickerStatus. Any other
     * status value leaves both buttons unchanged.
     */
    override fun onDateSet(view: DatePickerDialog?, yearr: Int, monthOfYear: Int, dayOfMonth: Int) {
        year = yearr
        month = monthOfYear
        day = dayOfMonth
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        val BookDate = SimpleDateFormat(BaseActivity.DateFormat_dd_MMM_yyyy)
        val revertDate = SimpleDateFormat(BaseActivity.DateFormat_dd_MMMM)
        val bookstrDate = BookDate.format(calendar.time)
        val strDate = BookDate.format(calendar.time)

        if (DatepickerStatus == "btnChangeDate") {
            btn_datePicker.text = bookstrDate
        } else if (DatepickerStatus == "DOBbutton") {
            db_year = year
            db_month = month
            db_day = day
            val birthday_bt = rootView!!.findViewById<Button>(R.id.birthday_bt)
            birthday_bt.text = strDate

        }
    }

    /**
     * Turns the 24-hour result into 12-hour text, with the minute padded to two digits and the
     * hour left unpadded. For example, 0:05 gives "0:05 AM", 12:30 gives "12:30 PM" and 17:05
     * gives "5:05 PM".
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {

        var min: String
        val pickTime: String
        if (hourOfDay in 0..11) {
            min = String.format("%02d", minute)
            pickTime = "$hourOfDay:$min AM"
        } else if (hourOfDay == 12) {
            min = String.format("%02d", minute)
            pickTime = "$hourOfDay:$min" + " PM"
        } else {
            val hours = hourOfDay - 12
            min = String.format("%02d", minute)
            pickTime = "$hours:$min PM"
        }

        // Finds the same button as timePicker_bt again by its id on rootView.
        val timePickerButton = rootView!!.findViewById<Button>(R.id.timePicker_bt)
        timePickerButton.text = pickTime

    }

    /**
     * Called through ICheckBoxListener; stores the string exactly as it is passed in.
     */
    override fun onVIP(is_vip: String) {
        this.is_vip = is_vip
    }

    /**
     * Replaces the frame_container content with whatever BaseActivity.fragment holds, so callers
     * must set that field first. When backtrack is true the transaction joins the back stack, and
     * Back then returns here.
     */
    fun fragmentCalling(backtrack: Boolean) {
        val transaction = (mContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        if (backtrack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    /**
     * Sends the business, session and user identifiers from Constant together with the typed name
     * and phone number as a JSON string. The progress dialog is shown before the call is queued,
     * and the response branches hide it.
     */
    private fun createOrderApi() {
        val user_name = edt_cust_name.text.toString()
        val user_number = edt_cust_number.text.toString()
        val jsonObj = JSONObject()
        jsonObj.put("business_id", Constant.BUSINESS_ID)
        jsonObj.put("session_token", Constant.session_Token)
        jsonObj.put("logout_token", Constant.USER_ID)
        jsonObj.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        jsonObj.put("name", user_name)
        jsonObj.put("phone_no", user_number)

        ProgressDialogFactory.showPleaseWaitProgressDialog(mContext)
        val call: Call<JsonObject>
        // The endpoint follows the radio button that is checked at send time.
        if (rd_pickUp.isChecked) {
            call = ServiceBaseAPI.url.create_pickup(jsonObj.toString(), BaseActivity.content_Json)
        } else {
            call = ServiceBaseAPI.url.create_delivery(jsonObj.toString(), BaseActivity.content_Json)
        }

        Log.d("____URL ::", "" + call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            // The body is converted to a JSON string with Gson and parsed again as an org.json
            // object. Its "status" boolean then decides between success and an error popup.
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " ${jsonObject}")
                    if (jsonObject.getBoolean("status")) {
                        ProgressDialogFactory.hideProgressDialog()
                        try {
                            ProgressDialogFactory.hideProgressDialog()
                            // On success the server's "res_id" becomes the current reservation id
                            // used by the order screens.
                            val res_id = jsonObject.getString("res_id")
                            Constant.reservationID =res_id
                            // The field texts are copied into Constant before they are cleared
                            // further down. Reversing that order would store empty strings.
                            Constant.customerName = edt_cust_name.text.toString()
                            Constant.customerNumber = edt_cust_number.text.toString()
                            FoodOrderFragment.resName = edt_cust_name.text.toString().capitalize()
                            Constant.IS_ORDER_ACCEPTED = false
                            // Resets the time, date, special instructions and delivery address so
                            // that nothing carries over from an earlier order.
                            Constant.only_time = ""
                            Constant.only_date = ""
                            Constant.special_Instructions = ""
                            Constant.deliveryAddress = ""
                            if (rd_pickUp.isChecked)
                                Constant.IS_FROM_PICKUP=true
                            else
                                Constant.IS_FROM_PICKUP=false
                            // Refreshes the reservation, ongoing and take-out counters shown by
                            // MainActivity.
                            MainActivity.reservationsCount(mContext,
                                MainActivity.reservationCountTv, MainActivity.ongoingCountTv,
                                MainActivity.takeOutCount_, "")
                            edt_cust_name.setText("")
                            edt_cust_number.setText("")
                            // Marks the next screen as opened from take-out. The fragment and its
                            // arguments must be set before fragmentCalling reads
                            // BaseActivity.fragment.
                            val mBundle = Bundle()
                            mBundle.putBoolean("fromTakeOut", true)
                            BaseActivity.fragment = FoodOrderFragment()
                            BaseActivity.fragment!!.arguments = mBundle
                            fragmentCalling(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A false status shows the server's "error" text in a popup.
                        BaseActivity.responsePopup(mContext, jsonObject.getString("error"))
                        ProgressDialogFactory.hideProgressDialog()
                    }
                } else {
                    // A response that is not successful shows the ConnectionProblem toast instead
                    // of reading the body.
                    CustomToastMessage().toastMessage(mContext, mContext.getString(R.string.ConnectionProblem))
                    ProgressDialogFactory.hideProgressDialog()
                }
            }

            // Network or conversion failures go to BaseActivity.onFailureFunction along with the
            // throwable's text.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })
    }
}
