/*
 * Robolectric tests that sign in, drive the walk-in floor map of MainActivity, and check what the
 * screen shows and what the test's backend `server` records. Each test waits for the HomeFragment
 * grid through `walkIn`. It then works the floor spinner, the section rows, the table grid and the
 * dialogs those open. Assertions read views, toasts and message popups, and `tableState` reads the
 * server's view of a table. Dialogs are always taken from `ShadowDialog.getLatestDialog()`, so
 * each step relies on the click just before it having opened the dialog it reads next. Wherever a
 * server reply must arrive first, the test polls with `idleUntil` instead of asserting at once.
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
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import telvenex.com.fragment.HomeFragment
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.utils.Constant

/**
 * Builds on JobTest, whose `login`, `restartServer`, `idleUntil`, `toast` and `server` members
 * every test here uses.
 */
class WalkInTest : JobTest() {

    @Test
    fun floorMapShowsSectionsAndTablesOfTheChosenFloor() {
        // `walkIn` returns only once the grid has rows and the roles reply has set `role_UPDATE`
        // to 1, so the reads below do not race the first load.
        val home = login().walkIn()
        val floors = home.rootView!!.findViewById<Spinner>(R.id.floorSpinner)
        assertEquals(listOf("Ground floor - Main", "First floor - Main"), (0..1).map { floors.adapter.getItem(it) })
        val sections = home.rootView!!.findViewById<RecyclerView>(R.id.secession_list)
        // Each section row reads as its name followed by its FloorNumber text. After one table in
        // Main Hall is booked, the same row reads "Main Hall 5".
        assertEquals(listOf("Main Hall 6", "Patio 3"), (0..1).map { sections.sectionText(it) })
        val grid = home.grid()
        assertEquals(6, grid.adapter!!.itemCount)
        assertEquals("1", grid.cell(0).text(R.id.item))
        // Cell 1 is table 2. While free it shows four seats and the green drawable;
        // `seatWalkInAtOneTable` later expects the red one on this cell.
        assertEquals("Seats - 4", grid.cell(1).text(R.id.BookedTime))
        assertEquals(R.drawable.circle_4_green, grid.cell(1).image())

        // Clicking the Patio row swaps the tables. `home.grid()` is called again rather than
        // reusing `grid`, because which grid is visible depends on the section's column count.
        sections.row(1).findViewById<View>(R.id.sectionLL).performClick()
        assertEquals(listOf("7", "8", "9"), (0..2).map { home.grid().cell(it).text(R.id.item) })
        // Exactly one item decoration after a section change. The count would grow if each change
        // added another decoration.
        assertEquals(1, home.grid().itemDecorationCount)

        // Changing floors reloads asynchronously, so the test waits until the grid holds three
        // tables, the first being table 10.
        floors.setSelection(1)
        idleUntil("first floor tables") { home.grid().adapter!!.itemCount == 3 && home.grid().cell(0).text(R.id.item) == "10" }
        assertEquals("Terrace 3", sections.sectionText(0))
    }

    @Test
    fun floorWithoutTablesToastsNoTables() {
        // Adds a section with rows and columns but no tables to the second floor, giving that
        // floor two sections: Terrace, then Bar.
        restartServer { it.getAsJsonArray("sections").add(JsonParser().parse(
                """{"section_id": "4", "section_name": "Bar", "floor_id": "2", "no_of_rows": "1", "no_of_columns": "3"}""")) }
        val home = login().walkIn()
        val sections = home.rootView!!.findViewById<RecyclerView>(R.id.secession_list)
        home.rootView!!.findViewById<Spinner>(R.id.floorSpinner).setSelection(1)
        idleUntil("first floor sections") { sections.adapter!!.itemCount == 2 && sections.sectionText(0) == "Terrace 3" }
        sections.row(1).findViewById<View>(R.id.sectionLL).performClick()
        // The empty Bar section yields a "No Tables" toast instead of an empty grid.
        assertEquals("No Tables", toast())
    }

