/*
 * Drives the reservations screen end to end under Robolectric against the test backend. It covers
 * booking ahead, the booking form's checks and clear, seating a reservation, changing, buzzing and
 * cancelling one, and the pre-order tab. Each test logs in, opens the screen through
 * reservations(), then taps views and dialogs and waits with idleUntil for asynchronous replies
 * before asserting. The list is read through the static RecyclerView that ReservationsFragment
 * holds, and row() forces a layout first so view holders exist. Server state is checked by calling
 * the backend directly with another terminal's session instead of reading the app's UI.
 */
package telvenex.com

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import telvenex.com.fragment.ReserveTablesFragment
import telvenex.com.utils.Constant

/**
 * Builds on JobTest for login(), the backend, idleUntil and the view helpers. At the start of each
 * test the asserts expect the seed to hold three upcoming reservations and two pre-orders.
 */
class ReservationsTest : JobTest() {

    @Test
    fun bookAheadShowsTheNewReservationInTheList() {
        val main = login().reservations()
        main.click(R.id.btnBookReservation)
        // The button only starts a fragment transaction, so the form must be current before its
        // fields are typed into.
        idleUntil("booking form") { main.current() is ReserveTablesFragment }
        main.type(R.id.phoneNumber, "9000000001")
        // Typing the phone number starts a customer lookup; the full name and birthday are filled
        // in only when that reply arrives.
        idleUntil("customer lookup") { main.text(R.id.fullName) == "Asha Rao" }
        assertEquals("15-August", main.text(R.id.birthday_bt))
        main.type(R.id.NumberpickerEdittext, "3")
        // Seven days past the app's today, so the picker gets a future day in the business
        // calendar rather than the device's.
        val day = appDay(7)
        main.click(R.id.datePicker_bt)
        main.pickDate(day)
        assertEquals(format("dd-MMM-yyyy", day), main.text(R.id.datePicker_bt))
        main.click(R.id.timePicker_bt)
        // The time picker is accepted with the time it opens on.
        main.pressOk("Material Design TimePicker Dialog")
        main.click(R.id.birthday_bt)
        // Calendar.add changes its receiver, so the birthday is built on a clone; adding on day
        // itself would break the later date asserts. The birthday is the booking day 28 years
        // earlier.
        main.pickDate(day.clone().let { it as Calendar }.apply { add(Calendar.YEAR, -28) })
        main.click(R.id.proceed)

        idleUntil("booking reply") { latestDialog().findViewById<TextView>(R.id.response) != null }
        // The reply writes the date as yyyy-MM-dd, while the form and the list use dd-MMM-yyyy.
        assertTrue(latestDialog().text(R.id.response).startsWith("Reservation booked for Asha Rao on " + format("yyyy-MM-dd", day)))
        // A successful booking clears the form's fields.
        assertEquals("", main.text(R.id.fullName))
        assertEquals("", main.text(R.id.NumberpickerEdittext))
        // The seed's three reservations plus this booking bring the badge to 4.
        idleUntil("badge") { MainActivity.reservationCountTv.text.toString() == "4" }
        // The list's reload is awaited only after OK closes the reply popup.
        latestDialog().findViewById<View>(R.id.ok).performClick()

        // The new booking is expected as the fourth row, index 3, after the three seeded ones.
        idleUntil("list with the new reservation") { rows().adapter?.itemCount == 4 }
        val row = rows().row(3)
        assertEquals("Asha Rao", row.text(R.id.name))
        assertEquals("Party Size -3", row.text(R.id.rv_txt_party_size))
        assertEquals(R.drawable.ic_vip_card_active, row.image(R.id.vip_img))
        assertEquals(format("dd-MMM-yyyy", day), row.text(R.id.rv_txt_date))
        assertEquals(R.drawable.ic_birthday_cake_active, row.image(R.id.dob_img))
    }

