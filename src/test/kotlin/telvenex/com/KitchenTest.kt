/*
 * Tests the kitchen board: a dine-in order pushed from the cart becomes one KOT tile, and its
 * popup moves it through accept, ready and close on the server. Tile colour follows age, the empty
 * board shows a message, and a swipe reloads it. The top-level helpers extend JobTest, so any test
 * can make session-signed server calls, open drawer screens and push an order; pushDineInOrder
 * needs a signed-in MainActivity for the session token. Tests count threads named "Timer-" to
 * check that the board's clocks stop when a popup closes, the board is left or the board reloads.
 */
package telvenex.com

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import telvenex.com.adapters.KitchenOrdersAdapter
import telvenex.com.fragment.CartFragment
import telvenex.com.kitchen.KitchenFragment
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

/** A call to the backend stand-in with the signed-in session. */
internal fun JobTest.serverCall(method: String, json: String): JsonObject {
    // Parses the JSON text and adds the session token and API key that every server call carries.
    val body = JsonParser().parse(json).asJsonObject
    body.addProperty("session_token", Constant.session_Token)
    body.addProperty("X-API-KEY", ServiceBaseAPI.X_API_KEY)
    return server.call(method, body)
}

/** Opens a drawer item as a tap on it does. */
internal fun JobTest.drawer(main: MainActivity, id: Int) {
    // Runs the drawer item's action as a tap would, then waits for a fragment in frame_container.
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    idleUntil("the screen to open") { main.supportFragmentManager.findFragmentById(R.id.frame_container) != null }
}

internal fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.frame_container)

/** The row at [position] of a laid-out list. */
internal fun RecyclerView.row(position: Int): View {
    // Lays the list out at 1080 × 1920; the !! throws if the row at that position was not laid
    // out.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Seats a party at table 2 with Paneer Tikka ×2 (+ Extra Cheese) in its cart (the dine-in flow's own calls
 * to the stand-in), then, in the app, opens Dine In → the party's bill icon → its cart → Push to kitchen.
 */
internal fun JobTest.pushDineInOrder(main: MainActivity) {
    // Table id "1_2" later shows on the tile as "TB: 2".
    serverCall("quickReservation", """{"table_id":"1_2","members":"3","name":"Meera Iyer","phone_no":"9000000009"}""")
    // The board waits for exactly one ongoing party, so the first entry is taken as this one.
    val resId = serverCall("ongoingReservationsOrders", "{}").getAsJsonArray("ongoing_reservations")[0].asJsonObject["reservation_id"].asString
    // Item 101 ×2 with one Extra Cheese; the popup later shows it as "Qty 2".
    serverCall("addToCart", """{"res_id":"$resId","cart_json":{"CartItems":[{"Menu_id":"1","Categories":[{"cat_id":"11",
        "menu_items":[{"menuitem_id":"101","menuitem_qty":"2","menuitem_toppings":[{"topping_name":"Extra Cheese","topping_qty":"1"}]}]}]}]}}""")
    drawer(main, R.id.On_going)
    idleUntil("the dine-in list") { main.findViewById<RecyclerView>(R.id.Rv)?.adapter?.itemCount == 1 }
    main.findViewById<RecyclerView>(R.id.Rv).row(0).findViewById<View>(R.id.billImg).performClick()
    // Waits until the cart fragment holds the one line before pushing.
    idleUntil("the cart") { (main.shown() as? CartFragment)?.cartItems?.size == 1 }
    main.click(R.id.btn_push_to_kitchen)
    // the button turns off once the app has the server's reply
    idleUntil("the push to the kitchen") { !main.findViewById<View>(R.id.btn_push_to_kitchen).isEnabled }
    // Exactly one KOT is on the server's kitchen board.
    assertEquals(1, serverCall("kitchenOrders", "{}").getAsJsonArray("data").size())
}

class KitchenTest : JobTest() {

    private fun board(main: MainActivity): RecyclerView = main.findViewById(R.id.recyclerViewKitchenList)

    /**
     * The first KOT's server record, read for kot_status.
     */
    private fun kot(): JsonObject = serverCall("kitchenOrders", "{}").getAsJsonArray("data")[0].asJsonObject

    /** The popup of the board's first KOT, opened by a tap on its tile (of a board loaded after [old], if given). */
    private fun openFirst(main: MainActivity, old: RecyclerView.Adapter<*>? = null): Dialog {
        // A reload installs a new adapter, so passing the previous one makes this wait for a board
        // loaded after it.
        idleUntil("the board") { main.findViewById<View>(R.id.recyclerViewKitchenList).visibility == View.VISIBLE && board(main).adapter.let { it !== old && it?.itemCount == 1 } }
        board(main).row(0).performClick()
        // The tile tap shows the KOT popup as the newest dialog.
        return ShadowDialog.getLatestDialog()
    }

