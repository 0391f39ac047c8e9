/*
 * Drives the login screen: it validates the typed email or phone and password, posts them with the
 * device's ANDROID_ID to the login endpoint, and on success stores the returned session, printer
 * addresses and per-feature permission models before opening MainActivity. onCreate wires the
 * buttons and reads the device ID, which loginRequest later reads, so the ID must be set before
 * the first submit. submit gates loginRequest, whose Retrofit callback parses the user_details
 * object, fills SessionManager, SessionManagerPrinter and Constant, and hides the progress dialog
 * on every path it handles. A second flow, forgotPasswordPopup then forgotRequest, collects an
 * email or phone in a dialog and shows the server's message.
 */
package telvenex.com

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText

import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.pojo.UserTypeModel
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity holding the two session stores as fields; pHelper and sessionManagerPrinter are
 * lateinit, so every method that uses them must run after onCreate has assigned them.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; the login callback writes the admin flag through it, while the full
     * login session is written through a separate SessionManager built from the callback's
     * context.
     */
    lateinit var pHelper: SessionManager
    /**
     * Receives the KOT and printer addresses parsed from the login response's conf.printers array.
     */
    lateinit var sessionManagerPrinter: SessionManagerPrinter
    /**
     * Stays empty until onCreate reads ANDROID_ID; if that lookup throws, the empty value is what
     * loginRequest sends as device_id.
     */
    var device_ID = ""

    /**
     * Builds the screen, creates both session stores, hooks the keyboard watcher and buttons, then
     * reads the device ID last, so a failure there cannot stop the listeners from being set.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val scrollView: ScrollView = findViewById(R.id.Scroll_View)
        val Imv: ImageView = findViewById(R.id.imv)
        sessionManagerPrinter = SessionManagerPrinter(this)
        pHelper = SessionManager(this)
        val activityRootView = findViewById<View>(R.id.activityRoot)
        // Shows the image only while the soft keyboard is open
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            activityRootView.getWindowVisibleDisplayFrame(r)
            // The difference is the root view height minus the visible frame height, so it grows
            // by roughly the keyboard height when the keyboard covers part of the window.
            val heightDiff = activityRootView.rootView.height - (r.bottom - r.top)

            // Example: a 2000 px root with a visible frame from top 0 to bottom 1200 gives 800,
            // which is above 290, so the image is shown; with no keyboard the frame spans nearly
            // the full height, the difference is small, and the image is hidden.
            if (heightDiff > 290) {
                println("Keyboard UP")
                Imv.visibility = View.VISIBLE
            } else {
                println("Keyboard DOWN")
                Imv.visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.forgotpassword)?.setOnClickListener { forgotPasswordPopup() }
        // Cancel only clears both input fields; it neither closes the screen nor cancels a request
        // in flight.
        findViewById<Button>(R.id.cancel)?.setOnClickListener {
            findViewById<AppCompatEditText>(R.id.Login_email).setText("")
            findViewById<EditText>(R.id.Login_Password).setText("")
        }
        // The proceed button's label is set in code here, which overrides whatever text the layout
        // gives it.
        findViewById<Button>(R.id.proceed).text = "Login"
        findViewById<Button>(R.id.proceed)?.setOnClickListener { submit() }

        try {
            // The !! requires MyApplication.context to be set; a null there, or any other
            // exception from the lookup, is caught and only printed, leaving device_ID unchanged.
            device_ID = Settings.Secure.getString(MyApplication.context!!.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads and trims both fields and calls loginRequest only when both are non-empty, checking
     * the email before the password so only the first missing value is reported.
     */
    private fun submit() {
        val email = findViewById<AppCompatEditText>(R.id.Login_email)?.text.toString().trim()
        val password = findViewById<EditText>(R.id.Login_Password)?.text.toString().trim()

        // This local instance shadows the field of the same name for the rest of submit; it reads
        // the same stored values through a fresh object.
        val sessionManagerPrinter = SessionManagerPrinter(this)


        // The stored KOT address is read and logged before any validation; the !! requires
        // getKOTIpAddress to return a non-null value here.
        val kotIp = sessionManagerPrinter.getKOTIpAddress()!!
        Log.e("PrinterData", kotIp)

        if (email.isEmpty())
            CustomToastMessage().toastMessage(applicationContext, "Please enter valid Email/Phone")
        else if (password.isEmpty())
            CustomToastMessage().toastMessage(applicationContext, "Please enter valid password")
        else loginRequest(this, email, password)
    }

    /**
     * Sends the login request asynchronously and handles the reply in the callback; the progress
     * dialog opened here is closed by whichever branch of the callback runs.
     */
    private fun loginRequest(myContext: Context, email: String, password: String) {
        val sendObject = JSONObject()
        sendObject.put("business_email", email)
        sendObject.put("password", password)
        sendObject.put("device_id", device_ID)
        // The API key travels inside the JSON body, next to the credentials, rather than as a
        // header.
        sendObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().login_new(sendObject.toString(), BaseActivity.content_Json)
        Log.d( "____URL ::", call.request().url().toString())
        // The body is logged from a re-parsed copy with password and X-API-KEY removed, so the
        // object actually sent keeps both keys.
        Log.d( "____body ::", JSONObject(sendObject.toString()).apply { remove("password"); remove("X-API-KEY") }.toString())
        call.enqueue(object : Callback<JsonObject> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // The Gson body is serialised back to text and re-parsed as an org.json
                    // object, so all later reads use the opt and get methods of JSONObject.
                    val jsonObject = JSONObject(Gson().toJson(response.body()))
                    // The log line is built from a full re-parse, so removing session_token from
                    // its nested user_details does not touch jsonObject, whose token is read
                    // below.
                    Log.d( "____response ::", " " + JSONObject(jsonObject.toString()).apply { optJSONObject("user_details")?.remove("session_token") })
                    // getBoolean throws if status is missing or not boolean-like; the status true
                    // path is the only one that can reach MainActivity.
                    if (jsonObject.getBoolean("status")) {
                        try {
                            val dineIn = "Dine In"
                            val takeoutDelivery = "Takeout Delivery"
                            val walkIn = "Walk In"
                            val orders = "Orders"
                            val user_Obj = jsonObject.optJSONObject("user_details")
                            if (user_Obj != null) {
                                val BUSINESS_ID = user_Obj.optString("business_id")
                                val business_name = user_Obj.optString("business_name")
                                val BUSINESS_EMAIL = user_Obj.optString("business_email")
                                val BRANCH = user_Obj.optString("branch")
                                val RELATIONSHIP_ID = user_Obj.optString("relationship_id")
                                val HAVE_BRANCHS = user_Obj.optString("have_branches")
                                val time_zone = user_Obj.optString("time_zone")
                                val currency = user_Obj.optString("currency")
                                val last_login = user_Obj.optString("last_login")
                                val USERTYPE_ID = user_Obj.optString("user_type_id")
                                val PHONENUMBER = user_Obj.optString("phone_no")
                                val USER_ID = user_Obj.optString("user_id")
                                val session_token = user_Obj.optString("session_token")
                                val business_type = user_Obj.optString("business_type_id")
                                val args_isfrompickup = user_Obj.optBoolean("is_admin")
                                val is_admin = user_Obj.optInt("is_admin")
                                // optInt returns 0 when is_admin is absent, so 1 or 2 maps to true
                                // and any other value, including 0 or a missing key, maps to
                                // false.
                                val isadmin = if (is_admin == 1 || is_admin == 2) true else false
                                pHelper.setIsFromPickUp(isadmin)

                                // Printer addresses are saved only when conf exists and holds a
                                // printers array; otherwise the previously stored addresses are
                                // kept.
                                if (user_Obj.has("conf")) {
                                    val other_Obj = user_Obj.optJSONObject("conf")
                                    if (other_Obj.optJSONArray("printers") != null) {
                                        val printers_json_array: JSONArray? = other_Obj.optJSONArray("printers")
                                        val size = printers_json_array!!.length()
                                        if (size != 0) {
                                            // Each printer whose doc is exactly KOT overwrites the
                                            // KOT address and every other entry overwrites the
                                            // general printer address, so the last entry of each
                                            // kind wins; for example [{doc:KOT, ip:A},{doc:BILL,
                                            // ip:B},{doc:KOT, ip:C}] stores TCP:C and TCP:B.
                                            for (i in 0 until size) {
                                                if (printers_json_array.getJSONObject(i).optString("doc") == "KOT") {
                                                    sessionManagerPrinter.setKOTIpAddress("TCP:" + printers_json_array.getJSONObject(i).optString("ip"))
                                                } else {
                                                    sessionManagerPrinter.setPrinterIpAddress("TCP:" + printers_json_array.getJSONObject(i).optString("ip"))
                                                }
                                            }
                                        }
                                    }
                                }


                                // Built from the permission array below and passed to
                                // createLoginSession; businessOptionsArrayList is passed as
                                // created here.
                                val userTypeModelArrayList = ArrayList<UserTypeModel>()
                                val businessOptionsArrayList: ArrayList<UserTypeModel> = ArrayList()

                                val userTypePermission = user_Obj.optJSONObject("user_role_permission")

                                val businessOptions = user_Obj.optJSONObject("business_options")
                                // Both objects must be present to reach the session setup; if
                                // either is missing, the else branch further down closes the
                                // dialog and shows the connection-problem popup without logging
                                // in.
                                if (userTypePermission != null && businessOptions != null) {
                                    val usertype_json_array_app = userTypePermission.optJSONArray("app")
                                    if (usertype_json_array_app != null) {
                                        // One UserTypeModel is created per entry of
                                        // user_role_permission.app, in array order, whether or not
                                        // its name matches a known feature.
                                        for (i in 0 until usertype_json_array_app.length()) {
                                            val userTypeModel = UserTypeModel()
                                            val name = usertype_json_array_app.getJSONObject(i).optString("name")
                                            if (name != null) {
                                                // Names are matched exactly and case-sensitively
                                                // against nine feature labels; a matching branch
                                                // copies is_default and the entry's value stored
                                                // under that feature's key, then looks up the same
                                                // feature in business_options.app by
                                                // case-insensitive name and takes the first hit's
                                                // value.
                                                when (name) {
                                                    "setting" -> {
                                                        userTypeModel.setUserType("setting")
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString("setting").toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            // This loop declares its own i, which shadows the
                                                            // outer index only inside the loop; after the break
                                                            // or the last element, i again refers to the outer
                                                            // permission index.
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals("setting", ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString("setting").toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    "Dashboard" -> {
                                                        userTypeModel.setUserType("Dashboard")
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString("Dashboard").toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals("Dashboard", ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString("Dashboard").toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    dineIn -> {
                                                        userTypeModel.setUserType(dineIn)
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString(dineIn).toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals(dineIn, ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString(dineIn).toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    takeoutDelivery -> {
                                                        userTypeModel.setUserType(takeoutDelivery)
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        // The permission entry is matched by the label with
                                                        // a space, but its value is read from the hyphenated
                                                        // key Takeout-Delivery, in both the permission and
                                                        // the business-option objects.
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString("Takeout-Delivery").toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals(takeoutDelivery, ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString("Takeout-Delivery").toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    walkIn -> {
                                                        userTypeModel.setUserType(walkIn)
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString(walkIn).toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals(walkIn, ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString(walkIn).toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    "Takeout Pickup" -> {
                                                        userTypeModel.setUserType("Takeout Pickup")
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        // Same split as Takeout Delivery: the name is
                                                        // matched with a space while the values are read
                                                        // from Takeout-Pickup.
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString("Takeout-Pickup").toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals("Takeout Pickup", ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString("Takeout-Pickup").toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    orders -> {
                                                        userTypeModel.setUserType(orders)
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString(orders).toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals(orders, ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString(orders).toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    "Reservations" -> {
                                                        userTypeModel.setUserType("Reservations")
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString("Reservations").toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals("Reservations", ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString("Reservations").toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                    "Sync" -> {
                                                        userTypeModel.setUserType("Sync")
                                                        userTypeModel.default = usertype_json_array_app.getJSONObject(i).optString("is_default").toString()
                                                        userTypeModel.userTypeId = usertype_json_array_app.getJSONObject(i).optString("Sync").toString()
                                                        val businessoptions_json_array_app = businessOptions.optJSONArray("app")
                                                        if (businessoptions_json_array_app != null) {
                                                            for (i in 0 until businessoptions_json_array_app.length()) {
                                                                val name1 = businessoptions_json_array_app.getJSONObject(i).optString("name")
                                                                if (name1.equals("Sync", ignoreCase = true)) {
                                                                    userTypeModel.businessTypeId = businessoptions_json_array_app.getJSONObject(i).optString("Sync").toString()
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Runs for every entry, so an entry whose name matched
                                            // no branch is still added, carrying only its userName
                                            // and the model's initial values.
                                            val userName = userTypePermission.optJSONArray("app").getJSONObject(i).optString("name")
                                            userTypeModel.userName = userName
                                            userTypeModelArrayList.add(userTypeModel)
                                        }
                                    }

                                    // A fresh SessionManager bound to the callback's context
                                    // writes the whole login session in one call; the empty string
                                    // is passed for one positional argument.
                                    val sessionManager = SessionManager(myContext)
                                    sessionManager.createLoginSession(
                                            email,
                                            password,
                                            BUSINESS_ID,
                                            time_zone,
                                            currency,
                                            HAVE_BRANCHS,
                                            RELATIONSHIP_ID,
                                            business_name,
                                            USERTYPE_ID,
                                            PHONENUMBER,
                                            USER_ID,
                                            session_token,
                                            business_type,
                                            "",
                                            userTypeModelArrayList,
                                            businessOptionsArrayList)

                                    // These use getString, which throws if a key is absent; the
                                    // exception goes to the catch block, which closes the dialog
                                    // without navigating, after createLoginSession has already
                                    // run.
                                    Constant.BUSINESS_ID = user_Obj.getString("business_id")
                                    Constant.HAVE_BRANCHS = user_Obj.getString("have_branches")
                                    Constant.session_Token = user_Obj.getString("session_token")
                                    Constant.USER_ID = user_Obj.getString("user_id")
                                    // floorsList is started before the delayed navigation, and the
                                    // progress dialog stays up through the 2000 ms delay.
                                    BaseActivity.floorsList(myContext)
                                    // Handler() binds to the current thread's looper; Retrofit on
                                    // Android delivers onResponse on the main thread, so the
                                    // Runnable runs there, starts MainActivity, finishes this
                                    // screen and only then hides the dialog.
                                    Handler().postDelayed({
                                        val i = Intent(myContext, MainActivity::class.java)
                                        startActivity(i)
                                        finish()
                                        ProgressDialogFactory.hideProgressDialog()
                                    }, 2000)
                                } else {
                                    ProgressDialogFactory.hideProgressDialog()
                                    BaseActivity.responsePopup(myContext, myContext.getString(R.string.ConnectionProblem))
                                }
                            } else {
                                CustomToastMessage().toastMessage(myContext, "Not found user details")
                                ProgressDialogFactory.hideProgressDialog()
                            }
                        } catch (e: java.lang.Exception) {
                            ProgressDialogFactory.hideProgressDialog()
                            e.printStackTrace()
                        }
                    } else {
                        // A status false reply shows the server's error text and clears only the
                        // password, keeping the typed email for a retry.
                        BaseActivity.responsePopup(myContext, jsonObject.getString("error"))
                        findViewById<EditText>(R.id.Login_Password)?.setText("")
                        ProgressDialogFactory.hideProgressDialog()
                    }
                } else {
                    // Non-2xx HTTP responses land here; the body is not read.
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    ProgressDialogFactory.hideProgressDialog()
                }
            }
            // Network or conversion failures close the dialog first and then pass the throwable's
            // text to the shared failure handler.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                ProgressDialogFactory.hideProgressDialog()
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Builds a non-cancellable dialog, so back presses and outside touches do not close it; only
     * Cancel, or Proceed with non-empty input, dismisses it.
     */
    private fun forgotPasswordPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_forgotpassword)
        dialog.setCancelable(false)

        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            // trim with it <= ' ' strips spaces and all control characters from both ends, so
            // input made only of whitespace counts as empty.
            val userEmail = dialog.findViewById<EditText>(R.id.pop_phoneNumber)?.text.toString().trim { it <= ' ' }
            when {
                userEmail.isEmpty() -> CustomToastMessage().toastMessage(applicationContext, "Please Enter Email/Phone Number")
                else -> {
                    // The request is started before the dialog is cancelled, and it uses the
                    // activity as context so the progress dialog and reply popup attach to the
                    // activity rather than the closing dialog.
                    forgotRequest(this@LoginActivity, userEmail)
                    dialog.cancel()
                }
            }
        }

        dialog.findViewById<Button>(R.id.cancel).setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Posts the username and API key for a password reset and shows the server's msg text in a
     * popup when the HTTP call succeeds.
     */
    private fun forgotRequest(myContext: Context, email: String) {
        val jsonObject = JSONObject()
        jsonObject.put("username", email)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().forgotRequest(jsonObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        // The logged copy drops X-API-KEY; the body sent keeps it.
        Log.d("____body ::", JSONObject(jsonObject.toString()).apply { remove("X-API-KEY") }.toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(response.body()))
                    Log.d("____response ::", " $jsonObject")
                    // getString throws if msg is missing; that exception is not caught here, so
                    // the hide call below would not be reached.
                    BaseActivity.responsePopup(myContext, jsonObject.getString("msg"))
                } else CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                // Runs after both the success and non-2xx branches, closing the dialog opened in
                // forgotRequest.
                ProgressDialogFactory.hideProgressDialog()
            }

            // Only reports the failure through the shared handler; this method makes no
            // hideProgressDialog call of its own.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }
}
