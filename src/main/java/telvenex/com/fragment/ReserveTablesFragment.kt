/*
 * Lets staff book a table: the form collects a name, phone, guest count, booking date and time and
 * an optional birthday, then sends them as one JSON body and resets itself on success.
 * onCreateView wires the buttons to onClick and fills the date and time from MainActivity's shared
 * clock values through setCurrentDateAndTime. The booking-date and birthday buttons share one date
 * callback, so DatepickerStatus is set before each dialog opens and tells onDateSet which button
 * gets the result. A booking passes a permission check and field checks in onClick. addReservation
 * then sends the request, and on success responsePopup shows the server message and goes back.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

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
import telvenex.com.utils.Constant

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the click, time, date and ICheckBoxListener callbacks itself, so the same instance is
 * handed to every picker and to BaseActivity.phoneAuthentication.
 */
class ReserveTablesFragment : Fragment(), View.OnClickListener,
        TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, ICheckBoxListener {
    /**
     * Inflated layout; every handler, including the network callback, looks views up through it
     * with !!.
     */
    var rootView: View? = null
    /**
     * CalendarHour and CalendarMinute hold the time the picker opens at, copied from MainActivity
     * each time it opens.
     */
    internal var CalendarHour: Int = 0
    internal var timePickerDialog: TimePickerDialog? = null
    internal var CalendarMinute: Int = 0
    /**
     * Holds either "btnChangeDate" or "DOBbutton", set just before a date dialog opens; onDateSet
     * ignores any other value.
     */
    internal var DatepickerStatus = ""
    internal var datePickerDialog: DatePickerDialog? = null
    var is_vip = "0"
    /**
     * Last date delivered by onDateSet from either dialog, with the month zero-based.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    /**
     * Picked birthday; a zero year or day means none has been picked yet, so the birthday dialog
     * opens at today.
     */
    private var db_year: Int = 0
    private var db_month: Int = 0
    private var db_day: Int = 0
    /**
     * Also changes shared MainActivity chrome: it turns the back button on, hides the toolbar
     * search, sets the header title and hides the footer.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frg_reserve_table, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(true)
        (activity!! as MainActivity).HideShowToolbarSearch(false, "")
        MainActivity.headerTitle_.text = activity!!.resources.getString(R.string.ReserveTableString)
        MainActivity.footer_.visibility = View.GONE
        rootView!!.findViewById<View>(R.id.datePicker_bt).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.timePicker_bt).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.birthday_bt).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.cancel).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.proceed).setOnClickListener(this)
        // Runs after the listeners are set and before returning, because it fills the date and
        // time buttons that proceed later reads back as text.
        setCurrentDateAndTime()


        // The layout's labels are overridden here, so the proceed and cancel buttons read Book and
        // Clear.
        val proceed_btn = rootView!!.findViewById<Button>(R.id.proceed)
        proceed_btn.text = "Book"

        val cancel_btn = rootView!!.findViewById<Button>(R.id.cancel)
        cancel_btn.text = "Clear"

        return rootView
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            // Clear empties the three text fields and restores today's date and the current time;
            // the birthday text and the db_ fields are kept.
            R.id.cancel -> {
                rootView!!.findViewById<EditText>(R.id.fullName).setText("")
                rootView!!.findViewById<EditText>(R.id.phoneNumber).setText("")
                rootView!!.findViewById<EditText>(R.id.NumberpickerEdittext).setText("")

                setCurrentDateAndTime()
            }

            R.id.proceed -> {
                // A role_ADD of 0 stops the booking before any field is read.
                if (Constant.role_ADD == 0) {
                    val message = CustomToastMessage()
                    message.toastMessage(activity!!, activity!!.getString(R.string.access_permission))
                    return
                }

                // trim with it <= ' ' strips spaces and control characters at both ends.
                val phoneNumber_ = rootView!!.findViewById<EditText>(R.id.phoneNumber).text.toString().trim { it <= ' ' }
                val customerName_ = rootView!!.findViewById<EditText>(R.id.fullName).text.toString().trim { it <= ' ' }
                val numberPickEdittext_ = rootView!!.findViewById<EditText>(R.id.NumberpickerEdittext).text.toString().trim { it <= ' ' }
                // The booking date and birthday are read back from the button labels. The date is
                // converted by BaseActivity.DateChangeForSending, while the birthday is sent as
                // shown.
                val pickDate = rootView!!.findViewById<Button>(R.id.datePicker_bt).text.toString().trim { it <= ' ' }
                val birthdayDate = rootView!!.findViewById<Button>(R.id.birthday_bt).text.toString().trim { it <= ' ' }

                var pickDate_ = ""
                var birthdayDate_ = ""
                if (pickDate.isNotEmpty()) {
                    pickDate_ = BaseActivity.DateChangeForSending(pickDate)!!
                }
                if (birthdayDate.isNotEmpty()) {
                    birthdayDate_ = birthdayDate
                }

                val timePicker = rootView!!.findViewById<Button>(R.id.timePicker_bt).text.toString().trim()


                // Either field is enough: with an empty phone and a filled name the joined string
                // is non-empty and the check passes.
                val crossChecking = phoneNumber_ + customerName_
                if (crossChecking.isEmpty()) {
                    CustomToastMessage().toastMessage(activity!!, "Please Enter Phone Number or Customer Name")
                    return
                }



                // Only emptiness is checked here; the guest count is sent as the entered text.
                if (numberPickEdittext_.isEmpty()) {
                    CustomToastMessage().toastMessage(activity!!, "Please Enter Number Guests")
                    return
                }



                // only a 10-digit phone number is sent
                var phoneAllowed = ""
                // Only the length is tested. A phone of 9 or 11 characters becomes an empty
                // string, and if a name was given the booking still goes ahead without a phone.
                if (phoneNumber_.length == 10) {
                    phoneAllowed = phoneNumber_
                }

                addReservation(activity!!, phoneAllowed, customerName_, numberPickEdittext_, pickDate_, timePicker, birthdayDate_)
            }

            R.id.birthday_bt -> {
                DatepickerStatus = "DOBbutton"

                // Defaults to today from MainActivity's shared values.
                var year_ = MainActivity.G_Year
                var month_ = MainActivity.G_Month
                var day_ = MainActivity.G_Date

                // reopen at the previously picked birthday
                if (db_year != 0 && db_day != 0) {
                    // db_month is not tested because a January pick stores 0.
                    year_ = db_year
                    month_ = db_month
                    day_ = db_day
                }

                datePickerDialog = DatePickerDialog.newInstance(this, year_, month_, day_)
                datePickerDialog!!.version = DatePickerDialog.Version.VERSION_1
                datePickerDialog!!.setThemeDark(false)
                datePickerDialog!!.showYearPickerFirst(false)
                // The range runs 50 years back from the opening year: an opening year Y allows
                // Y-50 through Y. After a past birthday is picked, the upper bound moves to that
                // year.
                datePickerDialog!!.setYearRange(year_ - 50, year_)

                datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")


                //current date
                val mCalendar = Calendar.getInstance()
                mCalendar.add(MainActivity.G_Date, 0)
            }

            R.id.datePicker_bt -> {
                DatepickerStatus = "btnChangeDate"
                // Copies today into the year, month and day fields each time, so the dialog always
                // opens at today rather than at an earlier pick.
                year = MainActivity.G_Year
                month = MainActivity.G_Month
                day = MainActivity.G_Date

                datePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
                datePickerDialog!!.version = DatePickerDialog.Version.VERSION_1
                datePickerDialog!!.setThemeDark(false)
                datePickerDialog!!.showYearPickerFirst(false)

                datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")
                //current date
                val mCalendar = Calendar.getInstance()
                mCalendar.set(MainActivity.G_Year, MainActivity.G_Month, MainActivity.G_Date)
                mCalendar.add(MainActivity.G_Date, 0)

                // Days before MainActivity's current date are disabled.
                datePickerDialog!!.setMinDate(mCalendar)
            }
            R.id.timePicker_bt -> {
                CalendarHour = MainActivity.G_Hours
                CalendarMinute = MainActivity.G_Min

                // false selects 12-hour mode, matching the AM/PM text that onTimeSet writes.
                timePickerDialog = TimePickerDialog.newInstance(this, CalendarHour, CalendarMinute, false)
                timePickerDialog!!.setThemeDark(false)
                timePickerDialog!!.accentColor = Color.parseColor("#d4a520")
                timePickerDialog!!.setOnCancelListener { }
                timePickerDialog!!.show(requireFragmentManager(), "Material Design TimePicker Dialog")

                // no earlier time than now when booking for today
                val timeDate = MainActivity.TIME_ZONE_DATE
                // The booking button text is converted to the sending format so it can be compared
                // with MainActivity.TIME_ZONE_DATE. Only on a match, meaning a booking for today,
                // is the earliest selectable time set to now.
                val currentDate = BaseActivity.DateChangeForSending(rootView!!.findViewById<Button>(R.id.datePicker_bt).text.toString())
                if (timeDate == currentDate) {
                    val mCalendar = Calendar.getInstance()
                    mCalendar.set(MainActivity.G_Year, MainActivity.G_Month, MainActivity.G_Date)

                    timePickerDialog!!.setMinTime(MainActivity.G_Hours, MainActivity.G_Min, 0)
                }
            }
        }
    }

    /**
     * Resets the booking date and time to MainActivity's current values and hands the phone, name
     * and birthday views, plus this fragment, to BaseActivity.phoneAuthentication. It is called on
     * create, on Clear and after a successful booking.
     */
    private fun setCurrentDateAndTime() {

        BaseActivity.phoneAuthentication(rootView!!.context, "", rootView!!.findViewById(R.id.phoneNumber), rootView!!.findViewById<View>(R.id.fullName) as EditText, rootView!!.findViewById<Button>(R.id.birthday_bt), this)


        //date
        rootView!!.findViewById<Button>(R.id.datePicker_bt).text = MainActivity.TmeZone_date_dd_MMM_yyyy

        //time
        val time_ = MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min + ":" + "00"
        // Minutes are not padded: hour 14 and minute 5 build "14:5:00" before
        // BaseActivity.changeTimeFormat converts it for the button.
        val localTime = BaseActivity.changeTimeFormat(time_)
        rootView!!.findViewById<Button>(R.id.timePicker_bt).text = localTime

    }


    /**
     * Shared by both date dialogs. The year, month and day fields are overwritten even for a
     * birthday pick.
     */
    override fun onDateSet(view: DatePickerDialog?, yearr: Int, monthOfYear: Int, dayOfMonth: Int) {

        year = yearr
        month = monthOfYear
        day = dayOfMonth

        val calendar = Calendar.getInstance()
        // The month is zero-based as the picker delivers it, which matches Calendar.set.
        calendar.set(year, month, day)

        val BookDate = SimpleDateFormat(BaseActivity.DateFormat_dd_MMM_yyyy)
        val bdate = SimpleDateFormat(BaseActivity.DateFormat_dd_MMMM)


        val bookstrDate = BookDate.format(calendar.time)

        // The birthday uses the same BaseActivity.DateFormat_dd_MMM_yyyy pattern as the booking
        // date.
        val strDate = BookDate.format(calendar.time)


        if (DatepickerStatus == "btnChangeDate") {
            rootView!!.findViewById<Button>(R.id.datePicker_bt).text = bookstrDate
        } else if (DatepickerStatus == "DOBbutton") {
            // Stored so the next birthday dialog reopens on this date.
            db_year = year
            db_month = month
            db_day = day
            rootView!!.findViewById<Button>(R.id.birthday_bt).text = strDate
        }
    }

    /**
     * Writes 12-hour text, which is later sent unchanged as in_time. For example, 9:05 gives "9:05
     * AM", 12:30 gives "12:30 PM" and 15:07 gives "3:07 PM"; the hour is not padded and the minute
     * always is.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {


        val final_minute = String.format("%02d", minute)

        var formatedTime: String? = null
        if (hourOfDay >= 0 && hourOfDay < 12) {
            formatedTime = "$hourOfDay:$final_minute AM"
        } else if (hourOfDay == 12) {
            formatedTime = "$hourOfDay:$final_minute PM"
        } else {
            var sHour = hourOfDay - 12
            formatedTime = "$sHour:$final_minute PM"
        }
        rootView!!.findViewById<Button>(R.id.timePicker_bt).text = formatedTime
    }


    /**
     * Every value goes into one JSON string body, including the session and API key fields. The
     * business id is sent under both business_id and business, and logout_token carries the user
     * id.
     */
    private fun addReservation(myContext: Context, phone: String, name: String, members: String, booked_date: String, in_time: String, dob: String) {
        val requestObject = JSONObject()
        requestObject.put("business_id", Constant.BUSINESS_ID)
        requestObject.put("name", name)
        requestObject.put("phone_no", phone)
        requestObject.put("rel_id", Constant.RELATIONSHIP_ID)
        requestObject.put("business", Constant.BUSINESS_ID)
        requestObject.put("user_id", Constant.USER_ID)
        requestObject.put("members", members)
        requestObject.put("booked_date", booked_date)
        requestObject.put("in_time", in_time)

        requestObject.put("dob", dob)
        // Holds whatever onVIP last stored, or "0" if it was never called.
        requestObject.put("is_VIP", is_vip)

        requestObject.put("session_token", Constant.session_Token)
        requestObject.put("logout_token", Constant.USER_ID)
        requestObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)


        // The progress dialog is hidden at the end of onResponse; onFailure hands off to
        // BaseActivity.onFailureFunction instead.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.url.addReservation(requestObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        // Retrofit on Android runs this callback on the main thread after the call ends, which is
        // why it can update the fragment's views directly.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    // Gson re-serializes the body so org.json's getBoolean and getString can read
                    // status, msg and error.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))

                    Log.d("____response ::", " " + jsonObject)

                    // On success the whole form, birthday text included, is reset and
                    // MainActivity's counts are refreshed. The server's msg is then shown through
                    // this class's responsePopup. A false status uses BaseActivity's popup and
                    // leaves the entered values in place.
                    if (jsonObject.getBoolean("status")) {
                        rootView!!.findViewById<EditText>(R.id.fullName).setText("")
                        rootView!!.findViewById<EditText>(R.id.phoneNumber).setText("")
                        rootView!!.findViewById<EditText>(R.id.NumberpickerEdittext).setText("")
                        rootView!!.findViewById<Button>(R.id.birthday_bt).text = ""

                        setCurrentDateAndTime()

                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_, "")

                        responsePopup(myContext, jsonObject.getString("msg"))

                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.getString("error"))
                    }

                } else {
                    // A non-2xx HTTP status shows a connection toast rather than a server message.
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }


                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Shows the server's response message; OK returns to the previous screen.
     *
     * @param myContext - Context
     * @param response  - Response message
     */
    fun responsePopup(myContext: Context, response: String) {
        // Not cancelable, so OK is the only way out; it pops the back stack before closing the
        // dialog, unless the form was already left.
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val responseTV = dialog.findViewById<TextView>(R.id.response)
        responseTV.text = response

        dialog.findViewById<View>(R.id.ok).setOnClickListener {
            // popBackStack is queued rather than run at once, so the dialog cancel below runs
            // before the fragment actually leaves.
            activity?.supportFragmentManager?.popBackStack()
            dialog.cancel()
        }
        try {
            dialog.show()
        } catch (e: Exception) {
            // failures to show the dialog are ignored
        }

    }

    /**
     * ICheckBoxListener callback and the only place in this class that changes is_vip; Clear and a
     * successful booking leave it as set.
     */
    override fun onVIP(is_vip: String) {
        this.is_vip = is_vip
    }

}