    @Test
    fun bookAheadFormChecksAndClear() {
        val main = login().reservations()
        main.click(R.id.btnBookReservation)
        idleUntil("booking form") { main.current() is ReserveTablesFragment }
        // Validation runs in a fixed order: name or phone first, then the guest count, so each tap
        // surfaces only the first missing field.
        main.click(R.id.proceed)
        assertEquals("Please Enter Phone Number or Customer Name", toast())
        main.type(R.id.fullName, "Walk-up")
        main.click(R.id.proceed)
        assertEquals("Please Enter Number Guests", toast())
        main.type(R.id.NumberpickerEdittext, "2")
        // Cancel resets the date button from the header clock's date; if cancel were pressed
        // before that value was set, the reset date could not match appDay(0).
        idleUntil("header clock, which the form's date follows") { MainActivity.TmeZone_date_dd_MMM_yyyy.isNotEmpty() }
        main.click(R.id.cancel)
        assertEquals("", main.text(R.id.fullName))
        assertEquals("", main.text(R.id.NumberpickerEdittext))
        // Cancel empties the text fields and puts the date back to the app's today.
        assertEquals(format("dd-MMM-yyyy", appDay(0)), main.text(R.id.datePicker_bt))
    }

    @Test
    fun aBookingReplyAfterLeavingTheForm() {
        val main = login().reservations()
        idleUntil("header clock, which the form's date follows") { MainActivity.TmeZone_date_dd_MMM_yyyy.isNotEmpty() }
        main.click(R.id.btnBookReservation)
        idleUntil("booking form") { main.current() is ReserveTablesFragment }
        main.type(R.id.fullName, "Walk-up")
        main.type(R.id.NumberpickerEdittext, "2")
        main.click(R.id.proceed)
        // Back is pressed right after proceed, so the booking reply arrives once the form is gone;
        // the test expects the reply popup to still show and OK to leave the list screen current.
        main.onBackPressed()

        idleUntil("booking reply") { latestDialog().findViewById<TextView>(R.id.response)?.text?.startsWith("Reservation booked for Walk-up") == true }
        latestDialog().findViewById<View>(R.id.ok).performClick()
        assertTrue(main.current() is telvenex.com.reservations.ReservationsFragment)
    }

    @Test
    fun listShowsUpcomingReservationsAndTogglesDetails() {
        val main = login().reservations()
        val list = rows()
        assertEquals(3, list.adapter!!.itemCount)
        val asha = list.row(0)
        assertEquals("Asha Rao", asha.text(R.id.name))
        assertEquals("Party Size -4", asha.text(R.id.rv_txt_party_size))
        assertEquals(format("dd-MMM-yyyy", appDay(0)), asha.text(R.id.rv_txt_date))
        // Times show in 12-hour form with AM or PM.
        assertEquals("08:30 PM", asha.text(R.id.rv_txt_time))
        assertEquals(R.drawable.ic_vip_card_active, asha.image(R.id.vip_img))
        assertEquals(R.drawable.ic_star_active, asha.image(R.id.star_img))
        // The third seeded reservation is not VIP, so its card icon shows the inactive drawable.
        assertEquals(R.drawable.ic_vip_card_deactivate, list.row(2).image(R.id.vip_img))

        // Each tap on the row's layout flips the details panel; the first tap shows it, the second
        // hides it.
        asha.findViewById<View>(R.id.layout_LL).performClick()
        assertEquals(View.VISIBLE, asha.findViewById<View>(R.id.detailsLL).visibility)
        assertEquals("Window seat", asha.text(R.id.Preferences))
        asha.findViewById<View>(R.id.layout_LL).performClick()
        assertEquals(View.GONE, asha.findViewById<View>(R.id.detailsLL).visibility)
        // Toggling details must not change the header title away from the reservations string.
        assertEquals(main.getString(R.string.ReservationsString), MainActivity.headerTitle_.text.toString())
    }

