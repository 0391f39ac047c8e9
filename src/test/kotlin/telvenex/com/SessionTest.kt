/*
 * Tests login, session handling, navigation, settings and printing of the point-of-sale app under
 * Robolectric against the test backend. Each test either builds LoginActivity itself or logs in
 * through JobTest's login(), then drives views, the navigation drawer and the bottom tabs, waiting
 * with idleUntil for server replies, fragment changes and popups. Sessions are expired by
 * restarting the backend on its port, so the new server holds none; features are switched off by
 * restarting it with an edited seed. Popups are read through ShadowDialog and toasts through
 * toast().
 */
package telvenex.com

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.epson.epos2.printer.Printer
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import telvenex.backend.BackendServer
import telvenex.com.fragment.CartFragment
import telvenex.com.fragment.DashBoardFragment
import telvenex.com.fragment.HomeFragment
import telvenex.com.fragment.SettingFragment
import telvenex.com.fragment.TakeOutFragment
import telvenex.com.kitchen.KitchenFragment
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant

/**
 * Shares the backend, login() and view helpers of JobTest; server is reassigned here whenever the
 * backend is restarted.
 */
class SessionTest : JobTest() {

    private fun popup(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Gives null when there is no dialog yet or the latest one has no response view.
     */
    private fun popupText(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.response)?.text?.toString()

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /** The server forgets every session, as when a session token expires. */
    private fun expireSessions() {
        // The same port is reused so the address the app already uses reaches the new server.
        val port = server.port
        server.stop()
        server = BackendServer.start(port)
    }

    /**
     * Opens a drawer item and waits until a fragment of that class is shown, labelled by its
     * simple name.
     */
    private fun open(main: MainActivity, id: Int, screen: Class<*>) {
        drawer(main, id)
        idleUntil(screen.simpleName) { screen.isInstance(main.shown()) }
    }

    @Test
    fun loggedOutStartShowsLoginForm() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no stored session, starting MainActivity sends the user to LoginActivity.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Only the clear-task bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun loginMistakesOnAFreshInstall() {
        // nothing is stored yet: no session, no printer address
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The email is checked first, then the password, so each tap reports only the first empty
        // field.
        login.click(R.id.proceed)
        assertEquals("Please enter valid Email/Phone", toast())
        login.type(R.id.Login_email, "admin@telvenex.com")
        login.click(R.id.proceed)
        assertEquals("Please enter valid password", toast())

        login.type(R.id.Login_Password, "admin12")
        login.click(R.id.proceed)
        // A wrong password gets the server's refusal in a popup; the password field is cleared, no
        // session is stored and no screen is started.
        idleUntil("the server's refusal") { popupText() == "Invalid email/phone or password" }
        assertEquals("", login.text(R.id.Login_Password))
        assertFalse(SessionManager(login).loginStatus())
        assertNull(shadowOf(login).nextStartedActivity)

        login.type(R.id.Login_Password, "admin123")
        // Cancel clears both fields even when they are filled.
        login.click(R.id.cancel)
        assertEquals("", login.text(R.id.Login_email))
        assertEquals("", login.text(R.id.Login_Password))
    }

    @Test
    fun forgotPasswordAsksTheServer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.forgotpassword)
        val forgot = popup()
        forgot.click(R.id.proceed)
        assertEquals("Please Enter Email/Phone Number", toast())
        // An empty field is refused with a toast and the popup stays open.
        assertTrue(forgot.isShowing)
        forgot.findViewById<EditText>(R.id.pop_phoneNumber).setText("admin@telvenex.com")
        forgot.click(R.id.proceed)
        idleUntil("the server's answer") { popupText() == "Password reset instructions have been sent to admin@telvenex.com" }
    }

    @Test
    fun loginStoresPrintersTablesAndOpensTheAllowedSections() {
        val main = login()
        val printer = SessionManagerPrinter(main)
        // Both printer addresses are stored from the login reply.
        assertEquals("TCP:127.0.0.1", printer.kotIpAddress)
        assertEquals("TCP:127.0.0.1", printer.printerIpAddress)
        val db = DatabaseHandler(main)
        // The login reply's floors, sections and tables are saved in the local database.
        assertEquals(2, db.getFloors("SELECT * FROM floors_list").size)
        assertEquals(3, db.getSection("SELECT * FROM section_list").size)
        assertEquals(12, db.getTables("SELECT * FROM table_list").size)

        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // With every feature on, every listed drawer item and bottom tab is visible.
        for (id in intArrayOf(R.id.Walk_ins, R.id.Reservations, R.id.Kitchen_Orders, R.id.On_going, R.id.ReserveTables, R.id.dashboard, R.id.Refresh, R.id.Setting))
            assertTrue(menu.findItem(id).isVisible)
        for (id in intArrayOf(R.id.rl_walkin, R.id.rl_reservation, R.id.rl_ongoing, R.id.rl_reserve_table))
            assertEquals(View.VISIBLE, main.findViewById<View>(id).visibility)
        assertEquals("TakeOut", main.text(R.id.txtBottomTakeout))
        idleUntil("the default screen") { main.shown() is HomeFragment }

        // the session's header clock, roles and the server's counts on the badges
        idleUntil("the badges") { main.text(R.id.resCount) == "3" && main.text(R.id.takeOutCount) == "3" }
        // The ongoing badge stays 0, as the seed has no dine-in orders.
        assertEquals("0", main.text(R.id.ongoingCount))
        // The header time is in 12-hour form with AM or PM.
        idleUntil("the header clock") { main.text(R.id.HeaderTime).matches(Regex("\\d\\d:\\d\\d [AP]M")) }
        assertEquals(4, Constant.ROLES_ARRAY.length())

        // back from the background, the clock that the pickers read ticks again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        // Pausing, letting time pass and running the looper before resuming, then waiting for
        // TIME_ZONE_TIME to change, shows the clock ticks again after resume.
        Thread.sleep(100)
        shadowOf(main.mainLooper).idle()
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        val paused = MainActivity.TIME_ZONE_TIME
        idleUntil("the clock's next tick") { MainActivity.TIME_ZONE_TIME != paused }
    }

    @Test
    fun sectionsOffForTheRoleOrTheBusinessAreHidden() {
        // Turns Reservations off for the role and Takeout Delivery off for the business, and makes
        // Dine In the default screen.
        restartServer { seed ->
            val features = seed.getAsJsonObject("business").getAsJsonObject("features")
            features.getAsJsonObject("Reservations").addProperty("role", "0")
            features.getAsJsonObject("Takeout Delivery").addProperty("business", "0")
            seed.getAsJsonObject("business").addProperty("default_feature", "Dine In")
        }
        val main = login()
        // The default feature from the seed picks OngoingFragment as the first screen.
        idleUntil("the default dine-in screen") { main.shown() is OngoingFragment }
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertFalse(menu.findItem(R.id.Reservations).isVisible)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rl_reservation).visibility)
        for (id in intArrayOf(R.id.Walk_ins, R.id.Kitchen_Orders, R.id.On_going, R.id.ReserveTables, R.id.dashboard))
            assertTrue(menu.findItem(id).isVisible)
        for (id in intArrayOf(R.id.rl_walkin, R.id.rl_ongoing, R.id.rl_reserve_table))
            assertEquals(View.VISIBLE, main.findViewById<View>(id).visibility)

        main.click(R.id.reserve_table)
        idleUntil("takeout tab") { main.shown() is TakeOutFragment }
        val tabs = main.findViewById<TabLayout>(R.id.takeout_tabs)
        // With delivery off for the business, only the Pickup tab remains.
        assertEquals(1, tabs.tabCount)
        assertEquals("Pickup", tabs.getTabAt(0)!!.text)
    }

    @Test
    fun drawerAndTabsOpenEachSection() {
        val main = login()
        idleUntil("the default screen") { main.shown() is HomeFragment }
        open(main, R.id.dashboard, DashBoardFragment::class.java)
        main.click(R.id.walkin)
        idleUntil("walk-in tab from the dashboard") { main.shown() is HomeFragment }
        open(main, R.id.Reservations, ReservationsFragment::class.java)
        open(main, R.id.Kitchen_Orders, KitchenFragment::class.java)
        open(main, R.id.On_going, OngoingFragment::class.java)
        open(main, R.id.ReserveTables, TakeOutFragment::class.java)
        open(main, R.id.Setting, SettingFragment::class.java)
        open(main, R.id.Walk_ins, HomeFragment::class.java)

        main.click(R.id.reservation)
        idleUntil("reservations tab") { main.shown() is ReservationsFragment }
        main.click(R.id.ongoing)
        idleUntil("dine-in tab") { main.shown() is OngoingFragment }
        main.click(R.id.reserve_table)
        idleUntil("takeout tab") { main.shown() is TakeOutFragment }
        main.click(R.id.walkin)
        idleUntil("walk-in tab") { main.shown() is HomeFragment }
        val walkIn = main.shown()
        // Tapping the tab already shown keeps the same fragment; the badge wait lets that tap's
        // work finish before the identity check.
        main.click(R.id.walkin)
        idleUntil("the badges") { main.text(R.id.resCount) == "3" }
        assertSame(walkIn, main.shown())

        val tapped = System.currentTimeMillis()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Refresh, 0)
        // The drawer's Refresh must return to the caller within 2000 ms; the sync reply is awaited
        // afterwards.
        assertTrue("the screen froze", System.currentTimeMillis() - tapped < 2000)
        idleUntil("the sync") { popupText() == "Successfully Synced" }
        // After the sync the walk-in screen is a new fragment instance, checked by identity.
        idleUntil("the walk-in screen anew") { main.shown() is HomeFragment && main.shown() !== walkIn }
    }

    @Test
    fun logoutAsksFirst() {
        val main = login()
        drawer(main, R.id.Logout)
        assertEquals("Are you sure you want to Logout?", popup().findViewById<TextView>(R.id.message__).text.toString())
        popup().click(R.id.cancel)
        // Cancel only closes the confirmation; the session stays stored.
        assertFalse(popup().isShowing)
        assertTrue(SessionManager(main).loginStatus())

        drawer(main, R.id.Logout)
        popup().click(R.id.proceed)
        assertFalse(SessionManager(main).loginStatus())
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun anExpiredSessionLogsOut() {
        val main = login()
        expireSessions()
        main.click(R.id.reservation)
        // the screen's own calls may show the same refusal; OK on the session-out popup logs out
        idleUntil("the session-out popup") {
            // Several popups may show the same refusal; OK is tapped on each one showing it until
            // the session is cleared.
            ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<TextView>(R.id.response)?.text == "Expired Session Token" }
                .forEach { it.click(R.id.ok) }
            !SessionManager(main).loginStatus()
        }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnATopLevelScreenAsksToExit() {
        val main = login()
        idleUntil("the default screen") { main.shown() is HomeFragment }
        main.onBackPressed()
        // Cancel on the exit question keeps the activity alive.
        popup().click(R.id.cancel)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertEquals("Yes", (popup().findViewById<TextView>(R.id.proceed)).text.toString())
        popup().click(R.id.proceed)
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsAreSavedAndShownAgain() {
        val main = login()
        open(main, R.id.Setting, SettingFragment::class.java)
        // Printing starts off, and the KOT address comes from the login reply.
        assertFalse(main.findViewById<CheckBox>(R.id.chk_print_status).isChecked)
        assertEquals("TCP:127.0.0.1", main.text(R.id.edt_kot_ip_address))
        main.findViewById<CheckBox>(R.id.chk_print_status).isChecked = true
        main.type(R.id.edt_printer_name, "20")
        main.type(R.id.edt_printer_ip_address, "TCP:127.0.0.2")
        main.click(R.id.btn_save_setting)
        assertEquals("Settings saved", toast())

        open(main, R.id.Walk_ins, HomeFragment::class.java)
        open(main, R.id.Setting, SettingFragment::class.java)
        assertTrue(main.findViewById<CheckBox>(R.id.chk_print_status).isChecked)
        assertEquals("20", main.text(R.id.edt_printer_name))
        // The KOT address was not edited, so it keeps the value stored at login.
        assertEquals("TCP:127.0.0.1", main.text(R.id.edt_kot_ip_address))
        assertEquals("TCP:127.0.0.2", main.text(R.id.edt_printer_ip_address))
    }

    @Test
    fun printingFollowsTheSettings() {
        // Printer.printed is a static list, so it is cleared before login to hold only this test's
        // output.
        Printer.printed.clear()
        val main = login()
        open(main, R.id.Setting, SettingFragment::class.java)
        main.type(R.id.edt_printer_name, "20")
        main.click(R.id.btn_save_setting)
        // print off: the KOT reaches the kitchen, nothing is printed and no pre-print is offered
        pushDineInOrder(main)
        idleUntil("the cart") { main.shown() is CartFragment }
        // With printing off, the cart offers no pre-print button and nothing reaches the printer.
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_prePrintPDF).visibility)
        assertTrue(Printer.printed.isEmpty())

        open(main, R.id.Setting, SettingFragment::class.java)
        main.findViewById<CheckBox>(R.id.chk_print_status).isChecked = true
        main.click(R.id.btn_save_setting)
        open(main, R.id.On_going, OngoingFragment::class.java)
        idleUntil("the dine-in list") { main.findViewById<RecyclerView>(R.id.Rv)?.adapter?.itemCount == 1 }
        main.findViewById<RecyclerView>(R.id.Rv).row(0).findViewById<View>(R.id.billImg).performClick()
        idleUntil("the cart") { main.shown() is CartFragment }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_prePrintPDF).visibility)
        main.click(R.id.btn_prePrintPDF)
        idleUntil("the print question") { popup().findViewById<TextView>(R.id.msg)?.text == "Want to Print?" }
        popup().click(R.id.proceed)
        // With printing on, the pre-print sends the bill, naming the table and customer, to the
        // printer.
        idleUntil("the printed bill") { Printer.printed.any { it.contains("Dine In - Table: 2 - Meera Iyer") } }
        // A bill pre-print must not print a KOT.
        assertTrue(Printer.printed.none { it.contains("KOT No") })
    }

    @Test
    fun aDashboardFailureAfterLeavingIt() {
        val main = login()
        idleUntil("walk-in screen and roles reply") { main.shown()?.view != null && Constant.role_UPDATE == 1 }
        val port = server.port
        // The backend is stopped before the dashboard opens, so its request fails.
        server.stop()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.dashboard, 0)
        // Runs the pending transaction so the dashboard is attached and can be removed at once
        // with commitNow.
        main.supportFragmentManager.executePendingTransactions()
        main.supportFragmentManager.beginTransaction().remove(main.shown() as DashBoardFragment).commitNow()
        // The failure arrives after the dashboard is gone; the test needs every progress dialog
        // closed, then restarts the backend on the same port for later work.
        idleUntil("the failed request") { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        server = BackendServer.start(port)
    }

    @Test
    fun dashboardShowsTheServersPage() {
        val main = login()
        open(main, R.id.dashboard, DashBoardFragment::class.java)
        val web = main.findViewById<WebView>(R.id.web_dashBoard)
        idleUntil("the dashboard page") { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        // The page address carries the session token as a query parameter.
        assertTrue(url, url.endsWith("/dashboard?token=" + Constant.session_Token))
        assertTrue(web.settings.javaScriptEnabled)

        // With the session expired, reopening the dashboard is refused with a toast.
        expireSessions()
        open(main, R.id.Walk_ins, HomeFragment::class.java)
        open(main, R.id.dashboard, DashBoardFragment::class.java)
        idleUntil("the refusal") { toast() == "Expired Session Token" }
    }
}