    @Test
    fun seatWalkInAtOneTable() {
        val main = login()
        val home = main.walkIn()
        home.grid().tap(1)
        // The first tap always asks whether to join tables. Cancel leads to the single-table
        // popup, and proceed leads to the joined-tables popup.
        val ask = latestDialog()
        assertEquals("Would you like to join table(s)?", ask.text(R.id.msg))
        ask.findViewById<Button>(R.id.cancel).performClick()

        val popup = latestDialog()
        popup.findViewById<EditText>(R.id.pop_phoneNumber).setText("9000000001")
        // A known phone number triggers a customer lookup. The name field fills only when the
        // reply arrives, hence the wait.
        idleUntil("customer lookup") { popup.text(R.id.pop_fullname) == "Asha Rao" }
        // The stored birthday is shown as day and month only, and the VIP box follows the customer
        // record.
        assertEquals("15-August", popup.text(R.id.birthday_bt))
        assertTrue(popup.findViewById<CheckBox>(R.id.VIPcheckBox).isChecked)
        popup.findViewById<EditText>(R.id.pop_GuestNumber).setText("4")
        popup.findViewById<Button>(R.id.proceed).performClick()

        idleUntil("booking reply") { popupShows("Table 2 booked for Asha Rao") }
        // The reply popup comes before the grid redraws, so the table's turning red is waited for
        // separately.
        idleUntil("table 2 shown booked") { home.grid().cell(1).image() == R.drawable.circle_4_red }
        // Once booked, the cell's BockedtimeCount shows a two-digit clock such as "12:05".
        assertTrue(home.grid().cell(1).text(R.id.BockedtimeCount).matches(Regex("\\d\\d:\\d\\d")))
        assertEquals("Main Hall 5", home.rootView!!.findViewById<RecyclerView>(R.id.secession_list).sectionText(0))
        // `ongoingCountTv` is read as a static on MainActivity. It counts ongoing dine-ins, now 1.
        idleUntil("dine-in badge") { MainActivity.ongoingCountTv.text.toString() == "1" }
        // Reads the table through a separate session to check that the server recorded the
        // booking, not just the screen.
        assertEquals("1", tableState("2").get("booked_Status").asString)
    }

    @Test
    fun walkInPopupChecksItsFields() {
        val home = login().walkIn()
        home.grid().tap(1)
        latestDialog().findViewById<Button>(R.id.cancel).performClick()
        val popup = latestDialog()
        val book = popup.findViewById<Button>(R.id.proceed)
        // Checks run in a fixed order. Name or phone comes first, then the guest count, then
        // capacity: 5 guests against table 2's four seats fails.
        book.performClick()
        assertEquals("Please Enter Phone Number and Customer Name", toast())
        popup.findViewById<EditText>(R.id.pop_fullname).setText("Walk-in guest")
        book.performClick()
        assertEquals("Please Enter Number Guests", toast())
        popup.findViewById<EditText>(R.id.pop_GuestNumber).setText("5")
        book.performClick()
        assertEquals("No. of Guests should be equal or less than (4)", toast())
        // A failed check leaves the popup open, and the server still shows table 2 free.
        assertTrue(popup.isShowing)
        assertEquals("0", tableState("2").get("booked_Status").asString)
    }