    @Test
    fun seatAReservationAtTables() {
        login().reservations()
        // The book icon opens a seating popup filled from the reservation: its guest count and its
        // VIP flag.
        rows().row(0).findViewById<View>(R.id.bookImg).performClick()
        val popup = latestDialog()
        assertEquals("Number of guests\n4", popup.text(R.id.pop_Guest))
        assertTrue(popup.findViewById<CheckBox>(R.id.VIPcheckBox).isChecked)
        shadowOf(Looper.getMainLooper()).idle() // the floor spinner reports its first floor once laid out
        popup.findViewById<Button>(R.id.proceed).performClick()
        // Proceed without a table is refused with a toast and the popup stays up.
        assertEquals("Please Select Table Number", toast())

        // Table 1 seats 2, fewer than the 4 guests, so proceed asks for more tables. Picking index
        // 1 next adds table 2's 4 seats, 6 in all, and both tables then show in the label.
        popup.pickTables(0)
        popup.findViewById<Button>(R.id.proceed).performClick()
        assertEquals("Please Select More Tables", toast())

        popup.pickTables(1)
        assertEquals("Main Hall TBCircle - 1\nSeating Capacity - 2, Main Hall TBCircle - 2\nSeating Capacity - 4", popup.text(R.id.txt_select_table_value))
        popup.findViewById<Button>(R.id.proceed).performClick()
        // The toast lists the chosen table numbers joined by a comma.
        idleUntil("seated") { toast() == "Asha Rao seated at table 1,2" }
        // A seated reservation leaves the list, so 3 rows become 2 and the next reservation moves
        // to index 0.
        idleUntil("list without Asha") { rows().adapter?.itemCount == 2 }
        assertEquals("Vikram Singh", rows().row(0).text(R.id.name))
        idleUntil("badge") { MainActivity.reservationCountTv.text.toString() == "2" }
        // Read back from the server: after seating, table 2's booked_Status is expected to be 1.
        assertEquals("1", tableBooked("2"))
    }

    @Test
    fun changeAReservation() {
        val main = login().reservations()
        // The update icon opens a change popup whose guest field starts at the reservation's party
        // size of 2.
        rows().row(2).findViewById<View>(R.id.updateImg).performClick()
        val popup = latestDialog()
        val guests = popup.findViewById<EditText>(R.id.noOf_Guests)
        assertEquals("2", guests.text.toString())
        guests.setText("")
        popup.findViewById<Button>(R.id.proceed).performClick()
        // An empty guest count is refused before any request is sent.
        assertEquals("Please enter No. fo guests", toast())

        guests.setText("5")
        val day = appDay(5)
        // This field opens the date picker and then the time picker, so pickDate and pressOk are
        // called in that order.
        popup.findViewById<View>(R.id.dateTimeReservations).performClick()
        main.pickDate(day)
        main.pressOk("Material Design TimePicker Dialog")
        popup.findViewById<Button>(R.id.proceed).performClick()
        // popupShows scans every shown dialog, so the reply is found even if it is not the latest
        // one created.
        idleUntil("update reply") { popupShows("Reservation updated") }
        // The row count does not change on an update, so the wait is on the row's party size
        // instead.
        idleUntil("list shows the change") { rows().row(2).text(R.id.rv_txt_party_size) == "Party Size -5" }
        assertEquals(format("dd-MMM-yyyy", day), rows().row(2).text(R.id.rv_txt_date))
    }

    @Test
    fun buzzAndCancelAReservation() {
        val main = login().reservations()
        rows().row(0).findViewById<View>(R.id.buzzImg).performClick()
        assertEquals("Are you sure want to inform the customer that his/her table is ready?", latestDialog().text(R.id.msg))
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        idleUntil("buzz reply") { toast() == "Table ready message sent to Asha Rao" }
        // server.notices() records each customer message; exactly one, with the customer's name
        // and phone, is expected from the buzz.
        assertEquals(listOf("Table ready message to Asha Rao 9000000001"), server.notices())

        rows().row(1).findViewById<View>(R.id.cancelImg).performClick()
        assertEquals("Are you sure to cancel the reservation?", latestDialog().text(R.id.msg))
        // Cancel on the confirmation must leave all three reservations on the server.
        latestDialog().findViewById<Button>(R.id.cancel).performClick()
        assertEquals(3, reservationsOnServer())

        rows().row(1).findViewById<View>(R.id.cancelImg).performClick()
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        idleUntil("cancel reply") { toast() == "Reservation cancelled" }
        // Removing the second row moves the third seeded reservation up to index 1.
        idleUntil("list without Vikram") { rows().adapter?.itemCount == 2 }
        assertEquals("Neha Kapoor", rows().row(1).text(R.id.name))
        assertEquals(2, reservationsOnServer())
        assertEquals(main.getString(R.string.ReservationsString), MainActivity.headerTitle_.text.toString())
    }

