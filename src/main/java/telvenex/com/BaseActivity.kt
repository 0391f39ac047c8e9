/*
 * Static helpers shared across screens: date and time conversion between fixed patterns, amount
 * formatting with a currency label, image loading, keyboard and fragment switching, a connectivity
 * check and a message popup. The main flow is a three-step sync chain. floorsList posts the
 * business and session fields and replaces the local floor rows, then calls sectionList, which
 * replaces the sections and calls getTablesList, which replaces the tables. A caller starts only
 * the first step. phoneAuthentication wires a phone EditText so that a ten-character entry
 * triggers getNames, which fills the name field and the birthday button and reports the VIP flag.
 * State shared across calls is the companion fragment slot, amountLabel and the dialog behind
 * ProgressDialogFactory.
 */
package telvenex.com

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.interfaces.ICheckBoxListener
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.localdb.Item
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.FloorsList
import telvenex.com.pojo.SectionList
import telvenex.com.pojo.TablesList
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every member shown sits in the companion object, so callers use these helpers as static calls
 * without an instance; the class itself adds no lifecycle code here.
 */
class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Lateinit, so reading it before some caller assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var Rv: RecyclerView
        /**
         * Shared slot that a caller must fill before calling fragmentCalling or
         * fragmentCallingFromBaseActivity; both read it with !! and throw if it is still null.
         */
        var fragment: Fragment? = null
        /**
         * Passed as the content-type argument to every request built in this object.
         */
        var content_Json = "application/json"
        var Content_Plain = "text/plain"
        var DateFormat_dd_MMMM = "dd-MMMM"
        var DateFormat_dd_MMM_yyyy = "dd-MMM-yyyy"
        var BMT_Images_URL = ""
        /**
         * Initialised once here and refreshed from Constant.KEY_Currency at the start of every
         * decoratedDecimalFormat call, so a later change to that constant shows up in the next
         * formatted amount.
         */
        var amountLabel = Constant.KEY_Currency

        /**
         * Loads a URL into an ImageView through Glide tied to the given context; the no_image
         * drawable shows while loading and stays if the load fails.
         */
        fun imageDownload(
            c: Context,
            url: String,
            v: ImageView
        ) {

            val requestOptions = RequestOptions()
            requestOptions.placeholder(R.drawable.no_image)
            requestOptions.error(R.drawable.no_image)

            Glide.with(c).setDefaultRequestOptions(requestOptions).load(url).into(v)

        }

        fun isEmailValid(email: String): Boolean {
            var isValid: Boolean
            // The top-level part after the last dot must be two to four letters, and local-part
            // characters are limited to word characters, dots and hyphens.
            val EMAIL_STRING = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
            val pattern = Pattern.compile(
                EMAIL_STRING,
                Pattern.CASE_INSENSITIVE
            )
            val matcher = pattern.matcher(email)
            isValid = !matcher.matches()
            return isValid
        }

        /**
         * Reads the active network through ConnectivityManager; null active network info counts as
         * offline, and in that case a connection-problem toast is shown before false is returned.
         */
        fun networkStatusForeground(context: Context): Boolean {
            val connectionManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var netStatus: Boolean
            val networkInfo = connectionManager.activeNetworkInfo
            netStatus = networkInfo != null && networkInfo.isConnected
            if (!netStatus) {
                val message = CustomToastMessage()
                message.toastMessage(
                    context,
                    context.getString(R.string.ConnectionProblem)
                )
            }
            return netStatus
        }

        /**
         * Formats the current moment as yyyy-MM-dd in the device default zone, not the configured
         * zone that getCurrentDateTime applies.
         */
        fun getCurrentDateTimeWithoutTime(): String? {
            val today = Date()
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            val currentDate = df.format(today)
            println("____currentDate : $currentDate")
            return currentDate
        }

        /**
         * Produces yyyy-MM-dd HH:mm:ss wall-clock time in the zone from Constant.KEY_TIMEZone;
         * getDateInTimeZone shifts the instant so that the default-zone formatter below prints
         * that zone's clock.
         */
        fun getCurrentDateTime(): String? {

            val TIMEZONE = Constant.KEY_TIMEZone
            val today = Date()
            val df =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val utcDate = getDateInTimeZone(today, TIMEZONE.toString())
            val currentDate = df.format(utcDate)
            println("____currentTime : $currentDate")
            return currentDate
        }

        /**
         * Copies the wall-clock fields seen in timeZoneId into a calendar in the device default
         * zone, returning a different instant whose default-zone rendering matches the target
         * zone. Example: with the device on UTC and zone GMT+05:30, an instant at 10:00 UTC reads
         * 15:30 in mbCal, and the returned Date formats as 15:30. An unrecognised id makes
         * TimeZone fall back to GMT.
         */
        fun getDateInTimeZone(
            currentDate: Date,
            timeZoneId: String
        ): Date {
            val tz = TimeZone.getTimeZone(timeZoneId)
            val mbCal = GregorianCalendar(tz)
            mbCal.timeInMillis = currentDate.time
            // Uses the default zone on purpose: only in that zone do the copied field values
            // format back to the target-zone clock.
            val cal = Calendar.getInstance()
            cal[Calendar.YEAR] = mbCal[Calendar.YEAR]
            cal[Calendar.MONTH] = mbCal[Calendar.MONTH]
            cal[Calendar.DAY_OF_MONTH] = mbCal[Calendar.DAY_OF_MONTH]
            cal[Calendar.HOUR_OF_DAY] = mbCal[Calendar.HOUR_OF_DAY]
            cal[Calendar.MINUTE] = mbCal[Calendar.MINUTE]
            cal[Calendar.SECOND] = mbCal[Calendar.SECOND]
            cal[Calendar.MILLISECOND] = mbCal[Calendar.MILLISECOND]
            return cal.time
        }

        /**
         * Converts twelve-hour hh:mm:ss text to hh:mm plus an AM/PM marker; the input has no
         * marker, so the parsed time counts as morning, and "09:15:00" gives "09:15 AM". The
         * marker text follows the default locale. Unparseable text throws ParseException.
         */
        fun changeTimeFormat(getTime: String): String? {
            val sdf = SimpleDateFormat("hh:mm:ss")
            val timeA = sdf.parse(getTime)
            val sdf2 = SimpleDateFormat("hh:mm a")
            val time = sdf2.format(timeA)
            return time.toString()
        }

        /**
         * Same steps and patterns as changeTimeFormat, so both give identical output for the same
         * input.
         */
        fun changeTimeFormatNew(getTime: String): String? {
            val sdf = SimpleDateFormat("hh:mm:ss")
            val timeA = sdf.parse(getTime)
            val sdf2 = SimpleDateFormat("hh:mm a")
            val time = sdf2.format(timeA)
            return time.toString()
        }

        /**
         * Converts "hh:mm a" text to 24-hour HH:mm:ss; for example "02:30 PM" becomes "14:30:00".
         * The marker must match the default locale's AM/PM strings, or ParseException reaches the
         * caller.
         */
        @Throws(ParseException::class)
        fun changeTime12Format24(getTime: String): String? {
            val sdf = SimpleDateFormat("hh:mm a")
            val timeA = sdf.parse(getTime)
            val sdf2 = SimpleDateFormat("HH:mm:ss")
            val time = sdf2.format(timeA)
            return time.toString()
        }

        /**
         * Turns yyyy-MM-dd text into dd-MMM-yyyy with the month abbreviated in the default locale.
         * Empty input returns an empty string without parsing, and a malformed non-empty string
         * throws ParseException to the caller.
         */
        fun changeDateFormat(sss: String): String? {

            var checkDatesss = ""
            if (sss.length != 0) {
                var date: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                val dt = date.parse(sss)
                date = SimpleDateFormat("dd-MMM-yyyy")
                checkDatesss = date.format(dt)
            }
            return "" + checkDatesss
        }

        /**
         * Inverse of changeDateFormat: dd-MMM-yyyy back to yyyy-MM-dd. The month abbreviation must
         * match the default locale, empty input gives an empty string, and other unparseable text
         * throws.
         */
        fun changeDateFormatforServer(sss: String): String? {

            var checkDatesss = ""
            if (sss.length != 0) {
                var date: DateFormat = SimpleDateFormat("dd-MMM-yyyy")
                val dt = date.parse(sss)
                date = SimpleDateFormat("yyyy-MM-dd")
                checkDatesss = date.format(dt)
            }
            return "" + checkDatesss
        }

        /**
         * Today's date in the device default zone, in the same dd-MMM-yyyy form that
         * changeDateFormat and pickerFormat produce.
         */
        fun getCurrentDate(): String? {
            val today = Date()
            val df: DateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val currentDate = df.format(today)
            println("____currentDate : $currentDate")
            return currentDate
        }

        /**
         * Converts MM/dd/yyyy text into the dd-MMM-yyyy display form. Empty input returns an empty
         * string, and a malformed value throws ParseException.
         */
        fun pickerFormat(sss: String): String? {

            var checkDatesss = ""
            if (sss.length != 0) {
                var date: DateFormat = SimpleDateFormat("MM/dd/yyyy")
                val dt = date.parse(sss)
                date = SimpleDateFormat("dd-MMM-yyyy")
                checkDatesss = date.format(dt)
            }
            return "" + checkDatesss
        }

        /**
         * Tints the drawable for the resource id white without returning it, so the effect reaches
         * callers only through drawables that share the tinted instance. A missing drawable fails
         * on !!, and that failure and any other exception are silently swallowed.
         */
        fun changeColor(myContext: Context, img: Int) {
            try {
                val unwrappedDrawable =
                    AppCompatResources.getDrawable(myContext, img)
                DrawableCompat.setTint(
                    DrawableCompat.wrap(unwrappedDrawable!!), Color.WHITE
                )
            } catch (e: Exception) {
            }
        }

        /**
         * Reformats dd-MMM-yyyy text to dd-MM-yyyy, swapping the month name for its number. Text
         * that does not parse is returned unchanged, so values already in another form pass
         * through untouched.
         */
        fun DateChangeForSending(s: String): String? {
            val formatter = SimpleDateFormat("dd-MMM-yyyy")
            var date: Date? = null
            try {
                date = formatter.parse(s)
            } catch (e: ParseException) {
                e.printStackTrace()
                // text in another form is returned as it is
                return s
            }
            println("____date ::" + date!!)
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            val sdfDate = sdf.format(date)
            println("___date String :$sdfDate")
            return sdfDate
        }

        /*Online floors list saving DB*/
        fun insertFloorDB(
            context: Context, Floor_id: String, Floor_no: String, Business_id: String, Branch: String
        ) {
            // Each call opens its own DatabaseHandler and builds one Item carrying only the floor
            // id, number, business id and branch. Any exception is printed and dropped, so the
            // caller never learns that a row was skipped.
            try {
                val dbh = DatabaseHandler(context)
                val vo = Item()
                vo.floor_id = Floor_id
                vo.floor_no = Floor_no
                vo.business_id = Business_id
                vo.branch = Branch

                dbh.AddFloor(vo)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /*Online sections list saving DB*/
        fun insertSectionDB(
            context: Context, Section_id: String, Section_name: String, Floor_id: String, Floor_name: String,
            Available_tables: String
        ) {
            // One Item per section; available_tables stays a string because floorsList and
            // sectionList convert every field with toString before calling. Failures are printed
            // and ignored.
            try {
                val dbh = DatabaseHandler(context)
                val vo = Item()
                vo.section_id = Section_id
                vo.section_name = Section_name
                vo.floor_id = Floor_id
                vo.floor_name = Floor_name
                vo.available_tables = Available_tables

                dbh.AddSection(vo)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /*Online tables list saving DB*/
        fun insertTableDB(
            context: Context, section_id: String, section_name: String, floor_id: String, business_id: String,
            no_of_tables: String, no_of_rows: String, no_of_columns: String, created_ts: String,
            table_id: String, serial_no: String, table_no: String, table_type: String, no_of_seats: String,
            image: String, Booked_Status: String, in_time: String, booked_date: String
        ) {
            // Copies all seventeen table fields into one Item and adds it. Because errors are
            // caught per row, a bad row does not stop the loop in getTablesList from inserting the
            // rest.
            try {
                val dbh = DatabaseHandler(context)
                val vo = Item()
                vo.section_id = section_id
                vo.section_name = section_name
                vo.floor_id = floor_id
                vo.business_id = business_id
                vo.no_of_tables = no_of_tables
                vo.no_of_rows = no_of_rows
                vo.no_of_columns = no_of_columns
                vo.created_ts = created_ts
                vo.table_id = table_id
                vo.serial_no = serial_no
                vo.table_no = table_no
                vo.table_type = table_type
                vo.no_of_seats = no_of_seats
                vo.image = image
                vo.booked_Status = Booked_Status
                vo.in_time = in_time
                vo.booked_date = booked_date
                dbh.AddTable(vo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Failure path for every request here: logs the throwable text and hides the progress
         * dialog so the screen is not left blocked.
         */
        fun onFailureFunction(cc: Context, sss: String) {
            Log.e("____onFailure", sss)
            ProgressDialogFactory.hideProgressDialog()
        }

        /**
         * Requires ccc to be a FragmentActivity, or the cast throws. It replaces the
         * frame_container content with the shared fragment using fade animations and adds no
         * back-stack entry.
         */
        fun fragmentCallingFromBaseActivity(ccc: Context) {
            val fragmentManager = (ccc as FragmentActivity).supportFragmentManager
            val transaction = fragmentManager.openTransaction()
            transaction.setCustomAnimations(
                android.R.animator.fade_in, android.R.animator.fade_out
            )
            transaction.replace(
                R.id.frame_container, fragment!!
            )
            transaction.commit()
        }

        /*Fragment calling*/
        fun fragmentCalling(
            activity: Activity, fragmentManager: FragmentManager, backtrack: Boolean
        ) {
            // The keyboard is hidden before the swap, while the current focus still belongs to a
            // view of the outgoing screen.
            hideKeyboard(activity)
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(
                R.id.frame_container, fragment!!
            )
            // With backtrack true, the replacement goes on the back stack under a null name so the
            // back key returns to the previous fragment; otherwise it cannot be undone by back.
            if (backtrack) transaction.addToBackStack(null)
            transaction.commit()
        }

        /**
         * Does nothing when no view has focus, since a window token is needed to hide the soft
         * input.
         */
        fun hideKeyboard(activity: Activity) {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocusedView = activity.currentFocus
            if (currentFocusedView != null) {
                inputManager.hideSoftInputFromWindow(
                    currentFocusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }

        /*This is Decorated Decimal Format*/
        fun decoratedDecimalFormat(value: String): String {
            // Splits at dots, groups the whole part with US commas, and prefixes the currency
            // label. "1234.5" gives label+"1,234.50" because a single decimal digit is padded, and
            // "1234.567" keeps all three digits. "1234" has no dt[1], so the outer catch runs and
            // returns label+"1,234.00". ".5" fails both toLong calls and ends in the fixed
            // fallback text.
            amountLabel = Constant.KEY_Currency
            val dt = value.split("\\.".toRegex()).toTypedArray()
            val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
            formatter.applyPattern("#,###,###,###")
            try {
                if (dt.isNotEmpty()) {
                    val front = formatter.format(dt[0].toLong())
                    // This line throws for input without a dot, which deliberately sends plain
                    // integers to the catch below.
                    if (dt[1].length == 1) {
                        return amountLabel + front + "." + dt[1] + "0"
                    } else return amountLabel + front + "." + dt[1]
                } else {
                    val front = formatter.format(value.toLong())
                    return amountLabel + front
                }
            } catch (e: Exception) {
                // Second attempt treats the whole input as a whole number and appends ".00"; any
                // further failure drops to the fixed fallback.
                try {
                    val front = formatter.format(value.toLong())
                    return amountLabel + front + ".00"
                } catch (e: Exception) {
                    return amountLabel + "\u20b90.00"
                }
            }
        }

        fun responsePopup(
            myContext: Context, response: String
        ) {
            // Builds a titleless, non-cancelable dialog, so only the OK button closes it, with the
            // keyboard kept hidden and the response text shown.
            val dialog = Dialog(myContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_response)
            dialog.setCancelable(false)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            val fullname = dialog.findViewById<TextView>(R.id.response)
            fullname.text = response
            val ok = dialog.findViewById<Button>(R.id.ok)
            ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    dialog.cancel()

                }
            })

            // Any exception from show() is ignored, so a popup that cannot be displayed fails
            // silently.
            try {
                dialog.show()
            } catch (e: Exception) {
            }
        }

        /*Table section fetching functions*/
        /*1. Retrieve Floor list*/
        @Throws(JSONException::class)
        fun floorsList(
            myContext: Context
        ) {
            // First step of the sync chain. The request body carries the business id, branch flag,
            // session token and user id, plus the API key.
            val body: JSONObject = JSONObject()
            body.put("business_id", Constant.BUSINESS_ID)
            body.put("have_brchs", Constant.HAVE_BRANCHS)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY",ServiceBaseAPI.X_API_KEY)

            ProgressDialogFactory.showPleaseWaitProgressDialog(
                myContext
            )
            // The Retrofit call is enqueued, so the response is handled asynchronously on the
            // callback.
            val call = ServiceBaseAPI.url.floorsList(body.toString(), content_Json)
            Log.d("____URLBase ::", call.request().url().toString())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>, responseObject: Response<JsonObject>
                ) {
                    if (responseObject.isSuccessful) {
                        // The Gson body is serialised and reparsed into org.json so it can be read
                        // with getBoolean and getJSONObject, which throw JSONException when a key
                        // is missing.
                        val response: JSONObject =
                            JSONObject(Gson().toJson(responseObject.body()))

                        Log.d(
                            "____response ::", " $response"
                        )
                        val status = response.getBoolean("status")
                        if (status) {
                            val dbh = DatabaseHandler(myContext)
                            // All stored floors are deleted before reinsertion, so the table
                            // mirrors exactly the latest server list; a failure after this point
                            // leaves fewer rows than before.
                            dbh.DeleteFloors()
                            // floors_list is an object keyed by arbitrary ids, each value holding
                            // one floor; only four of the seven fields read go into the database.
                            val floors_list = response.getJSONObject("floors_list")
                            val Floors_Keys_Itr = floors_list.keys()
                            while (Floors_Keys_Itr.hasNext()) {
                                val Floors_Keys = Floors_Keys_Itr.next().toString()
                                println("___Floors_Keys $Floors_Keys")
                                val floorKeysObj = floors_list.getJSONObject(Floors_Keys)
                                val model = FloorsList()
                                model.floor_id = floorKeysObj.getString("floor_id")
                                model.floor_no = floorKeysObj.getString("floor_no")
                                model.business_id = floorKeysObj.getString("business_id")
                                model.no_of_tables = floorKeysObj.getString("no_of_tables")
                                model.floor_rows = floorKeysObj.getString("floor_rows")
                                model.floor_columns = floorKeysObj.getString("floor_columns")
                                model.branch = floorKeysObj.getString("branch")

                                insertFloorDB(
                                    myContext, model.floor_id.toString(),
                                    model.floor_no.toString(), model.business_id.toString(), model.branch.toString()
                                )
                            }
                            // Sections are fetched only after floors succeed, which keeps the
                            // floors, then sections, then tables order. A false status or HTTP
                            // error stops the chain.
                            sectionList(myContext)
                        } else responsePopup(
                            myContext, response.getString("error")
                        )
                    } else {
                        val message = CustomToastMessage()
                        message.toastMessage(
                            myContext, myContext.getString(R.string.ConnectionProblem)
                        )
                    }
                    // Runs on every onResponse path, after sectionList has already requested its
                    // own dialog.
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(
                    call: Call<JsonObject>, t: Throwable
                ) {
                    onFailureFunction(
                        myContext, t.toString()
                    )
                }

            })
        }

        /*2. Sections list fetching*/
        @Throws(JSONException::class)
        fun sectionList(
            myContext: Context
        ) {
            // Second step of the chain; the same session fields are sent as for floors, without
            // the branch flag.
            val body: JSONObject = JSONObject()
            body.put("business_id", Constant.BUSINESS_ID)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY",ServiceBaseAPI.X_API_KEY)

            ProgressDialogFactory.showPleaseWaitProgressDialog(
                myContext
            )
            val call = ServiceBaseAPI.url.getSectionList(body.toString(), content_Json)
            Log.d("____URLBase ::", call.request().url().toString())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>, responseObject: Response<JsonObject>
                ) {
                    if (responseObject.isSuccessful) {
                        val response: JSONObject =
                            JSONObject(Gson().toJson(responseObject.body()))


                        val status = response.getBoolean("status")

                        if (status) {
                            val dbh = DatabaseHandler(myContext)
                            // Existing sections are cleared first, then each entry of the
                            // "sections" object is inserted.
                            dbh.DeleteSection()
                            val sections_list = response.getJSONObject("sections")
                            val Section_Keys_Itr = sections_list.keys()
                            while (Section_Keys_Itr.hasNext()) {
                                val Section_Keys = Section_Keys_Itr.next().toString()
                                val sectionsKeysObj = sections_list.getJSONObject(Section_Keys)
                                val model = SectionList()
                                model.available_tables = sectionsKeysObj.getString("available_tables")
                                model.floor_id = sectionsKeysObj.getString("floor_id")
                                // The stored floor name comes from the server's floor_no field,
                                // and section_id is read as an int, so a non-numeric id throws
                                // JSONException.
                                model.floor_name = sectionsKeysObj.getString("floor_no")
                                model.section_id = sectionsKeysObj.getInt("section_id")
                                model.section_name = sectionsKeysObj.getString("section_name")

                                insertSectionDB(
                                    myContext, model.section_id.toString(),
                                    model.section_name.toString(), model.floor_id.toString(),
                                    model.floor_name.toString(), model.available_tables.toString()
                                )
                            }
                            // The last step is started only after the sections are saved.
                            getTablesList(myContext)
                        } else responsePopup(
                            myContext,
                            response.getString("error")
                        )
                    } else {
                        val message = CustomToastMessage()
                        message.toastMessage(
                            myContext, myContext.getString(R.string.ConnectionProblem)
                        )
                    }

                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(
                    call: Call<JsonObject>, t: Throwable
                ) {
                    onFailureFunction(
                        myContext, t.toString()
                    )
                }

            })
        }

        /*3. Tables list fetching*/
        @Throws(JSONException::class)
        fun getTablesList(
            myContext: Context
        ) {
            // Final step. Unlike the previous two, it neither shows nor hides the progress dialog.
            val body: JSONObject = JSONObject()
            body.put("business_id", Constant.BUSINESS_ID)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY",ServiceBaseAPI.X_API_KEY)

            val call = ServiceBaseAPI.url.getTablesList(body.toString(), content_Json)
            Log.d("____URLBase ::", call.request().url().toString())
            // The response is typed as BasePojo. The status and error flags are read through a
            // JSON round trip of that object, while the rows come straight from its details list.
            call.enqueue(object : Callback<BasePojo> {
                override fun onResponse(
                    call: Call<BasePojo>, responseObject: Response<BasePojo>
                ) {
                    if (responseObject.isSuccessful) {
                        val response: JSONObject =
                            JSONObject(Gson().toJson(responseObject.body()))


                        val status = response.getBoolean("status")

                        if (status) {
                            val dbh = DatabaseHandler(myContext)
                            // All stored tables are removed before each row in details is inserted
                            // through insertTableDB.
                            dbh.DeleteTableDetails()
                            val dataList: ArrayList<TablesList> =
                                responseObject.body()!!.details
                            for (i in dataList.indices) {
                                val model = dataList[i]
                                insertTableDB(
                                    myContext,
                                    model.section_id.toString(),
                                    model.section_name.toString(),
                                    model.floor_id.toString(),
                                    model.business_id.toString(),
                                    model.no_of_tables.toString(),
                                    model.no_of_rows.toString(),
                                    model.no_of_columns.toString(),
                                    model.created_ts.toString(),
                                    model.table_id.toString(),
                                    model.serial_no.toString(),
                                    model.table_no.toString(),
                                    model.table_type.toString(),
                                    model.no_of_seats.toString(),
                                    model.image.toString(),
                                    model.booked_Status.toString(),
                                    model.in_time.toString(),
                                    model.booked_date.toString()
                                )
                            }
                        } else responsePopup(
                            myContext, response.getString("error")
                        )
                    } else {
                        val message = CustomToastMessage()
                        message.toastMessage(
                            myContext, myContext.getString(R.string.ConnectionProblem)
                        )
                    }

                }

                override fun onFailure(
                    call: Call<BasePojo>, t: Throwable
                ) {
                    onFailureFunction(
                        myContext, t.toString()
                    )
                }

            })
        }

        /*Phone Authentication*/
        fun phoneAuthentication(
            myContext: Context,
            callLocation: String,
            phoneNumber: EditText,
            name: EditText,
            dob: Button,
            iCheckBoxListener: ICheckBoxListener
        ) {
            // On every focus change, gained or lost, the show-keyboard request is posted to the
            // view's queue so it runs once the view can take input; errors are printed and
            // dropped.
            phoneNumber.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                phoneNumber.post(object : Runnable {
                    override fun run() {
                        try {
                            val imm = myContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(phoneNumber, InputMethodManager.SHOW_IMPLICIT)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }

            // Requesting focus right away fires the listener above, so the keyboard opens when the
            // form appears.
            phoneNumber.requestFocus()

            phoneNumber.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The lookup fires whenever the text length becomes exactly ten, including
                    // after a deletion and retype, so one number can trigger more than one
                    // request.
                    if (s.length == 10) getNames(
                        myContext, callLocation, phoneNumber, name, dob, iCheckBoxListener
                    )
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {}
            })

        }


        /**
         * Sends the business id, phone text and session fields. On a true status it fills the
         * form, and on false it shows the server's error text in a popup.
         */
        private fun getNames(
            myContext: Context,
            callLocation: String,
            phone: EditText,
            fullName: EditText,
            birthday_bt: Button,
            iCheckBoxListener: ICheckBoxListener
        ) {
            val body: JSONObject = JSONObject()
            body.put("business_id", Constant.BUSINESS_ID)
            body.put("phone", phone.text.toString())
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY",ServiceBaseAPI.X_API_KEY)

            ProgressDialogFactory.showPleaseWaitProgressDialog(
                myContext
            )
            val call = ServiceBaseAPI.url.getNames(body.toString(), content_Json)
            Log.d("____URL ::", call.request().url().toString())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>, responseObject: Response<JsonObject>
                ) {
                    if (responseObject.isSuccessful) {
                        val response: JSONObject =
                            JSONObject(Gson().toJson(responseObject.body()))

                        Log.d(
                            "____response ::", " $response"
                        )
                        val status = response.getBoolean("status")
                        if (status) {
                            // The VIP flag is passed to the listener as a trimmed string, before
                            // the text fields are updated.
                            iCheckBoxListener.onVIP(
                                response.getString("is_vip").trim()
                            )
                            fullName.setText(response.getString("name").trim())
                            fullName.requestFocus()
                            // Focus moves to the name field with the cursor at the end, so the
                            // user can keep typing after the fetched name.
                            fullName.setSelection(fullName.text.length)
                            val dob = response.getString("dob")
                            // A blank dob shows the callLocation text on the birthday button;
                            // otherwise the untrimmed dob from the response is shown.
                            if (TextUtils.isEmpty(dob.trim())) birthday_bt.text =
                                callLocation else birthday_bt.text = response.getString("dob")
                        } else responsePopup(
                            myContext, response.getString("error")
                        )
                    } else {
                        val message = CustomToastMessage()
                        message.toastMessage(
                            myContext, myContext.getString(R.string.ConnectionProblem)
                        )
                    }
                    // Hides the dialog on both success and error responses; network failures reach
                    // onFailureFunction instead.
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(
                    call: Call<JsonObject>, t: Throwable
                ) {
                    onFailureFunction(
                        myContext, t.toString()
                    )
                }

            })
        }


    }
}