    @Test
    fun seatPartyAcrossJoinedTables() {
        val home = login().walkIn()
        home.grid().tap(0)
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        val popup = latestDialog()
        // The joined popup starts with the tapped table 1, which seats 2.
        assertEquals("Main Hall TBCircle - 1\nSeating Capacity - 2", popup.text(R.id.txt_select_table_value))
        popup.findViewById<EditText>(R.id.multi_phoneNumber).setText("9000000001")
        idleUntil("customer lookup") { popup.text(R.id.multi__fullname) == "Asha Rao" }
        assertTrue(popup.findViewById<CheckBox>(R.id.multi_VIPcheckBox).isChecked)
        popup.findViewById<EditText>(R.id.multi__GuestNumber).setText("6")
        popup.findViewById<Button>(R.id.proceed).performClick()
        // 6 guests against 2 seats is refused before anything is sent.
        assertEquals("Please Select More Table Numbers", toast())

        popup.findViewById<View>(R.id.txt_select_table_value).performClick()
        val picker = latestDialog()
        val pickerGrid = picker.findViewById<RecyclerView>(R.id.grid_view1)
        // Picker cell 1 adds table 2, giving 2 + 4 = 6 seats for 6 guests, so the next proceed
        // goes through.
        pickerGrid.tap(1)
        picker.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Main Hall TBCircle - 1\nSeating Capacity - 2, Main Hall TBCircle - 2\nSeating Capacity - 4",
                popup.text(R.id.txt_select_table_value))
        popup.findViewById<Button>(R.id.proceed).performClick()