    @Test
    fun preOrdersShowItemsAndAreConfirmedOrCancelled() {
        val main = login().reservations()
        // Tab index 1 holds the pre-orders; its list uses the same view id as the reservations
        // list.
        main.findViewById<TabLayout>(R.id.reservations_tabs).getTabAt(1)!!.select()
        // Re-queried on each call rather than held, so every wait and assert sees the list now in
        // the view tree.
        val orders = { main.findViewById<RecyclerView>(R.id.Rv) }
        idleUntil("pre-orders") { orders()?.adapter?.itemCount == 2 }
        assertEquals("Rahul Mehta", orders().row(0).text(R.id.name))

        orders().row(0).findViewById<View>(R.id.OrderItems).performClick()
        val items = latestDialog()
        // The items popup loads its rows asynchronously, so the count is awaited before reading
        // them.
        idleUntil("order items") { items.findViewById<RecyclerView>(R.id.recyclerList).adapter?.itemCount == 2 }
        val paneer = items.findViewById<RecyclerView>(R.id.recyclerList).row(0)
        assertEquals("Paneer Tikka", paneer.text(R.id.foodItemName))
        // Each food item row holds its own nested RecyclerView of toppings.
        val topping = paneer.findViewById<RecyclerView>(R.id.checkoutTopupsRecyclerView).row(0)
        assertEquals("Extra Cheese", topping.text(R.id.topupName))
        assertEquals("₹60.00", topping.text(R.id.topupTotalPrice))
        assertEquals("₹510.00", items.text(R.id.totalPrice))
        items.findViewById<View>(R.id.orderItemsMenuCancel).performClick()

        orders().row(0).findViewById<View>(R.id.updateImg).performClick()
        assertEquals("Are you sure want to inform the customer that his/her order is confirmed?", latestDialog().text(R.id.msg))
        // Declining the confirmation must send no customer message.
        latestDialog().findViewById<Button>(R.id.cancel).performClick()
        assertTrue(server.notices().isEmpty())
        orders().row(0).findViewById<View>(R.id.updateImg).performClick()
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        idleUntil("confirm reply") { popupShows("Order 1004 confirmed and Rahul Mehta notified") }

        orders().row(1).findViewById<View>(R.id.cancelImg).performClick()
        assertEquals("Are you sure to cancel the order?", latestDialog().text(R.id.msg))
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        // Cancelling the second pre-order removes it, so 2 rows become 1.
        idleUntil("pre-order cancelled") { orders().adapter?.itemCount == 1 }

        // The remaining order is cancelled on the server from another terminal, so the app learns
        // of it only through the pull-down refresh that follows, bringing the list to 0.
        server.call("cancelOrder", JsonObject().apply {
            addProperty("X-API-KEY", "telvenex-pos-key")
            addProperty("session_token", otherTerminal())
            addProperty("res_id", "1004")
        })
        main.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).pullDown()
        idleUntil("refreshed pre-orders") { orders().adapter?.itemCount == 0 }
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the reservations screen from the bottom tab once the default walk-in screen is up. */
    private fun MainActivity.reservations(): MainActivity {
        // Waits for the walk-in fragment's view and for the add, update and delete role flags to
        // sum to 3.
        idleUntil("walk-in screen and roles reply") { current()?.view != null && Constant.role_ADD + Constant.role_UPDATE + Constant.role_DELETE == 3 }
        click(R.id.reservation)
        // Opening the tab starts a load; the list must be non-empty and ReservationsFragment
        // current before a test reads rows.
        idleUntil("reservations list") { (rows()?.adapter?.itemCount ?: 0) > 0 && current() is telvenex.com.reservations.ReservationsFragment }
        return this
    }

    private fun MainActivity.current() = supportFragmentManager.findFragmentById(R.id.frame_container)