    /** A finger tap, which (unlike performClick) does nothing on a disabled view. */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // Coordinates are in the view's own frame, so (1, 1) is inside it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun kitchenTakesAPushedOrderFromNewToDelivered() {
        val main = login()
        pushDineInOrder(main)
        drawer(main, R.id.Kitchen_Orders)
        assertTrue(main.shown() is KitchenFragment)

        var popup = openFirst(main)
        val tile = board(main).row(0)
        // The board lays tiles out in five columns.
        assertEquals(5, (board(main).layoutManager as GridLayoutManager).spanCount)
        assertEquals("TB: 2", tile.findViewById<TextView>(R.id.txt_tableNumber).text.toString())
        assertEquals("Dine In : 501", tile.findViewById<TextView>(R.id.txt_tokenNumber).text.toString())
        // The tile clock must move off 00:00, which shows that its timer runs.
        idleUntil("the tile's timer") { tile.findViewById<TextView>(R.id.txt_orderTimer).text != "00:00" }
        // A new KOT's tile is green.
        assertEquals(ContextCompat.getColor(main, R.color.Green), (tile.background as ColorDrawable).color)
        assertEquals("ground floor, Main Hall, TB:2", popup.findViewById<TextView>(R.id.txt_guest_name).text.toString())
        assertEquals("Dine In : 501", popup.findViewById<TextView>(R.id.txt_table_number).text.toString())
        val items = popup.findViewById<RecyclerView>(R.id.recyclerOrderItems)
        assertEquals("Paneer Tikka", items.row(0).findViewById<TextView>(R.id.foodItemName).text.toString())
        assertEquals("Qty 2", items.row(0).findViewById<TextView>(R.id.count).text.toString())
        val timer = popup.findViewById<TextView>(R.id.txt_order_timer)
        // The popup clock shows minutes:seconds under a minute and has started counting.
        idleUntil("the popup's timer") { Regex("00:\\d\\d").matches(timer.text) && timer.text != "00:00" }

        // The board shown now is kept, so the next openFirst waits for the reload after the
        // action.
        var shownBoard = board(main).adapter
        tap(popup.findViewById(R.id.accept_order))
        idleUntil("the accepted KOT") { toast() == "Order accepted (Dine In : 501)" }
        // Accept shows a toast with the KOT label and sets the server status to ACCEPTED.
        assertEquals("ACCEPTED", kot()["kot_status"].asString)

        popup = openFirst(main, shownBoard)
        shownBoard = board(main).adapter
        tap(popup.findViewById(R.id.ready_order))
        idleUntil("the ready KOT") { toast() == "Order is ready (Dine In : 501)" }
        // Ready moves the server status from ACCEPTED to READY.
        assertEquals("READY", kot()["kot_status"].asString)

