/*
 * Downloads a venue's floor, section and table layout from the server into the local database for
 * fragments that extend this class, and holds shared helpers in its companion object. floorsList,
 * sectionList and getTablesList run as a chain. Each one posts a JSON body with the business id,
 * session token, user id and API key. On a true status it clears its local table, stores the
 * returned rows through the insert helpers and starts the next call, and getTablesList ends by
 * calling the subclass's updateFloorsFromDB. A false status shows the server's error in
 * responsePopup and stops the chain, and an unsuccessful HTTP reply shows a toast instead. The
 * companion also formats dates and amounts, loads images, swaps fragments and looks up a customer
 * by phone number, some of it through shared mutable fields such as fragment and amountLabel.
 */
package telvenex.com

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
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
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.picasso.Picasso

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
import telvenex.com.utils.CustomDialogClass

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseFragment : Fragment() {

    /**
     * Called only at the end of a fully successful floorsList, sectionList, getTablesList chain,
     * so an implementation can read all three local tables knowing each was just refilled from the
     * server.
     */
    protected abstract fun updateFloorsFromDB()

    /**
     * Step one of the sync chain. Replaces the local floors with the server's floors_list and then
     * calls sectionList. The call returns at once, and all work happens in the Retrofit callback.
     */
    fun floorsList(myContext: Context) {

        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("have_brchs", Constant.HAVE_BRANCHS)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        // The context must be an Activity, because the loading dialog is built on it. Any other
        // Context type throws ClassCastException here, before the request is made.
        val activity = myContext as Activity
        // Held as a nullable var so that either callback can dismiss the dialog and then clear the
        // reference.
        var mCustomDialogClass: CustomDialogClass? = CustomDialogClass(activity)
        mCustomDialogClass!!.show()

        val call = ServiceBaseAPI.url.floorsList(body.toString(), Content_Json)

        Log.d("____URLBase ::", call.request().url().toString())
        Log.d("____body ::", body.toString())

        // enqueue sends the request off the calling thread. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread, which is why the callbacks can touch
        // dialogs and views directly.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    // The Gson JsonObject body is written back to text and reparsed as org.json,
                    // so that getBoolean, getJSONObject and getString can be used. Those methods
                    // throw if a key is missing or has the wrong type.
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)
                    Log.d("____response ::", " $jsonObject")
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                            val dbh = DatabaseHandler(myContext)
                            // Old floor rows are deleted before any new row is added, so floors
                            // from an earlier sync do not stay behind. If parsing stops partway,
                            // the table keeps only the rows inserted so far.
                            dbh.DeleteFloors()
                            val floors_list = jsonObject.getJSONObject("floors_list")
                            // floors_list is a JSON object rather than an array. Its keys are only
                            // logged, and each value is one floor object.
                            val iterate = floors_list.keys()
                            while (iterate.hasNext()) {
                                val Floors_Keys = iterate.next().toString()
                                println("___Floors_Keys $Floors_Keys")
                                val floorKeysObj = floors_list.getJSONObject(Floors_Keys)
                                val pojo = FloorsList()
                                pojo.floor_id = floorKeysObj.getString("floor_id")
                                pojo.floor_no = floorKeysObj.getString("floor_no")
                                pojo.business_id = floorKeysObj.getString("business_id")
                                pojo.no_of_tables = floorKeysObj.getString("no_of_tables")
                                pojo.floor_rows = floorKeysObj.getString("floor_rows")
                                pojo.floor_columns = floorKeysObj.getString("floor_columns")
                                pojo.branch = floorKeysObj.getString("branch")
                                // Only floor_id, floor_no, business_id and branch are passed on to
                                // the database. The other fields read above stay on the FloorsList
                                // object.
                                insertFloorDB(myContext, pojo.floor_id.toString(), pojo.floor_no.toString(), pojo.business_id.toString(), pojo.branch.toString())

                            }
                        // The next step is started before this callback dismisses its own dialog.
                        // For a moment the section dialog is shown on top of the floor dialog.
                        sectionList(myContext)
                    } else {
                        responsePopup(myContext, jsonObject.getString("error"))
                    }
                } else
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                // This runs after both the success and the error branch, so the dialog closes
                // whatever the status was. Any exception from dismiss is only printed.
                try {
                    if (mCustomDialogClass != null) {
                        mCustomDialogClass?.dismiss()
                        mCustomDialogClass = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Covers network errors and exceptions that stop the call from completing. The chain
            // stops here, and the local floor table is left untouched because the delete happens
            // only in onResponse.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
                try {
                    if (mCustomDialogClass != null) {
                        mCustomDialogClass?.dismiss()
                        mCustomDialogClass = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Step two of the chain, normally started by floorsList. It refills the local sections from
     * the server's sections object and then calls getTablesList.
     */
    fun sectionList(myContext: Context) {

        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        val activity = myContext as Activity
        var mCustomDialogClass: CustomDialogClass? = CustomDialogClass(activity)
        mCustomDialogClass!!.show()

        val call = ServiceBaseAPI.url.getSectionList(body.toString(), Content_Json)

        Log.d("____URLBase ::", call.request().url().toString())
        Log.d("____body ::", body.toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                            val dbh = DatabaseHandler(myContext)
                            // Existing section rows are cleared first, so only the sections in
                            // this reply remain after a complete pass.
                            dbh.DeleteSection()
                            val sections_list = jsonObject.getJSONObject("sections")
                            val iterate = sections_list.keys()
                            while (iterate.hasNext()) {
                                val Section_Keys = iterate.next().toString()
                                val sectionsKeysObj = sections_list.getJSONObject(Section_Keys)
                                val pojo = SectionList()
                                pojo.available_tables = sectionsKeysObj.getString("available_tables")
                                pojo.floor_id = sectionsKeysObj.getString("floor_id")
                                // The server's floor_no value is stored as the section's
                                // floor_name.
                                pojo.floor_name = sectionsKeysObj.getString("floor_no")
                                // section_id is read as an int, so a value that is not numeric
                                // throws. It is turned back into a String for the database helper.
                                pojo.section_id = sectionsKeysObj.getInt("section_id")
                                pojo.section_name = sectionsKeysObj.getString("section_name")
                                insertSectionDB(myContext, pojo.section_id.toString(), pojo.section_name,
                                    pojo.floor_id, pojo.floor_name, pojo.available_tables)

                            }

                        // Runs only after every section was inserted, and before this step's
                        // dialog is dismissed below.
                        getTablesList(myContext)
                    } else {
                        responsePopup(myContext, jsonObject.getString("error"))
                    }
                } else
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                try {
                    if (mCustomDialogClass != null) {
                        mCustomDialogClass?.dismiss()
                        mCustomDialogClass = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
                try {
                    if (mCustomDialogClass != null) {
                        mCustomDialogClass?.dismiss()
                        mCustomDialogClass = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Last step of the chain. The reply is parsed by Retrofit into BasePojo, each entry of details
     * is stored as a table row, and the subclass is then told to refresh.
     */
    fun getTablesList(myContext: Context) {

        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        val activity = myContext as Activity
        var mCustomDialogClass: CustomDialogClass? = CustomDialogClass(activity)
        mCustomDialogClass!!.show()

        val call = ServiceBaseAPI.url.getTablesList(body.toString(), Content_Json)

        Log.d("____URLBase ::", call.request().url().toString())
        Log.d("____body ::", body.toString())

        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    // The typed body is serialised again only to read the status flag and the
                    // error text through org.json. The table rows themselves come from the typed
                    // details list.
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                            val dbh = DatabaseHandler(myContext)
                            dbh.DeleteTableDetails()
                            // The !! assumes a successful reply always has a body. A null body
                            // throws NullPointerException here.
                            val tablePojo = responseObject.body()!!.details
                            // Each details entry becomes one row through insertTableDB. That
                            // helper opens its own DatabaseHandler per row and only prints a
                            // failed insert, so the loop carries on past it.
                            for (i in tablePojo.indices) {
                                val pojo = tablePojo[i]
                                insertTableDB(myContext, pojo.section_id, pojo.section_name,
                                    pojo.floor_id, pojo.business_id,
                                    pojo.no_of_tables, pojo.no_of_rows,
                                    pojo.no_of_columns, pojo.created_ts,
                                    pojo.table_id, pojo.serial_no,
                                    pojo.table_no, pojo.table_type,
                                    pojo.no_of_seats, pojo.image,
                                    pojo.booked_Status, pojo.in_time,
                                    pojo.booked_date)
                            }
                        // Reached only when floors, sections and tables have all been stored in
                        // this pass. Any false status earlier in the chain skips it.
                        updateFloorsFromDB()
                    } else {
                        responsePopup(myContext, jsonObject.getString("error"))
                    }
                } else
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                try {
                    if (mCustomDialogClass != null) {
                        mCustomDialogClass?.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
                try {
                    if (mCustomDialogClass != null) {
                        mCustomDialogClass?.dismiss()
                        mCustomDialogClass = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Shared, process-wide helpers and state. Every fragment and caller reads and writes the same
     * fields.
     */
    companion object {

        /**
         * Passed as the content-type argument of the Retrofit calls in this class.
         */
        var Content_Json = "application/json"
        var Content_Plain = "text/plain"
        /**
         * Rv and switch are lateinit, so reading either one before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var Rv: RecyclerView
        lateinit var switch: Switch
        /**
         * Target for fragmentCalling and fragmentCallingFromBaseActivity. It must be set before
         * they are called, or the !! inside them throws.
         */
        var fragment: Fragment? = null

        /**
         * Loads url into v with Picasso. Once the first load succeeds, a non-empty url is loaded
         * again, this time with no_image as the error image, and an empty url puts no_image in
         * place. If the first load fails, no_image is shown.
         */
        fun imageDownload(c: Context, url: String, v: ImageView) {
            try {
                Picasso.with(c).load(url).into(v, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {

                        if (url.length != 0) Picasso.with(c).load(url).error(R.drawable.no_image).into(v)
                        else v.setImageResource(R.drawable.no_image)

                    }

                    override fun onError() {
                        v.setImageResource(R.drawable.no_image)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Returns true when the address does not match the pattern.
        fun isEmailValid(email: String): Boolean {
            var isValid = true
            val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
            val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(email)
            if (matcher.matches()) {
                isValid = false
            }
            return isValid
        }

        /**
         * Returns true only when an active network is reported as connected. Otherwise it shows
         * the connection-problem toast and returns false, so callers do not need a message of
         * their own.
         */
        fun networkStatusForeground(context: Context): Boolean {
            val connectionManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectionManager.activeNetworkInfo
            val netStatus: Boolean
            if (networkInfo != null && networkInfo.isConnected) {
                netStatus = true
            } else {
                CustomToastMessage().toastMessage(context, context.getString(R.string.ConnectionProblem))
                netStatus = false
            }
            return netStatus
        }

        /**
         * Returns today's date in the device's default time zone as a four-digit year, two-digit
         * month and two-digit day separated by hyphens.
         */
        fun getCurrentDateTimeWithoutTime(): String {

            val today = Date()
            val format = java.text.SimpleDateFormat("yyyy-MM-dd")
            val dateToStr = format.format(today)
            println("____currentDate : $dateToStr")

            return dateToStr
        }
        /**
         * Returns the current time on a 12-hour clock with a marker, such as 03:05 PM. The marker
         * text follows the default locale.
         */
        fun getCurrentTime(): String {

            val today = Date()
            val format = java.text.SimpleDateFormat("hh:mm a")
            val dateToStr = format.format(today)
            println("____currentTime : $dateToStr")

            return dateToStr
        }
        /**
         * Converts a time such as 09:30:00 to 09:30 AM. Input that does not fit hh:mm:ss makes
         * parse throw ParseException, which goes to the caller because it is not caught here.
         */
        fun changeTimeFormat(getTime: String): String? {

            val sdf = SimpleDateFormat("hh:mm:ss")
            val time = sdf.parse(getTime)
            val outTime = SimpleDateFormat("hh:mm a").format(time)
            return outTime.toString()
        }

        /**
         * Turns a year-month-day date into day-short month name-year, with the month name in the
         * default locale. An empty string returns an empty string. Non-empty text that cannot be
         * parsed throws ParseException to the caller.
         */
        fun changeDateFormat(sss: String): String? {
            var date__ = ""

            if (sss.length != 0) {
                val format = java.text.SimpleDateFormat("yyyy-MM-dd")
                val newDate = format.parse(sss)

                val format1 = java.text.SimpleDateFormat("dd-MMM-yyyy")
                 date__ = format1.format(newDate)
            }

            return "" + date__
        }

        /**
         * Today's date in the same day-short month name-year form that changeDateFormat and
         * pickerFormat produce, so the results can be compared as text.
         */
        fun getCurrentDate(): String {

            val today = Date()
            val format = SimpleDateFormat("dd-MMM-yyyy")
            val dateToStr = format.format(today)
            println("____currentDate : $dateToStr")

            return dateToStr
        }

        /**
         * Same as changeDateFormat, but for month/day/year input. Empty input returns an empty
         * string, and other text that does not parse throws ParseException.
         */
        fun pickerFormat(sss: String): String? {
            var date__ = ""

            if (sss.length != 0) {
                val format = java.text.SimpleDateFormat("MM/dd/yyyy")
                val newDate = format.parse(sss)

                val format1 = java.text.SimpleDateFormat("dd-MMM-yyyy")
                 date__ = format1.format(newDate)
            }

            return "" + date__
        }

        /**
         * Loads the drawable resource img, wraps it with DrawableCompat and tints it white.
         */
        fun changeColor(myContext: Context, img: Int) {
            try {
                val unwrappedDrawable = AppCompatResources.getDrawable(myContext, img)
                val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
                // Any failure, including a missing drawable, is ignored without logging.
                DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
            } catch (e: Exception) {
            }

        }
        /**
         * Turns day-short month name-year text into day-two-digit month-year. Parsing reads the
         * month name in the default locale.
         */
        fun DateChangeForSending(s: String): String {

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
            val date1 = sdf.format(date)
            println("___date String :$date1")
            return date1

        }

        var DateFormat_dd_MMMM = "dd-MMMM"
        var DateFormat_dd_MMM_yyyy = "dd-MMM-yyyy"
        var BMT_Images_URL = ""

        /**
         * Adds one floor row. Any exception is printed and swallowed, so callers cannot tell
         * whether the row was written.
         */
        fun insertFloorDB(context: Context, Floor_id: String, Floor_no: String, Business_id: String, Branch: String) {
            try {
                DatabaseHandler(context).AddFloor(Item().apply {
                    this.floor_id = Floor_id
                    this.floor_no = Floor_no
                    this.business_id = Business_id
                    this.branch = Branch
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Adds one section row, built the same way as insertFloorDB. Failures are printed and not
         * rethrown.
         */
        fun insertSectionDB(context: Context, Section_id: String, Section_name: String, Floor_id: String, Floor_name: String, Available_tables: String) {
            try {
                DatabaseHandler(context).AddSection(Item().apply {  this.section_id = Section_id
                    this.section_name = Section_name
                    this.floor_id = Floor_id
                    this.floor_name = Floor_name
                    this.available_tables = Available_tables})

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * Copies every argument into one Item and adds it as a table row. Failures are printed,
         * and the caller's loop goes on with the next row.
         */
        fun insertTableDB(context: Context, section_id: String, section_name: String,
                          floor_id: String, business_id: String, no_of_tables: String,
                          no_of_rows: String, no_of_columns: String,
                          created_ts: String, table_id: String, serial_no: String,
                          table_no: String, table_type: String,
                          no_of_seats: String, image:String,Booked_Status:String,
                          in_time:String,booked_date:String) {
            try {
                DatabaseHandler(context).AddTable(Item().apply {      this.section_id = section_id
                    this.section_name = section_name
                    this.floor_id = floor_id
                    this.business_id = business_id
                    this.no_of_tables = no_of_tables
                    this.no_of_rows = no_of_rows
                    this.no_of_columns = no_of_columns
                    this.created_ts = created_ts
                    this.table_id = table_id
                    this.serial_no = serial_no
                    this.table_no = table_no
                    this.table_type = table_type
                    this.no_of_seats = no_of_seats
                    this.image = image
                    this.booked_Status = Booked_Status
                    this.in_time = in_time
                    this.booked_date = booked_date})


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Logs the failure text and hides the ProgressDialogFactory dialog. The CustomDialogClass
         * dialogs used by the sync chain are closed by their own callbacks.
         */
        fun onFailureFunction(cc: Context, sss: String) {
            Log.e("____onFailure", sss)
            ProgressDialogFactory.hideProgressDialog()
        }

        /**
         * Shows the shared fragment inside frame_container with a fade in and fade out, without
         * adding to the back stack. commit is asynchronous, so the new fragment appears after the
         * current main-thread work ends.
         */
        fun fragmentCallingFromBaseActivity(ccc: Context) {
            val cc = ccc as FragmentActivity
            val fragmentManager = cc.supportFragmentManager
            fragmentManager.openTransaction().apply {
                setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                replace(R.id.frame_container, fragment!!)
                commit()
            }
        }

        /**
         * Hides the keyboard, then replaces frame_container with the shared fragment. When
         * backtrack is true the change is added to the back stack, so Back brings back the
         * previous fragment.
         */
        fun fragmentCalling(activity: Activity, fragmentManager: FragmentManager, backtrack: Boolean) {
            hideKeyboard(activity)
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment!!)
            if(backtrack)
                transaction.addToBackStack(null)
            transaction.commit()
        }

        /**
         * Does nothing when no view in the activity has focus, because the input method needs that
         * view's window token.
         */
        fun hideKeyboard(activity: Activity) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).run {
                val view = activity.currentFocus
                if (view != null)
                    hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        var amountLabel = ""
        /**
         * Formats a decimal string with US comma grouping, with amountLabel in front. Examples:
         * 1234567.5 becomes 1,234,567.50 and 1234.567 becomes 1,234.567, so no rounding takes
         * place.
         */
        fun decoratedDecimalFormat(value: String): String {
            val nums = value.split(".")
            var myFormatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
            myFormatter.applyPattern("#,###,###,###")
            try {
                // split always returns at least one element, so this branch is the one taken.
                // Input with no dot, such as 1234, throws on nums[1], and the catch below handles
                // it.
                return if (nums.isNotEmpty()) {
                    val front = myFormatter.format(nums[0].toLong())
                    if (nums[1].length == 1)
                        amountLabel + front + "." + nums[1] + "0"
                    else
                        amountLabel + front + "." + nums[1]
                } else amountLabel + myFormatter.format(value.toLong())
            } catch (e: Exception) {
                // The whole value is formatted as a whole number with .00 added, so 1234 becomes
                // 1,234.00. Text that is not a number, such as abc, falls to the last fallback,
                // which gives amountLabel followed by the literal text $0.00.
                return try {
                    val front = myFormatter.format(value.toLong())
                    amountLabel + front + ".00"
                } catch (ses: Exception) {
                    "$amountLabel$0.00"
                }
            }
        }

        /**
         * Shows the server's message in a popup without a title. Because setCancelable is false,
         * back and outside taps do not close it, and only the OK button does. Any failure in show
         * is swallowed without logging.
         */
        fun responsePopup(myContext: Context, response: String) {
            val dialog = Dialog(myContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_response)
            dialog.setCancelable(false)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

            val responseTV_popup = dialog.findViewById(R.id.response) as TextView
            responseTV_popup.text = response

            val ok = dialog.findViewById(R.id.ok) as Button
            ok.setOnClickListener {
                dialog.cancel()
            }
            try {
                dialog.show()
            } catch (e: Exception) {
            }
        }

        /**
         * Sets up the phone field. On a focus change the soft keyboard is requested after layout,
         * through post. The field then takes focus, and the lookup runs whenever the text reaches
         * exactly 10 characters.
         */
        fun phoneAuthentication(myContext: Context, callLocation: String, phoneNumber: EditText, name: EditText,
                                dob: Button) {
            phoneNumber.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                phoneNumber.post {
                    try {
                        val imm = myContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(phoneNumber, InputMethodManager.SHOW_IMPLICIT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            phoneNumber.requestFocus()
            phoneNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Fires each time the length becomes 10, including when an 11th character is
                    // deleted, so the same number can be looked up more than once.
                    if (s.length == 10) {
                        getNames(myContext, callLocation, phoneNumber, name, dob)
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }

        /**
         * Asks the server for the name and date of birth linked to the phone text, under the
         * please-wait progress dialog.
         */
        internal fun getNames(myContext: Context, callLocation: String, phone: EditText, fullName: EditText, birthday_bt: Button) {
            val body = JSONObject()
            body.put("business_id", Constant.BUSINESS_ID)
            body.put("phone", phone.text.toString())
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

           ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            val call = ServiceBaseAPI.url.getNames(body.toString(), BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            Log.d("____body ::", body.toString())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                    if (responseObject.isSuccessful) {
                        val response = Gson().toJson(responseObject.body())
                        val jsonObject = JSONObject(response)
                        Log.d("____response ::", " $jsonObject")
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            // On a true status the name is filled in and focused with the cursor
                            // at its end. The birthday button shows the server's dob, or
                            // callLocation when dob is blank or only spaces.
                            fullName.setText(jsonObject.getString("name").trim())
                            fullName.requestFocus()
                            fullName.setSelection(fullName.text.length)
                            if (TextUtils.isEmpty(jsonObject.getString("dob").trim())) {
                                birthday_bt.text = callLocation
                            } else {
                                birthday_bt.text = jsonObject.getString("dob")
                            }
                        } else {
                            responsePopup(myContext, jsonObject.getString("error"))
                        }
                    } else
                        CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    // Runs after every onResponse branch. onFailure hides the same dialog through
                    // onFailureFunction.
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    onFailureFunction(myContext, t.toString())

                }
            })
        }

 }


}