    /**
     * Reads the static list field; the !! throws if the fragment has not set it yet.
     */
    private fun rows(): RecyclerView = telvenex.com.reservations.ReservationsFragment.Rv!!

    /** Today on the app's clock (the business time zone) plus [days]. */
    private fun appDay(days: Int): Calendar = Calendar.getInstance().apply {
        set(MainActivity.G_Year, MainActivity.G_Month, MainActivity.G_Date)
        add(Calendar.DATE, days)
    }

    /**
     * Uses the default locale, which sets the month abbreviations that MMM prints.
     */
    private fun format(pattern: String, day: Calendar) = SimpleDateFormat(pattern).format(day.time)

    /** Chooses [day] in the date picker the last tap opened, and presses its OK. */
    private fun MainActivity.pickDate(day: Calendar) {
        // Idling first lets the tap's pending dialog fragment be added, so the tag lookup finds
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        // Selecting a day this way stands in for tapping it; OK then applies the selection.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE))
        picker.requireView().findViewById<View>(R.id.mdtp_ok).performClick()
        // Idling after OK lets the picker's callbacks run, including a time picker that a field
        // may open next.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.pressOk(tag: String) {
        shadowOf(Looper.getMainLooper()).idle()
        // The !! throws if no fragment with that tag is showing.
        supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(R.id.mdtp_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** In the booking popup: opens the table picker, taps the table at [position] and submits. */
    private fun Dialog.pickTables(position: Int) {
        // The table label opens a picker dialog, which then becomes the latest dialog.
        findViewById<View>(R.id.txt_select_table_value).performClick()
        val picker = latestDialog()
        // tap rather than performClick, since the grid takes its taps through a touch listener.
        picker.findViewById<RecyclerView>(R.id.grid_view1).tap(position)
        picker.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    /**
     * first throws if the server's list has no table with that id.
     */
    private fun tableBooked(id: String): String = server.call("getTablesList", session()).getAsJsonArray("details")
            .map { it.asJsonObject }.first { it.get("table_id").asString == id }.get("booked_Status").asString

    private fun reservationsOnServer(): Int = server.call("reservationsList", session()).getAsJsonArray("reservations").size()

    private fun session() = JsonObject().apply {
        addProperty("X-API-KEY", "telvenex-pos-key")
        addProperty("session_token", otherTerminal())
    }

    /** A session of another terminal of the same business. */
    private fun otherTerminal(): String = server.call("login_new", JsonObject().apply {
        addProperty("X-API-KEY", "telvenex-pos-key")
        addProperty("business_email", "admin@telvenex.com")
        addProperty("password", "admin123")
    }).getAsJsonObject("user_details").get("session_token").asString

    /**
     * The most recently shown dialog, which may already be dismissed.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Whether a message popup showing [message] is up. */
    private fun popupShows(message: String) = ShadowDialog.getShownDialogs().any {
        // On a dialog without a response view, text is null and toString gives "null", so such
        // dialogs never match.
        it.isShowing && it.findViewById<TextView>(R.id.response)?.text.toString() == message
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares drawables by the resource id Robolectric records when it creates one.
     */
    private fun View.image(id: Int): Int = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun RecyclerView.row(i: Int): View {
        // A detached RecyclerView has no holders until it is measured and laid out; the fixed 1080
        // by 1920 bounds decide which rows get one, and !! throws for a row outside them.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** A finger tap on row [i]: the table grids take taps through a touch listener. */
    private fun RecyclerView.tap(i: Int) {
        val v = row(i)
        // The row's centre in the list's coordinates: a row at left 0 and 540 wide gives x 270.
        val x = v.left + v.width / 2f
        val y = v.top + v.height / 2f
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up at the same point 50 ms apart, so the listener reads a tap and not a drag.
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * What a finished pull-down does: the layout calls its refresh listener when the spinner's view
     * animation ends, an animation Robolectric does not draw, so the listener is called here.
     */
    private fun SwipeRefreshLayout.pullDown() {
        // The field is private, so reflection opens it; the cast fails if no refresh listener was
        // set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