        popup = openFirst(main, shownBoard)
        tap(popup.findViewById(R.id.cancel_order))
        // Close empties both the board and the server's list of KOTs.
        idleUntil("the board to empty") { main.text(R.id.txt_nodata) == "No Kitchen Orders found." && main.findViewById<View>(R.id.rrNodata).visibility == View.VISIBLE }
        assertEquals("Order closed (Dine In : 501)", toast())
        assertEquals(0, serverCall("kitchenOrders", "{}").getAsJsonArray("data").size())
    }

    @Test
    fun onlyTheActionOfTheKotsStateWorks() {
        val main = login()
        pushDineInOrder(main)
        drawer(main, R.id.Kitchen_Orders)
        val popup = openFirst(main)
        // For a NEW KOT, ready is disabled.
        assertFalse(popup.findViewById<View>(R.id.ready_order).isEnabled)
        tap(popup.findViewById(R.id.ready_order))
        tap(popup.findViewById(R.id.cancel_order))
        // One second of looper time passes after the ready and close taps; the popup stays open
        // and the KOT stays NEW.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(popup.isShowing)
        assertEquals("NEW", kot()["kot_status"].asString)

        // the items row shows and hides the KOT's items
        popup.findViewById<View>(R.id.ll_Order_Items).performClick()
        assertEquals(View.GONE, popup.findViewById<View>(R.id.recyclerOrderItems).visibility)
        popup.findViewById<View>(R.id.ll_Order_Items).performClick()
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.recyclerOrderItems).visibility)

        // another kitchen tablet accepted it meanwhile: the server's refusal is shown
        serverCall("acceptKitchenOrders", """{"kot_id":"501","chef_id":"12"}""")
        tap(popup.findViewById(R.id.accept_order))
        // Accepting a KOT that was already accepted shows the server's refusal as a toast and
        // closes the popup.
        idleUntil("the refusal") { toast() == "Kitchen order 501 is ACCEPTED" }
        assertFalse(popup.isShowing)
    }

    @Test
    fun leavingTheBoardBeforeTheServerAnswers() {
        val main = login()
        pushDineInOrder(main)
        // Timer threads are named "Timer-" plus a number by default, so the names tell which
        // threads are clocks.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet() }
        val before = timers()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // Opens the board without waiting, so the thread started for popup clocks can be caught at
        // once.
        menu.performIdentifierAction(R.id.Kitchen_Orders, 0)
        // the timer the board starts for its popups' clocks
        val popupClock = timers() - before
        assertEquals(1, popupClock.size)
        // a closed popup's clock stops: nothing is left for the board's timer
        openFirst(main).dismiss()
        // Once the dismissed popup's clock is cancelled, its timer thread waits with no task.
        idleUntil("the closed popup's clock to stop") { popupClock.single().state == Thread.State.WAITING }
        // the cook accepts a KOT and opens another screen before the server answers
        openFirst(main).findViewById<View>(R.id.accept_order).performClick()
        // After the accept there are two clock threads: one for the popups and one for the tiles.
        val boardClocks = timers() - before
        assertEquals(2, boardClocks.size)
        menu.performIdentifierAction(R.id.Walk_ins, 0)
        // The board is replaced at once, before the accept reply arrives.
        main.supportFragmentManager.executePendingTransactions()
        idleUntil("the server's answer") { toast() == "Order accepted (Dine In : 501)" }
        // The reply still arrives after the board is left: its toast shows and the server has the
        // KOT as ACCEPTED.
        assertEquals("ACCEPTED", kot()["kot_status"].asString)
        // the board's clocks, for its popups and its tiles, stop with the board
        idleUntil("the board's clocks to stop") { boardClocks.none { it.isAlive } }
    }

    @Test
    fun tileColourFollowsTheKotsAge() {
        val main = login()
        pushDineInOrder(main)
        drawer(main, R.id.Kitchen_Orders)
        openFirst(main).dismiss()
        // The tile layout whose background getDateFromMillis colours.
        val tile = board(main).row(0).findViewById<RelativeLayout>(R.id.rrTableMain)
        val adapter = board(main).adapter as KitchenOrdersAdapter
        fun colourAt(minutes: Long, seconds: Long = 0): Pair<String, Int> {
            // getDateFromMillis returns the elapsed time as text and colours the tile; for
            // example, 62 min 5 s is 3,725,000 ms, shown as "01:02:05".
            val text = adapter.getDateFromMillis((minutes * 60 + seconds) * 1000, tile)
            return text to (tile.background as ColorDrawable).color
        }
        // Green up to 14:59, orange at 15:00, red at 20:00 and after an hour.
        assertEquals("14:59" to ContextCompat.getColor(main, R.color.Green), colourAt(14, 59))
        assertEquals("15:00" to ContextCompat.getColor(main, R.color.Orange), colourAt(15))
        assertEquals("20:00" to ContextCompat.getColor(main, R.color.Red), colourAt(20))
        assertEquals("01:02:05" to ContextCompat.getColor(main, R.color.Red), colourAt(62, 5))
    }

    @Test
    fun emptyBoardSaysSoAndSwipeReloads() {
        val main = login()
        drawer(main, R.id.Kitchen_Orders)
        idleUntil("the empty board") { main.findViewById<View>(R.id.rrNodata).visibility == View.VISIBLE }
        // With no KOTs, the no-data message shows and the list is hidden.
        assertEquals("No Kitchen Orders found.", main.text(R.id.txt_nodata))
        assertEquals(View.GONE, main.findViewById<View>(R.id.recyclerViewKitchenList).visibility)

        pushDineInOrder(main)
        drawer(main, R.id.Kitchen_Orders)
        idleUntil("the board") { board(main).adapter?.itemCount == 1 }
        // another kitchen tablet takes the KOT through to delivered; a pull-down shows it gone
        serverCall("acceptKitchenOrders", """{"kot_id":"501"}""")
        serverCall("readyKitchenOrders", """{"kot_id":"501"}""")
        serverCall("closeKitchenOrders", """{"kot_id":"501"}""")
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeContainerKitchen)
        // Turned on here, so the check below shows the reload turning it off.
        swipe.isRefreshing = true
        // what a pull-down calls
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // The refresh loads the board again and finds no KOTs.
        listener.onRefresh()
        idleUntil("the board to empty") { main.findViewById<View>(R.id.rrNodata).visibility == View.VISIBLE }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun reloadingTheBoardStopsTheOldTilesClocks() {
        val main = login()
        pushDineInOrder(main)
        drawer(main, R.id.Kitchen_Orders)
        idleUntil("the board") { board(main).adapter?.itemCount == 1 }
        // Laying out the first tile binds it, which starts its clock.
        board(main).row(0)
        // Counts the live clock threads.
        val clockThreads = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") } }
        val before = clockThreads()
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeContainerKitchen)
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        repeat(3) {
            // Each reload must install a new adapter with the one KOT before the next pull.
            val shown = board(main).adapter
            pull.onRefresh()
            idleUntil("the board again") { board(main).adapter.let { it !== shown && it?.itemCount == 1 } }
            board(main).row(0)
        }
        // The clocks of replaced boards end, so the thread count falls back to at most what it was
        // before the reloads.
        idleUntil("the old boards' clocks to stop") { clockThreads() <= before }
    }
}