        idleUntil("booking reply") { popupShows("Table 1,2 booked for Asha Rao") }
        assertEquals("1", tableState("1").get("booked_Status").asString)
        assertEquals("1", tableState("2").get("booked_Status").asString)
    }

    @Test
    fun joinedTablesNeedATable() {
        val home = login().walkIn()
        home.grid().tap(0)
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        val popup = latestDialog()
        popup.findViewById<EditText>(R.id.multi__fullname).setText("Office party")
        popup.findViewById<EditText>(R.id.multi__GuestNumber).setText("2")
        popup.findViewById<View>(R.id.txt_select_table_value).performClick()
        val picker = latestDialog()
        val pickerGrid = picker.findViewById<RecyclerView>(R.id.grid_view1)
        pickerGrid.tap(0)
        // A second tap on the same picker cell deselects table 1. The selection ends empty and the
        // summary text is blank.
        pickerGrid.tap(0)
        picker.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("", popup.text(R.id.txt_select_table_value))
        popup.findViewById<Button>(R.id.proceed).performClick()
        assertEquals("Please Select Table Number", toast())
    }

    @Test
    fun joinedTablesOnTheFirstFloorAreBookedThere() {
        val home = login().walkIn()
        home.rootView!!.findViewById<Spinner>(R.id.floorSpinner).setSelection(1)
        idleUntil("first floor tables") { home.grid().adapter!!.itemCount == 3 && home.grid().cell(0).text(R.id.item) == "10" }
        // Cell 0 of the first floor is table 10, the one the booking reply below names.
        home.grid().tap(0)
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        val popup = latestDialog()
        shadowOf(Looper.getMainLooper()).idle() // the popup's floor spinner reports its floor once laid out
        popup.findViewById<EditText>(R.id.multi__fullname).setText("Terrace party")
        popup.findViewById<EditText>(R.id.multi__GuestNumber).setText("8")
        popup.findViewById<View>(R.id.txt_select_table_value).performClick()
        val picker = latestDialog()
        // The picker opens on the floor of the popup, showing the Terrace section instead of the
        // ground floor.
        assertEquals("Terrace 3", picker.findViewById<RecyclerView>(R.id.secession_list).sectionText(0))
        // Submitting without new picks keeps table 10 alone for 8 guests.
        picker.findViewById<Button>(R.id.btnSubmit).performClick()
        popup.findViewById<Button>(R.id.proceed).performClick()

        idleUntil("booking reply") { popupShows("Table 10 booked for Terrace party") }
        idleUntil("table 10 shown booked") { home.grid().cell(0).text(R.id.item) == "10" && home.grid().cell(0).image() == R.drawable.circle_8_red }
    }

    @Test
    fun tablesPickedInThePopupLeaveTheFloorMapAlone() {
        val home = login().walkIn()
        home.grid().tap(0)
        latestDialog().findViewById<Button>(R.id.proceed).performClick()
        val popup = latestDialog()
        popup.findViewById<View>(R.id.txt_select_table_value).performClick()
        val picker = latestDialog()
        picker.findViewById<RecyclerView>(R.id.grid_view1).tap(1)
        picker.findViewById<RecyclerView>(R.id.secession_list).row(1).findViewById<View>(R.id.sectionLL).performClick()
        picker.findViewById<RecyclerView>(R.id.grid_view1).tap(1) // same place as table 2: table 8 of the Patio
        picker.findViewById<Button>(R.id.btnSubmit).performClick()
        // The summary lists picks from two sections of the picker.
        assertEquals("Main Hall TBCircle - 1\nSeating Capacity - 2, Main Hall TBCircle - 2\nSeating Capacity - 4, " +
                "Patio TBSquare - 8\nSeating Capacity - 6", popup.text(R.id.txt_select_table_value))
        // Cancelling the popup must not leave these picks marked on the floor map, so table 2 can
        // still be booked below as a single walk-in.
        popup.findViewById<Button>(R.id.cancel).performClick()

        home.grid().tap(1)
        latestDialog().findViewById<Button>(R.id.cancel).performClick()
        val walkIn = latestDialog()
        walkIn.findViewById<EditText>(R.id.pop_fullname).setText("Walk-in guest")
        walkIn.findViewById<EditText>(R.id.pop_GuestNumber).setText("2")
        walkIn.findViewById<Button>(R.id.proceed).performClick()
        idleUntil("booking reply") { popupShows("Table 2 booked for Walk-in guest") }
    }

    @Test
    fun aBookingReplyAfterLeavingTheFloorMap() {
        val main = login()
        main.walkIn().grid().tap(1)
        latestDialog().findViewById<Button>(R.id.cancel).performClick()
        val popup = latestDialog()
        popup.findViewById<EditText>(R.id.pop_fullname).setText("Walk-in guest")
        popup.findViewById<EditText>(R.id.pop_GuestNumber).setText("2")
        popup.findViewById<Button>(R.id.proceed).performClick()
        main.click(R.id.ongoing)
        // Runs the fragment change at once, so the booking reply arrives after the floor map has
        // gone. The popup and the server booking must still happen.
        main.supportFragmentManager.executePendingTransactions()

        idleUntil("booking reply") { popupShows("Table 2 booked for Walk-in guest") }
        assertEquals("1", tableState("2").get("booked_Status").asString)
    }

    @Test
    fun syncFetchesTablesBookedElsewhere() {
        val main = login()
        val first = main.walkIn()
        val token = otherTerminal()
        // Books table 3 of Main Hall through another terminal's session, so the app learns of it
        // only by syncing.
        server.call("quickReservation", JsonObject().apply {
            addProperty("X-API-KEY", "telvenex-pos-key")
            addProperty("session_token", token)
            add("table_id", JsonArray().apply { add("1_3") })
            addProperty("name", "Another terminal")
            addProperty("members", "2")
        })

        // Fires the drawer's Refresh item as if tapped.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Refresh, 0)
        idleUntil("sync popup") { popupShows("Successfully Synced") }
        // Waits until the sync has replaced the walk-in fragment, because `walkIn` would otherwise
        // return the old one at once.
        idleUntil("the walk-in screen anew") { main.supportFragmentManager.findFragmentById(R.id.frame_container) !== first }
        val home = main.walkIn()
        // Cell 2 is table 3, now shown booked from the fetched data.
        idleUntil("table 3 shown booked") { home.grid().adapter!!.itemCount == 6 && home.grid().cell(2).image() == R.drawable.square_2_red }
        // The local database's section_list row for Main Hall also drops to 5 free tables.
        assertEquals("5", DatabaseHandler(main).getSection("SELECT * FROM section_list").first { it.section_name == "Main Hall" }.available_tables)
    }

    @Test
    fun withoutUpdateRoleATableTapOnlyToasts() {
        restartServer { seed ->
            seed.getAsJsonObject("business").getAsJsonArray("roles").forEach { it.asJsonObject.addProperty("update", "0") }
        }
        try {
            // Waits for the roles reply to set `role_UPDATE` to 0 instead of the default check for
            // 1.
            val home = login().walkIn { Constant.role_UPDATE == 0 }
            val before = ShadowDialog.getLatestDialog()
            home.grid().tap(1)
            assertEquals(app().getString(R.string.access_permission), toast())
            // The same dialog object before and after the tap proves the tap opened none.
            assertTrue(ShadowDialog.getLatestDialog() === before)
        } finally {
            Constant.ROLES_ARRAY = JSONArray() // leaves no blocked role to the tests that follow
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun app() = RuntimeEnvironment.getApplication()

    /** The walk-in screen once its grid shows the tables stored at sign-in and the roles reply is in. */
    private fun MainActivity.walkIn(rolesIn: () -> Boolean = { Constant.role_UPDATE == 1 }): HomeFragment {
        var home: HomeFragment? = null
        idleUntil("walk-in tables") {
            home = supportFragmentManager.findFragmentById(R.id.frame_container) as? HomeFragment
            // The fragment is looked up again on each poll because the one in frame_container can
            // be replaced, for example after a sync. An adapter that is not yet set counts as 0
            // rows.
            home?.view != null && (home!!.grid().adapter?.itemCount ?: 0) > 0 && rolesIn()
        }
        return home!!
    }

    /** The table grid in use: the centre one for up to four columns, else the left one. */
    private fun HomeFragment.grid(): RecyclerView =
            rootView!!.findViewById(if (rootView!!.findViewById<View>(R.id.grid_center).visibility == View.VISIBLE) R.id.grid_view1 else R.id.grid_view)

    /** A table as the server now reports it, read as another terminal would. */
    private fun tableState(id: String): JsonObject {
        // Each call signs in anew through `otherTerminal`, so the state read does not depend on
        // the app's session. A missing id makes `first` throw.
        val details = server.call("getTablesList", JsonObject().apply {
            addProperty("X-API-KEY", "telvenex-pos-key")
            addProperty("session_token", otherTerminal())
        }).getAsJsonArray("details")
        return details.map { it.asJsonObject }.first { it.get("table_id").asString == id }
    }

    /** A session of another terminal of the same business. */
    private fun otherTerminal(): String = server.call("login_new", JsonObject().apply {
        addProperty("X-API-KEY", "telvenex-pos-key")
        addProperty("business_email", "admin@telvenex.com")
        addProperty("password", "admin123")
    }).getAsJsonObject("user_details").get("session_token").asString

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Whether a message popup showing [message] is up. */
    private fun popupShows(message: String) = ShadowDialog.getShownDialogs().any {
        // Searches every shown dialog, since others may open after the message popup. A dialog
        // without a response view gives the text "null" here, which never matches a real message.
        it.isShowing && it.findViewById<TextView>(R.id.response)?.text.toString() == message
    }

    /**
     * A missing view id makes `findViewById` return null and this throws, failing the test at the
     * lookup.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Robolectric's shadow reports the drawable resource the item's background was created from,
     * letting tests compare against `R.drawable` ids.
     */
    private fun View.image(): Int = shadowOf(findViewById<TextView>(R.id.item).background).createdFromResId

    private fun RecyclerView.row(i: Int): View {
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind view holders
        // without a real window. A position that falls outside that area still has no holder, and
        // the `!!` below fails.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun RecyclerView.cell(i: Int) = row(i)

    private fun RecyclerView.sectionText(i: Int) = row(i).let { it.text(R.id.FloorName) + " " + it.text(R.id.FloorNumber) }

    /** A finger tap on row [i]: the grids take taps through a touch listener, not click listeners. */
    private fun RecyclerView.tap(i: Int) {
        val v = row(i)
        // Takes the centre of the row in the RecyclerView's own coordinates, since `left` and
        // `top` are relative to the parent it dispatches to.
        val x = v.left + v.width / 2f
        val y = v.top + v.height / 2f
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down at the same point, well short of a long press,
        // so the grid's touch listener sees a tap.
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
