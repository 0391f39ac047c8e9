package telvenex.com.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.CartItem
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.utils.Constant
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {

    companion object {
        /**
         * Kept in the companion, so every PaymentFragment instance reads and writes the same cart
         * list and total.
         */
        var cartItems: ArrayList<CartItem> = ArrayList()
        var totalPrice: String = ""
    }

    var fragment: Fragment? = null
    private var DatepickerStatus = ""
    private var year = 0
    private var month = 0
    private var day = 0
    private var db_year = 0
    private var db_month = 0
    private var db_day = 0
    private var kot_ID: Int = 0

    private var CalendarHour = 0
    private var CalendarMinute = 0

    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null

    lateinit var sessionManager: SessionManager
    lateinit var edt_instructions: EditText
    lateinit var edt_address: EditText
    lateinit var btn_datePicker: Button
    lateinit var timePicker_bt: Button

    private fun completeReservationRequest(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext!!)

        val call = ServiceBaseAPI.url.ongoingOrderComplete(body, BaseActivity.content_Json!!)
        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::", body.toString())

        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, response: retrofit2.Response<BasePojo>) {

                if (response.isSuccessful) {
                    // The Gson body is serialized back to text so that "status" and "error" can be
                    // read by name with org.json.
                    val responseObj = JSONObject(Gson().toJson(response.body()).toString())
                    Log.d("____response ::", " " + responseObj.toString())

                    if (responseObj.getBoolean("status")) {

                        // The table list and the reservation counters are refreshed before moving
                        // on, so the next screen shows the completed order.
                        HomeFragment().updateTablesList(myContext,"")
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_,"")

                        BaseActivity.setFragment(AllSuccessFragment())
                        BaseActivity.fragmentCalling(activity!! as Activity, fragmentManager!!, false)
                    } else {
                        CustomToastMessage().toastMessage(myContext, responseObj.getString("error"))
                    }
                } else {
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                // The wait dialog is hidden here for both success and error responses.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t!!.toString())
            }
        })
    }

    fun callOrderAcceptedApi() {
        // The time text has its spaces removed, so a date button value plus "02:30 PM" becomes
        // "<server date> 02:30PM".
        var date = ""+ BaseActivity.changeDateFormatforServer(btn_datePicker.getText().toString())+ " "+
               timePicker_bt.getText().toString().replace(" ", "")
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("dateandtime",date)
        body.put("address",edt_address.getText().toString())
        body.put("special_instructions",edt_instructions.getText().toString())
        body.put("session_token",Constant.session_Token)
        // The "logout_token" key carries the user id, and the API key travels inside the JSON
        // body.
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
                            // getString throws when "message" is absent; the catch below then
                            // swallows it, and the order is not marked accepted.
                            if (responseObj.getString("message") != null && responseObj.getString("message").length != 0) {
                                CustomToastMessage().toastMessage(activity!!, responseObj.getString("message") )
                            }
                            // Both the fragment and the global Constant flag are set, and only
                            // when the server reports status true.
                            setOrderAccepted(true)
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

    fun responseOnlyPopup(myContext: Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        // Not cancelable, so only the OK button closes it.
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val tv_message = dialog.findViewById<View>(R.id.response) as TextView
        tv_message.setText(response)
        val btn_Click = dialog.findViewById<View>(R.id.ok) as Button
        btn_Click.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        // An exception from show() is swallowed, so the popup simply does not appear when it can't
        // be attached.
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_prePrintPDF -> CallBillPDF()
            R.id.btn_retry -> {
                // The old object is finalized and a new one is set up before the KOT PDF for
                // kot_ID is requested again.
                OngoingFragment.finalizeObject()
                initializeObject()
                CallBillKOTPDF(kot_ID)
            }
            R.id.btn_datePicker -> {
                DatepickerStatus = "btnChangeDate"
                year = MainActivity.G_Year
                month = MainActivity.G_Month
                day = MainActivity.G_Date
                // The picker opens on MainActivity's current date rather than the date already on
                // the button.
                datePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
                datePickerDialog!!.setVersion(DatePickerDialog.Version.VERSION_1)
                datePickerDialog!!.setThemeDark(false)
                datePickerDialog!!.showYearPickerFirst(false)
                datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")
                val c = Calendar.getInstance()
                c[MainActivity.G_Year, MainActivity.G_Month] = MainActivity.G_Date
                c.add(MainActivity.G_Date, 0)
                // Dates before MainActivity's current date cannot be picked.
                datePickerDialog!!.setMinDate(c)

            }
            R.id.btn_HomePage -> {
                // Pick-up sessions open tab 0 of TakeOutFragment, and all others open tab 1.
                var tabIndex: Int
                if (sessionManager.isFromPickUp) {
                    tabIndex = 0
                } else {
                    tabIndex = 1
                }
                val mBundle = Bundle()
                mBundle.putInt("tabIndex", tabIndex)
                BaseActivity.setFragment(TakeOutFragment())
                // The arguments must be attached after setFragment and before fragmentCalling so
                // that TakeOutFragment receives them.
                BaseActivity.fragment!!.arguments = mBundle
                BaseActivity.fragmentCalling(getActivity()!! as Activity, fragmentManager!!, false)
            }
            R.id.tv_timePicker -> try {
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
                    // Earlier times of the day are blocked from MainActivity's current hour and
                    // minute, with seconds at 0.
                    timePickerDialog!!.setMinTime(MainActivity.G_Hours, MainActivity.G_Min, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    // --------------- Calendar -----------
    override fun onDateSet(view: DatePickerDialog?, yearr: Int, monthOfYear: Int, dayOfMonth: Int) {
        year = yearr
        // monthOfYear is 0-based, matching Calendar.MONTH, so it is stored without adjustment.
        month = monthOfYear
        day = dayOfMonth
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        val BookDate = SimpleDateFormat(BaseActivity.dateFormat_dd_MMM_yyyy)
        val showBookDate = SimpleDateFormat(BaseActivity.dateFormat_dd_MMMM)
        val bookstrDate = BookDate.format(calendar.time)
        val shwstrDate = BookDate.format(calendar.time)
        // DatepickerStatus decides where the date goes. "btnChangeDate" writes it to the button,
        // "DOBbutton" keeps it in the db_ fields, and any other value drops it.
        if (DatepickerStatus == "btnChangeDate") {
            btn_datePicker.setText(bookstrDate)
        } else if (DatepickerStatus == "DOBbutton") {
            db_year = year
            db_month = month
            db_day = day
        }

    }


}
