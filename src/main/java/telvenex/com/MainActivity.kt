/*
 * Hosts the main shell: a drawer, a bottom tab bar and a header that swap screens into
 * frame_container, plus a header clock shown in the business time zone. onCreate binds header
 * views into companion fields so other screens can reach them. For a logged-in user it copies the
 * stored session into Constant, starts the clock, fires the roles, count and notification
 * requests, and finally calls manageItemsView, which uses Constant.userTypeList to choose the
 * visible tabs and the first screen. Navigation here sets the fragment field and then calls
 * fragmentCalling. The clock runs on Timer T, which onResume rebuilds and onPause and logout
 * cancel.
 */
package telvenex.com

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.facebook.stetho.Stetho
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.fragment.AllSuccessFragment
import telvenex.com.fragment.DashBoardFragment
import telvenex.com.fragment.FeedBackFormFragment
import telvenex.com.fragment.HomeFragment
import telvenex.com.fragment.SettingFragment
import telvenex.com.fragment.TabsReservations
import telvenex.com.fragment.TakeOutFragment
import telvenex.com.interfaces.ISearchListener
import telvenex.com.kitchen.KitchenFragment
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.FloorsList
import telvenex.com.pojo.UserTypeModel
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.padding
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also registered as the drawer's item listener, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Screen picked most recently; fragmentCalling reads it with !!, so each navigation path
     * assigns it just before calling.
     */
    var fragment: Fragment? = null
    /**
     * This Timer is shared by the header clock. It is cancelled in onPause and again on logout;
     * onResume starts the clock again on a new one.
     */
    internal var T = Timer()
    /**
     * Time zone id copied from Constant.KEY_TIMEZone on every clock tick; it stays empty until the
     * first tick.
     */
    internal var tz = ""
    /**
     * Drawer menu, bound in manageItemsView before its items are looked up.
     */
    lateinit var headerMenu: Menu
    /**
     * Bottom navigation container shown or hidden by manageBotttomView.
     */
    lateinit var ll_bottom: LinearLayout
    lateinit var sessionManager: SessionManager
    /**
     * Source of the device token that NotificationApi sends.
     */
    lateinit var sessionManagerPrinter: SessionManagerPrinter

    /**
     * Order matters: the companion view fields are bound before any click handler or
     * reservationsCount call reads them. manageItemsView runs last because it reads the
     * Constant.userTypeList filled in the login block.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Enables Stetho's default inspection, so network traffic and storage can be viewed from
        // Chrome developer tools.
        Stetho.initializeWithDefaults(this)
        sessionManager = SessionManager(this)
        sessionManagerPrinter = SessionManagerPrinter(this)
        openCount = "1"
        // These views go into companion fields, so fragments and static helpers can update the
        // header and the badges without holding this activity; every new instance binds them again
        // to its own views.
        HeaderMenu_ = findViewById(R.id.HeaderMenu)
        headerTitle_ = findViewById(R.id.HeaderTitle)
        HeaderTime_ = findViewById(R.id.HeaderTime)
        takeOutCount_ = findViewById(R.id.takeOutCount)
        reservationCountTv = findViewById(R.id.resCount)
        ongoingCountTv = findViewById(R.id.ongoingCount)
        nav_view_ = findViewById(R.id.nav_view)
        footer_ = findViewById(R.id.footer_layout)
        ll_bottom = findViewById(R.id.ll_bottom_view)
        nav_view_.setNavigationItemSelectedListener(this)
        toolbar.setNavigationIcon(R.drawable.menu)
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        // The toolbar argument is null, so the toggle draws no icon of its own and HeaderMenu_
        // opens the drawer instead. Each slide brings the drawer view to the front and lays it out
        // again, so the drawer is drawn above the content.
        val toggle = object : ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), null, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                drawer.bringChildToFront(drawerView)
                drawer.requestLayout()
            }
        }
        // Registering the toggle lets it follow drawer events; syncState then matches its state to
        // whether the drawer is open now.
        findViewById<DrawerLayout?>(R.id.drawer_layout)?.setDrawerListener(toggle)
        toggle.syncState()

        // While is_back_enabled is set (see EnableDisableBackButton), the header button acts as
        // back; otherwise it toggles the drawer.
        HeaderMenu_.setOnClickListener {
            if (is_back_enabled) {
                onBackPressed()
            } else if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            } else {
                val drawer_sub = findViewById<DrawerLayout?>(R.id.drawer_layout)
                drawer_sub?.openDrawer(GravityCompat.START)
            }
        }

        // Each bottom tab refreshes the badge counts and swaps in its screen. Nothing happens when
        // the header title already contains that tab's label, so tapping the current tab neither
        // reloads the counts nor rebuilds the screen.
        findViewById<ImageView>(R.id.reserve_table).setOnClickListener {
            if (!headerTitle_.text.toString().contains(resources.getString(R.string.TakeoutString))) {
                reservationsCount(this, reservationCountTv, ongoingCountTv, takeOutCount_, "")
                fragment = TakeOutFragment()
                fragmentCalling()
            }
        }

        findViewById<ImageView>(R.id.walkin).setOnClickListener {
            if (!headerTitle_.text.toString().contains(resources.getString(R.string.WalkinSting))) {
                reservationsCount(this, reservationCountTv, ongoingCountTv, takeOutCount_, "")
                fragment = HomeFragment()
                fragmentCalling()
            }
        }

        findViewById<ImageView>(R.id.reservation).setOnClickListener {
            if (!headerTitle_.text.toString().contains(resources.getString(R.string.ReservationsString))) {
                reservationsCount(this, reservationCountTv, ongoingCountTv, takeOutCount_, "")
                fragment = ReservationsFragment()
                fragmentCalling()
            }
        }

        findViewById<ImageView>(R.id.ongoing).setOnClickListener {
            if (!headerTitle_.text.toString().contains(resources.getString(R.string.DineInString))) {
                reservationsCount(this, reservationCountTv, ongoingCountTv, takeOutCount_, "")
                fragment = OngoingFragment()
                fragmentCalling()
            }
        }

        // The drawer header shows the business name and email only after the session block below
        // has filled Constant.
        val headerView = nav_view_.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.profileName)
        val navUseremail = headerView.findViewById<TextView>(R.id.profileNumber)
        val sessionManager = SessionManager(this)
        // The session block below runs only when loginStatus reports true.
        sessionManager.checkLogin()
        if (sessionManager.loginStatus()) {
            // Any exception here is swallowed, for example a missing business type hitting the !!
            // or malformed user-type JSON. The failing line also skips the clock, roles, counts
            // and notification calls after it.
            try {
                val user = sessionManager.getUserDetails()
                Constant.EMAIL = user[SessionManager.KEY_EMAIL]
                Constant.BUSINESS_NAME = user[SessionManager.KEY_BUSINESS_NAME]
                Constant.BUSINESS_ID = user[SessionManager.KEY_BUSINESS_ID]
                Constant.KEY_TIMEZone = user[SessionManager.KEY_TIMEZone]
                // A missing currency becomes an empty string, so later readers of
                // Constant.KEY_Currency get text rather than null.
                if (user[SessionManager.KEY_Currency] != null) {
                    Constant.KEY_Currency = user[SessionManager.KEY_Currency]
                } else {
                    Constant.KEY_Currency = ""
                }
                Constant.RELATIONSHIP_ID = user[SessionManager.KEY_RELATIONSHIP_ID]
                Constant.HAVE_BRANCHS = user[SessionManager.KEY_HAVE_BRANCHES]
                Constant.BUSINESS_NAME = user[SessionManager.KEY_BUSINESS_NAME]
                Constant.USERTYPE = user[SessionManager.KEY_USERTYPE_ID]
                Constant.PHONENUMBER = user[SessionManager.KEY_PHONENUMBER]
                Constant.EMAIL = user[SessionManager.KEY_EMAIL]
                Constant.USER_ID = user[SessionManager.KEY_USER_ID]
                Constant.session_Token = user[SessionManager.KEY_Session_token]
                // A stored value that is not a number throws NumberFormatException and ends the
                // block at this line. The drawer's Sync item later compares this value with
                // BUSINESS_TYPE_6.
                Constant.business_type = user[SessionManager.KEY_BUSINESS_TYPE]!!.toInt()
                val gson = Gson()
                val jsonText = user[SessionManager.KEY_USER_TYPE]!!
                val jsonBusinessText = user[SessionManager.KEY_BUSINESS_TYPE_LIST]!!
                // Both lists are stored as JSON arrays of UserTypeModel. Each Constant list is
                // cleared before filling, so creating the activity again does not duplicate
                // entries.
                val prefUserTypeList = gson.fromJson(jsonText, Array<UserTypeModel>::class.java).toList()
                val prefBusinessOptionsList = gson.fromJson(jsonBusinessText, Array<UserTypeModel>::class.java).toList()
                Constant.userTypeList.clear()
                Constant.userTypeList.addAll(prefUserTypeList)
                Constant.businessOptionsList.clear()
                Constant.businessOptionsList.addAll(prefBusinessOptionsList)
                // merchant_type changes only when the stored app type is non-empty; otherwise it
                // keeps whatever value it had.
                if (!user[SessionManager.KEY_APP_TYPE].isNullOrEmpty()) Constant.merchant_type = user[SessionManager.KEY_APP_TYPE]
                navUsername.text = Constant.BUSINESS_NAME
                navUseremail.text = Constant.EMAIL
                timeZone()
                // These three requests are asynchronous. Their callbacks fill
                // Constant.ROLES_ARRAY, set the badge TextViews and log the notification reply
                // after onCreate has returned.
                rolesRequest(this)
                reservationsCount(this, reservationCountTv, ongoingCountTv, takeOutCount_, "main")
                NotificationApi()
            } catch (e: Exception) {
            }
        }
        // This also runs when the user is logged out or the block failed. With an empty
        // Constant.userTypeList the loop does nothing and only the bottom-bar visibility check at
        // its end applies.
        manageItemsView()
    }

    /**
     * While enabled, the drawer is locked closed, so a swipe cannot open it, and the header button
     * calls onBackPressed. The flag lives in the companion, so it outlasts this activity instance
     * until it is set again.
     */
    fun EnableDisableBackButton(back_button_enabled: Boolean) {
        is_back_enabled = back_button_enabled
        if (back_button_enabled) {
            HeaderMenu_.setImageResource(R.drawable.ic_back)
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            HeaderMenu_.setImageResource(R.drawable.menu)
        }
    }

    /**
     * Closes the drawer only if it is open; called after each screen swap.
     */
    private fun menuOpenCLose() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Hides the keyboard, then replaces whatever is in frame_container with fragment and closes
     * the drawer. The transaction is never added to the back stack, so back from a screen swapped
     * in here does not return to the previous screen.
     */
    private fun fragmentCalling() {
        BaseActivity.hideKeyboard(this)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // The !! throws if fragment is null; every caller in this class assigns it just before.
        fragmentTransaction.replace(R.id.frame_container, fragment!!)
        fragmentTransaction.commit()
        menuOpenCLose()
    }

    /**
     * Back first closes an open drawer. Otherwise the six listed screens always ask to exit. Any
     * other screen pops the back stack if it has entries and asks to exit if it is empty. For
     * example, on KitchenFragment with an empty back stack the exit dialog appears; with one
     * entry, super pops it.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            val fm = supportFragmentManager
            val currentFragment = fm.findFragmentById(R.id.frame_container)
            if (currentFragment is AllSuccessFragment) {
                exitPopup()
            } else if (currentFragment is FeedBackFormFragment) {
                exitPopup()
            } else if (currentFragment is TakeOutFragment) {
                exitPopup()
            } else if (currentFragment is HomeFragment) {
                exitPopup()
            } else if (currentFragment is TabsReservations) {
                exitPopup()
            } else if (currentFragment is OngoingFragment) {
                exitPopup()
            } else if (fm.backStackEntryCount >= 1) {
                super.onBackPressed()
            } else {
                exitPopup()
            }
        }
    }

    private fun clearBackStack() {
        val fm = supportFragmentManager
        val count = fm.backStackEntryCount
        for (i in 0 until count) {
            fm.popBackStack()
        }
    }

    public override fun onPause() {
        super.onPause()
        // A cancelled java.util.Timer cannot take new tasks, so onResume schedules the header
        // clock on a new Timer.
        T.cancel()
        // purge drops the cancelled tasks from the timer's queue.
        T.purge()
    }

    public override fun onResume() {
        super.onResume()
        // the clock scheduled in onCreate or before a pause is replaced, so only one runs
        T.cancel()
        T = Timer()
        timeZone()
    }

    /**
     * Each item builds a new screen instance and swaps it in. The drawer is closed after every
     * item, and returning true marks the item as selected.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Walk_ins -> {
                fragment = HomeFragment()
                fragmentCalling()
            }

            R.id.Reservations -> {
                fragment = ReservationsFragment()
                fragmentCalling()
            }

            R.id.Kitchen_Orders -> {
                fragment = KitchenFragment()
                fragmentCalling()
            }

            R.id.On_going -> {
                fragment = OngoingFragment()
                fragmentCalling()
            }

            R.id.ReserveTables -> {
                fragment = TakeOutFragment()
                fragmentCalling()
            }

            R.id.dashboard -> {
                fragment = DashBoardFragment()
                fragmentCalling()
            }

            // The sync is started through a new HomeFragment instance, and the screen is
            // switched 2 s later without holding up the main thread, where its replies arrive.
            // Business type 6 lands on takeout, and all others land on walk-ins.
            R.id.Refresh -> {
                HomeFragment().updateTablesList(this, "sync")
                Handler().postDelayed({
                fragment = if (Constant.business_type == Constant.BUSINESS_TYPE_6) {
                    TakeOutFragment()
                } else {
                    HomeFragment()
                }
                fragmentCalling()
                }, 2000)
            }

            R.id.Setting -> {
                fragment = SettingFragment()
                fragmentCalling()
            }

            // Logout only opens the confirmation dialog; the session is cleared in its Yes
            // handler.
            R.id.Logout -> {
                secessionLogout(this, "Are you sure you want to Logout?")
            }

        }
        // Runs for every item, including Logout while its dialog is showing.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Schedules the tick on the current T. Scheduling on a cancelled Timer throws
     * IllegalStateException, which is why onResume creates a new Timer before calling this.
     * Calling it twice on the same Timer would run two ticks per second. When logged out, nothing
     * is scheduled.
     */
    private fun timeZone() {
        val sessionManager = SessionManager(this)
        // refreshes the header clock every second in the business time zone
        if (sessionManager.loginStatus()) T.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the view and the companion fields
                // are written on the UI thread.
                runOnUiThread {
                    try {
                        // The id is read again on every tick, so a changed Constant.KEY_TIMEZone
                        // takes effect within a second. A null turns into "null", which
                        // TimeZone.getTimeZone does not recognise and maps to GMT.
                        tz = Constant.KEY_TIMEZone.toString()
                        val date = getDateInTimeZone(Date(), tz)
                        // The 12-hour pattern shows 14:05 as 02:05 PM; the AM/PM text follows the
                        // device locale.
                        HeaderTime_.text = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date)
                        // the pickers' defaults and minimum times follow the same clock
                        val cal = Calendar.getInstance()
                        cal.time = date
                        // Calendar.MONTH is zero-based, so March is stored as 2 in G_Month.
                        // HOUR_OF_DAY is 0–23.
                        G_Year = cal[Calendar.YEAR]
                        G_Month = cal[Calendar.MONTH]
                        G_Date = cal[Calendar.DAY_OF_MONTH]
                        G_Hours = cal[Calendar.HOUR_OF_DAY]
                        G_Min = cal[Calendar.MINUTE]
                        // Unlike the header text, TIME_ZONE_TIME uses a 24-hour pattern, so
                        // 14:05:09 stays 14:05:09 here. These formatters use the default locale
                        // and zone, which is the right frame for the shifted Date from
                        // getDateInTimeZone.
                        TIME_ZONE_DATE = SimpleDateFormat("dd-MM-yyyy").format(date)
                        TIME_ZONE_TIME = SimpleDateFormat("HH:mm:ss").format(date)
                        // dd-MMM-yyyy adds the short month name in the device locale.
                        TmeZone_date_dd_MMM_yyyy = SimpleDateFormat(DateFormat_dd_MMM_yyyy).format(date)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }, 1000, 1000)
    }

    /**
     * Returns a Date whose fields in the device's default zone equal the wall-clock fields in
     * timeZoneId; it is not the same instant. Example: device on UTC, business zone 5:30 ahead,
     * 10:00 UTC now. mbCal reads 15:30, cal is set to 15:30 in UTC, and any default-zone formatter
     * then prints 15:30.
     */
    fun getDateInTimeZone(currentDate: Date, timeZoneId: String): Date {
        val tz = TimeZone.getTimeZone(timeZoneId)
        val mbCal = GregorianCalendar(tz)
        mbCal.setTimeInMillis(currentDate.getTime())

        // The Calendar is in the device zone, and every field down to milliseconds is overwritten,
        // so nothing from the current time remains.
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, mbCal[Calendar.YEAR])
        cal.set(Calendar.MONTH, mbCal[Calendar.MONTH])
        cal.set(Calendar.DAY_OF_MONTH, mbCal[Calendar.DAY_OF_MONTH])
        cal.set(Calendar.HOUR_OF_DAY, mbCal[Calendar.HOUR_OF_DAY])
        cal.set(Calendar.MINUTE, mbCal[Calendar.MINUTE])
        cal.set(Calendar.SECOND, mbCal[Calendar.SECOND])
        cal.set(Calendar.MILLISECOND, mbCal[Calendar.MILLISECOND])
        return cal.getTime()
    }

    /**
     * A cancelable dialog: Yes calls finishAffinity, which closes this activity and the activities
     * below it in its task; No only dismisses it.
     */
    fun exitPopup() {
        val dialog = Dialog(this@MainActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_exit)
        dialog.setCancelable(true)
        // Keeps the soft keyboard hidden while the dialog is showing.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.findViewById<Button>(R.id.proceed).setText("Yes")
        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            this@MainActivity.finishAffinity()
        }
        dialog.findViewById<Button>(R.id.cancel).setText("No")
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Yes or No. Yes stops the header clock,
     * logs out through SessionManager and resets the stored badge counts to "0". If this activity
     * resumes later, onResume builds a new Timer, but timeZone schedules no tick unless
     * loginStatus is true again.
     */
    private fun secessionLogout(mContext: Context, response: String) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_exit)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.message__).setText(response)
        dialog.findViewById<Button>(R.id.proceed).setText("Yes")
        dialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            dialog.dismiss()
            T.cancel()
            T.purge()
            SessionManager(mContext).logoutUser()
            reservation_count = "0"
            ongoing_count = "0"
        }
        dialog.findViewById<Button>(R.id.cancel).setText("No")
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        // Dialog.show can throw when the context's window is gone; that exception is only printed.
        try {
            dialog.show()
        } catch (er: Exception) {
            er.printStackTrace()
        }
    }

    /**
     * Posts the user type and session tokens as one JSON string to the roles endpoint. On each
     * response, ROLES_ARRAY is first reset to empty, so a reply with a false status or an error
     * leaves no earlier roles behind. A network failure only shows a toast and leaves ROLES_ARRAY
     * as it was.
     */
    private fun rolesRequest(myContext: Context) {
        val params = JSONObject()
        params.put("user_type_id", Constant.USERTYPE)
        params.put("session_token", Constant.session_Token)
        params.put("logout_token", Constant.USER_ID)
        params.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)
        val call = ServiceBaseAPI.url.roles(params.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                Constant.ROLES_ARRAY = JSONArray()
                try {
                    if (response.isSuccessful) {
                        // Gson turns the body back into text so org.json can read it. A null body
                        // becomes "null", which JSONObject rejects; the outer catch swallows that,
                        // leaving the array empty.
                        val json = Gson().toJson(response.body())
                        val jsonObject = JSONObject(json)
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            Constant.ROLES_ARRAY = jsonObject.getJSONArray("roles")
                        }
                    } else {
                        try {
                            // A non-2xx reply shows the server's message field. The generic error
                            // text is used when the error body is missing, is not JSON, or has no
                            // message.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            CustomToastMessage().toastMessage(myContext, jObjError.getString("message"))
                        } catch (e: java.lang.Exception) {
                            CustomToastMessage().toastMessage(myContext, myContext.resources.getString(R.string.errorString))
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                CustomToastMessage().toastMessage(myContext, myContext.resources.getString(R.string.errorString))
            }
        })
    }

    //for search bar
    lateinit var iSearchListener: ISearchListener
    /**
     * Set in onCreateOptionsMenu. The search methods check isInitialized because they can run
     * before the options menu is built.
     */
    lateinit var menu: Menu
    lateinit var searchView: SearchView
    /**
     * Swaps the custom header for the support toolbar and back again. Example:
     * HideShowToolbarSearch(true, "Orders") hides header_id, shows the toolbar titled Orders with
     * a back arrow that calls onBackPressed, and shows the search item after 200 ms.
     */
    fun HideShowToolbarSearch(search_shown: Boolean, toolbar_title: String) {
        if (search_shown) {
            findViewById<View>(R.id.header_id).visibility = View.GONE
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
            findViewById<Toolbar>(R.id.toolbar).title = toolbar_title
            // Anko's padding setter applies 5 px to all four sides.
            findViewById<Toolbar>(R.id.toolbar).padding = 5
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
            HideShowSearchView(true)
        } else {
            findViewById<View>(R.id.header_id).visibility = View.VISIBLE
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            if (this::menu.isInitialized) {
                HideShowSearchView(false)
            }
        }
    }

    /**
     * Showing waits 200 ms and checks menu again when it runs, so a menu built just after the call
     * still gets its item shown. Hiding happens at once and also collapses an open search field.
     */
    fun HideShowSearchView(visible: Boolean) {
        if (visible) {
            val handler = Handler()
            handler.postDelayed({
                if (this@MainActivity::menu.isInitialized) {
                    menu.findItem(R.id.search_view).isVisible = visible
                }
            }, 200)
        } else {
            if (this::menu.isInitialized) {
                // setVisible returns the same MenuItem, so search is the search_view item.
                val search = menu.findItem(R.id.search_view).setVisible(visible)
                search.collapseActionView()
                search.isVisible = false
            }
        }
    }

    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    fun SetSearchViewListener(iSearchListener: ISearchListener) {
        this.iSearchListener = iSearchListener
    }

    /**
     * The !! throws if the framework passes a null menu. The search item starts visible;
     * HideShowSearchView changes it afterwards.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.header_menuitem, menu)
        this.menu = menu!!
        val search = menu.findItem(R.id.search_view)
        search.setVisible(true)
        // the typed text goes to the screen that registered through SetSearchViewListener
        searchView = search.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false on submit leaves submit handling to the SearchView; filtering is
            // driven by text changes instead, with null text sent as empty.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                if (this@MainActivity::iSearchListener.isInitialized) iSearchListener.onSearch(newText ?: "")
                return true
            }
        })
        search.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            // The cancel event is sent only while the item reports its view expanded and a
            // listener is registered. Returning true lets the collapse go ahead.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                if (item.isActionViewExpanded && this@MainActivity::iSearchListener.isInitialized) iSearchListener.onSearchCancel()
                return true
            }
        })
        return true
    }

    /**
     * Walks Constant.userTypeList in order. Each entry is matched by its userType label and shows
     * or hides a drawer item and bottom tab, renaming both to userName. An entry counts as enabled
     * only when userTypeId and businessTypeId are both "1". A default entry also opens its screen,
     * so with several defaults the last one in the list is shown. Unknown labels are ignored. An
     * exception ends the pass, leaving later entries unapplied.
     */
    fun manageItemsView() {
        try {
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            headerMenu = navigationView.menu
            val take_away_view = headerMenu.findItem(R.id.ReserveTables)
            val walk_in_view = headerMenu.findItem(R.id.Walk_ins)
            val reservations_view = headerMenu.findItem(R.id.Reservations)
            val dine_in_view = headerMenu.findItem(R.id.On_going)
            val kitchenOrders = headerMenu.findItem(R.id.Kitchen_Orders)
            val refresh = headerMenu.findItem(R.id.Refresh)
            val setting_view = headerMenu.findItem(R.id.Setting)
            val dashBoard_view = headerMenu.findItem(R.id.dashboard)
            // For an empty list, 0..-1 is an empty range, so the loop body never runs.
            for (i in 0..Constant.userTypeList.size - 1) {
                // A null userType fails this cast; the outer catch logs it and stops the pass.
                val clickedOption = Constant.userTypeList.get(i).userType as String
                when (clickedOption) {
                    "Takeout Pickup" -> {
                        // Pickup keeps the drawer item and the bottom takeout tab visible even
                        // when disabled; only pickUpTabVisible and the labels differ.
                        if (Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1") {
                            take_away_view.setVisible(true)
                            take_away_view.title = Constant.userTypeList[i].userName
                            Constant.pickUpTabVisible = true
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtBottomTakeout).text = Constant.userTypeList[i].userName
                        } else {
                            Constant.pickUpTabVisible = false
                            take_away_view.setVisible(true)
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                        }
                    }

                    "Takeout Delivery" -> {
                        if (Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1") {
                            take_away_view.setVisible(true)
                            Constant.deliveryTabVisible = true
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                            take_away_view.title = Constant.userTypeList[i].userName
                        } else {
                            take_away_view.setVisible(true)
                            Constant.deliveryTabVisible = false
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                        }
                        // This check reads entries 0 and 1 directly, whatever their labels, so
                        // those two are expected to be the pickup and delivery entries; a list
                        // shorter than two throws and ends the pass. Example: entry 0 enabled and
                        // entry 1 disabled gives pickup on and delivery off, with the tab labelled
                        // by this delivery entry's userName. When both are disabled, the takeout
                        // tab and drawer item are hidden.
                        if (Constant.userTypeList.get(0).userTypeId == "1" && Constant.userTypeList.get(0).businessTypeId == "1"
                            && Constant.userTypeList.get(1).userTypeId == "1" && Constant.userTypeList.get(1).businessTypeId == "1") {
                            take_away_view.setVisible(true)
                            Constant.deliveryTabVisible = true
                            Constant.pickUpTabVisible = true
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtBottomTakeout).text = "TakeOut"
                        } else if (Constant.userTypeList.get(0).userTypeId == "1" && Constant.userTypeList.get(0).businessTypeId == "1") {
                            take_away_view.setVisible(true)
                            Constant.deliveryTabVisible = false
                            Constant.pickUpTabVisible = true
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtBottomTakeout).text = Constant.userTypeList[i].userName
                        } else if (Constant.userTypeList.get(1).userTypeId == "1" && Constant.userTypeList.get(1).businessTypeId == "1") {
                            take_away_view.setVisible(true)
                            Constant.deliveryTabVisible = true
                            Constant.pickUpTabVisible = false
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtBottomTakeout).text = Constant.userTypeList[i].userName
                        } else {
                            take_away_view.setVisible(false)
                            Constant.deliveryTabVisible = false
                            Constant.pickUpTabVisible = false
                            findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility = View.GONE
                        }
                        // Takeout opens when either entry 0 or entry 1 is default, without
                        // checking whether that entry is enabled.
                        if (Constant.userTypeList.get(0).isDefault == "1" || Constant.userTypeList.get(1).isDefault == "1") {
                            fragment = TakeOutFragment()
                            fragmentCalling()
                            BaseActivity.fragment = TakeOutFragment()
                            BaseActivity.fragmentCallingFromBaseActivity(this)
                        }
                    }

                    "Reservations" -> {
                        // When disabled, both the drawer item and the bottom tab are hidden; the
                        // default screen opens only when the entry is enabled. Walk In and Dine In
                        // follow the same rule.
                        if (Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1") {
                            reservations_view.setVisible(true)
                            findViewById<RelativeLayout>(R.id.rl_reservation).visibility = View.VISIBLE
                            reservations_view.title = Constant.userTypeList[i].userName
                            findViewById<TextView>(R.id.txtBottomReservation).text = Constant.userTypeList[i].userName
                            if (Constant.userTypeList[i].isDefault == "1") {
                                fragment = ReservationsFragment()
                                fragmentCalling()
                                BaseActivity.fragment = ReservationsFragment()
                                BaseActivity.fragmentCallingFromBaseActivity(this)
                            }
                        } else {
                            reservations_view.setVisible(false)
                            findViewById<RelativeLayout>(R.id.rl_reservation).visibility = View.GONE
                        }
                    }

                    "Walk In" -> {
                        if (Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1") {
                            walk_in_view.setVisible(true)
                            findViewById<RelativeLayout>(R.id.rl_walkin).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtBottomWalkIn).text = Constant.userTypeList[i].userName
                            walk_in_view.title = Constant.userTypeList[i].userName
                            if (Constant.userTypeList[i].isDefault == "1") {
                                fragment = HomeFragment()
                                fragmentCalling()
                                BaseActivity.fragment = HomeFragment()
                                BaseActivity.fragmentCallingFromBaseActivity(this)
                            }
                        } else {
                            walk_in_view.setVisible(false)
                            findViewById<RelativeLayout>(R.id.rl_walkin).visibility = View.GONE
                        }
                    }

                    "Orders" -> {
                        // Orders has no bottom tab. Its default check sits outside the enabled
                        // test, so a default entry opens the kitchen screen even when the drawer
                        // item is hidden; Dashboard and setting behave the same way.
                        kitchenOrders.setVisible(Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1")
                        kitchenOrders.title = Constant.userTypeList[i].userName
                        if (Constant.userTypeList[i].isDefault == "1") {
                            fragment = KitchenFragment()
                            fragmentCalling()
                            BaseActivity.fragment = KitchenFragment()
                            BaseActivity.fragmentCallingFromBaseActivity(this)
                        }
                    }

                    "Dine In" -> {
                        if (Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1") {
                            dine_in_view.setVisible(true)
                            findViewById<RelativeLayout>(R.id.rl_ongoing).visibility = View.VISIBLE
                            dine_in_view.title = Constant.userTypeList[i].userName
                            findViewById<TextView>(R.id.txtBottomDineIn).text = Constant.userTypeList[i].userName
                            if (Constant.userTypeList[i].isDefault == "1") {
                                fragment = OngoingFragment()
                                fragmentCalling()
                                BaseActivity.fragment = OngoingFragment()
                                BaseActivity.fragmentCallingFromBaseActivity(this)
                            }
                        } else {
                            findViewById<RelativeLayout>(R.id.rl_ongoing).visibility = View.GONE
                            dine_in_view.setVisible(false)
                        }
                    }

                    "Dashboard" -> {
                        dashBoard_view.setVisible(Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1")
                        dashBoard_view.title = Constant.userTypeList[i].userName
                        if (Constant.userTypeList[i].isDefault == "1") {
                            fragment = DashBoardFragment()
                            fragmentCalling()
                            BaseActivity.fragment = DashBoardFragment()
                            BaseActivity.fragmentCallingFromBaseActivity(this)
                        }
                    }

                    "Sync" -> {
                        // Sync only sets the visibility and title of the drawer's Refresh item; it
                        // never opens a screen.
                        refresh.setVisible(Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1")
                        refresh.title = Constant.userTypeList[i].userName
                    }

                    "setting" -> {
                        setting_view.setVisible(Constant.userTypeList[i].userTypeId == "1" && Constant.userTypeList[i].businessTypeId == "1")
                        setting_view.title = Constant.userTypeList[i].userName
                        if (Constant.userTypeList[i].isDefault == "1") {
                            fragment = SettingFragment()
                            fragmentCalling()
                            BaseActivity.fragment = SettingFragment()
                            BaseActivity.fragmentCallingFromBaseActivity(this)
                        }
                    }
                }
            }
            // The whole tab bar is hidden only when all four tabs are gone. A tab the loop never
            // touched keeps its visibility from the layout.
            if (findViewById<RelativeLayout>(R.id.rl_reserve_table).visibility == View.GONE && findViewById<RelativeLayout>(R.id.rl_walkin).visibility == View.GONE &&
                findViewById<RelativeLayout>(R.id.rl_reservation).visibility == View.GONE && findViewById<RelativeLayout>(R.id.rl_ongoing).visibility == View.GONE
            ) {
                findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Logs both the stack trace and the message.
            e.printStackTrace()
            Log.e("ERROR Main:- ", e.message.toString())
        }
    }

    /**
     * Shows or hides ll_bottom_view as a whole; it does not change the per-tab visibility set by
     * manageItemsView.
     */
    fun manageBotttomView(isVisible: Boolean) {
        if (isVisible)
            ll_bottom.visibility = View.VISIBLE
        else
            ll_bottom.visibility = View.GONE
    }

    /**
     * Sends the printer session's device token, fixed title and body text, and the session tokens
     * to the notifications endpoint. A successful reply is only logged. A non-2xx reply shows a
     * connection-problem toast, and a transport failure goes to BaseActivity.onFailureFunction.
     */
    private fun NotificationApi() {
        val params = JSONObject()
        params.put("devicetoken", sessionManagerPrinter.getDeviceToken())
        params.put("title", "Test")
        params.put("body", "Messages Testing")
        params.put("session_token", Constant.session_Token)
        params.put("logout_token", Constant.USER_ID)
        params.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)
        val call = ServiceBaseAPI.url.notifications(params.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, responseObject: Response<JsonObject?>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("Notification Res", " " + jsonObject)
                    jsonObject.getBoolean("status")
                } else {
                    CustomToastMessage().toastMessage(this@MainActivity, this@MainActivity.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                BaseActivity.onFailureFunction(this@MainActivity, t.toString())
            }
        })
    }

    /**
     * Static state shared with other screens: view handles from the most recent onCreate,
     * navigation flags, clock-derived date and time values, and the last badge counts. It outlives
     * any single activity instance.
     */
    companion object {
        lateinit var headerTitle_: TextView
        lateinit var HeaderMenu_: ImageView
        lateinit var nav_view_: NavigationView
        lateinit var HeaderTime_: TextView
        lateinit var takeOutCount_: TextView
        lateinit var reservationCountTv: TextView
        lateinit var ongoingCountTv: TextView
        lateinit var footer_: LinearLayout
        /**
         * Read by the header button in onCreate and set by EnableDisableBackButton.
         */
        var is_back_enabled = false
        var openCount = ""
        var floorsAllList: MutableList<FloorsList> = ArrayList<FloorsList>()
        var spinnerFloorList: MutableList<String> = ArrayList<String>()

        var id = ""

        //for time update
        var G_Date = 0
        /**
         * These stay 0 until the first clock tick, one second after timeZone schedules it; G_Month
         * is zero-based.
         */
        var G_Month = 0
        var G_Year = 0
        var G_Hours = 0
        var G_Min = 0

        var deviceId = ""
        var email = ""
        var phone = ""
        var userId = ""
        var userName = ""
        var userType = ""
        var userLocation = ""
        var userLogo = ""
        var customerID = ""
        var DateFormat_dd_MMMM = "dd-MMMM"
        /**
         * The clock uses this pattern to fill TmeZone_date_dd_MMM_yyyy, so changing it changes
         * that value from the next tick.
         */
        var DateFormat_dd_MMM_yyyy = "dd-MMM-yyyy"
        var TmeZone_date_dd_MMM_yyyy = ""
        /**
         * Empty until the first clock tick; after that they hold the business-zone date
         * (dd-MM-yyyy) and 24-hour time.
         */
        var TIME_ZONE_DATE = ""
        var TIME_ZONE_TIME = ""
        /**
         * Last non-empty counts from the server, shown when a later reply sends an empty value;
         * logout resets both to "0".
         */
        var reservation_count: String? = "0"
        var ongoing_count: String? = "0"

        /**
         * Posts the business id, branch flag and session tokens, then writes the three counts to
         * the given TextViews. Example: status true with Reservations_Count "4", ongoing "" and
         * takeout "2" shows and stores 4, shows the stored ongoing_count, and shows 2; takeout has
         * no stored fallback. A false status whose content equals Expired Session Token, ignoring
         * case, opens sessionOutPopup; any other false status shows a generic error toast.
         */
        fun reservationsCount(myContext: Context, reservationTV: TextView, ongoingTV: TextView, takeOutTV: TextView, callingLocation: String) {
            val params = JSONObject()
            params.put("business_id", Constant.BUSINESS_ID)
            params.put("have_brchs", Constant.HAVE_BRANCHS)
            params.put("session_token", Constant.session_Token)
            params.put("logout_token", Constant.USER_ID)
            params.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)
            val call = ServiceBaseAPI.url.reservationsCount(params.toString(), BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    try {
                        if (response.isSuccessful) {
                            // JsonObject.toString produces its JSON text, which org.json then
                            // parses.
                            val json = response.body().toString()
                            val jsonObject = JSONObject(json)
                            try {
                                val status = jsonObject.getBoolean("status")
                                if (status) {
                                    // All three keys are read before any view changes, so a reply
                                    // missing any one of them throws into the inner catch and
                                    // leaves every badge as it was.
                                    val reservations_count = jsonObject.getString("Reservations_Count")
                                    val ongoing = jsonObject.getString("ongoing")
                                    val takeout = jsonObject.getString("takeout")
                                    if (reservations_count != null && reservations_count.isNotEmpty()) {
                                        reservationTV.text = reservations_count
                                        reservation_count = reservations_count
                                    } else {
                                        reservationTV.text = reservation_count
                                    }
                                    if (ongoing != null && ongoing.isNotEmpty()) {
                                        ongoingTV.text = ongoing
                                        ongoing_count = ongoing
                                    } else {
                                        ongoingTV.text = ongoing_count
                                    }
                                    if (takeout != null && takeout.isNotEmpty()) takeOutTV.text = takeout
                                } else {
                                    if (jsonObject.getString("content").equals("Expired Session Token", ignoreCase = true)) { // session out
                                        sessionOutPopup(myContext, jsonObject.getString("content"))
                                    } else {
                                        CustomToastMessage().toastMessage(myContext, myContext.resources.getString(R.string.errorString))
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                CustomToastMessage().toastMessage(myContext, jObjError.getString("message"))
                            } catch (e: java.lang.Exception) {
                                CustomToastMessage().toastMessage(myContext, "")
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                // Transport failures go to BaseActivity.onFailureFunction with the throwable's
                // text.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    BaseActivity.onFailureFunction(myContext, t.toString())
                }
            })
        }

        /**
         * The dialog cannot be cancelled and offers only OK, which logs out through
         * SessionManager. An exception from show, such as when the context no longer has a window,
         * is ignored, and then no logout happens.
         */
        fun sessionOutPopup(myContext: Context, response: String) {
            val dialog = Dialog(myContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_response)
            dialog.setCancelable(false)
            // Keeps the soft keyboard hidden while the session-expired message is shown.
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            (dialog.findViewById<View>(R.id.response) as TextView).setText(response)
            dialog.findViewById<View>(R.id.ok).setOnClickListener {
                dialog.dismiss()
                SessionManager(myContext).logoutUser()
            }
            try {
                dialog.show()
            } catch (er: Exception) {
            }
        }
    }
}
