/*
 * Drives the dine-in job through the app's own screens against the backend server that JobTest
 * starts. The job runs from the ongoing list through table changes, the menu with its totals,
 * cache and search, and the cart, to the kitchen push and bill printing. Before each test,
 * seatParty signs in, waits for the table map and seats one party at table 1 with the server's own
 * calls. Private helpers either set and read server state directly or reach views inside the
 * current fragment. Checks wait with idleUntil, since replies land on the main looper.
 * Constant.menu_last_updated is global, so it is cleared after each test.
 */
package telvenex.com

import android.app.Dialog
import android.app.ProgressDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.epson.epos2.printer.Printer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import telvenex.com.fragment.CartFragment
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant

/** Issue 12: dine-in orders, from the ongoing list through menu, search and cart to the kitchen and the bill printer. */
class DineInTest : JobTest() {
    /**
     * The MainActivity that login returns; tests that restart the server sign in again and replace
     * it.
     */
    lateinit var main: MainActivity
    /**
     * Reservation id of the party at table 1; once it is set, call adds it as res_id to every
     * server call that does not name one.
     */
    lateinit var resId: String

    /** Signs in, lets the walk-in screen load the table map, seats a party at table 1 and turns printing on. */
    @Before
    fun seatParty() {
        main = login()
        // Waits until the local table_list has rows, so the table map is stored before the party
        // is seated.
        idleUntil("table map") { DatabaseHandler(main).getTables("SELECT * FROM table_list").isNotEmpty() }
        // The ongoing row later shows table id "1_1" as "Table No - 1".
        resId = seat("1_1", "Meera Iyer", "9000000010")
        val printer = SessionManagerPrinter(main)
        printer.printStatus = true
        // aKotPrintFailureOffersRetry expects prints to succeed under this name and fail under
        // another.
        printer.printerName = "0"
        // Printer.printed is read as the printed output by several tests, so it is emptied first
        // so that each test sees only its own prints.
        Printer.printed.clear()
    }

    @After
    fun forgetMenuStamp() {
        // menuIsCachedOnlyUnderTheServersStampAndReusedWhileItMatches sets this global stamp; if
        // it were left set, later tests would open the menu from the cache.
        Constant.menu_last_updated = null
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun ongoingListShowsSeatedPartiesRefreshesAndOpensAnOrder() {
        val list = openDineIn()
        val row = list.rows()[0]
        assertEquals("Meera Iyer", row.text(R.id.name))
        assertEquals("Table No - 1", row.text(R.id.txt_table_nos))

        // This party is seated on the server only, so the app's list shows it after a refresh.
        val second = seat("1_2", "Arjun Das", "9000000011")
        // Runs the refresh listener directly, as a pull-down gesture would.
        main.currentFragment()!!.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).pull()
        idleUntil("refreshed list") { list.adapter!!.itemCount == 2 }
        assertEquals("Table No - 2", list.rows()[1].text(R.id.txt_table_nos))

        // Opens the second row's menu; Constant.reservationID and Constant.currentposition then
        // hold that party's id and its row index, 1.
        list.rows()[1].findViewById<View>(R.id.menuImg).performClick()
        idleUntil("menu") { main.currentFragment() is FoodOrderFragment }
        assertEquals(second, Constant.reservationID)
        assertEquals(1, Constant.currentposition)
    }

    @Test
    fun changeTablesMovesThePartyAndRefreshesTheList() {
        val list = openDineIn()
        list.rows()[0].findViewById<View>(R.id.editTablesImg).performClick()
        // The newest showing dialog that is not a progress dialog is the table popup.
        val popup = shown().last()
        val grid = popup.findViewById<RecyclerView>(R.id.grid_view1)
        // The table grid reacts to touches, not clicks, so a real tap is sent.
        grid.tap(1) // table 2 of the Main Hall
        popup.findViewById<Button>(R.id.btnSubmit).performClick()

        // tableOwner returns "" for a free table, so this waits until table 1 is released and
        // table 2 belongs to the party.
        idleUntil("tables moved") { tableOwner("2") == resId && tableOwner("1") == "" }
        idleUntil("list refreshed") { list.rows()[0].text(R.id.txt_table_nos) == "Table No - 2" }
        assertEquals("Reservation updated", popupText())
    }

    @Test
    fun menuShowsCategoriesAndEachChangeIsSavedWithTheTotal() {
        val menu = openMenu()
        val rv = menu.view!!.findViewById<RecyclerView>(R.id.foodItemsRv)
        // The outer list has one row per category, in menu order.
        val categories = rv.rows().map { it.text(R.id.tv_category_name) }
        assertEquals(listOf("Starters", "Main Course", "Desserts", "Cold Drinks", "Hot Drinks"), categories)
        assertEquals("2 Items", rv.rows()[0].text(R.id.tv_totalitems))
        // Row 0 (Starters) and row 2 (Desserts) share a sticky header id, while row 3 (Cold
        // Drinks) gets a different one.
        val headers = rv.adapter as com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<*>
        assertEquals(headers.getHeaderId(0), headers.getHeaderId(2))
        assertTrue(headers.getHeaderId(2) != headers.getHeaderId(3))

        var paneer = menu.item("Paneer Tikka")
        // The shown name carries the discount suffix; item() matches by prefix, so lookups by
        // plain name still work.
        assertEquals("Paneer Tikka (Disc. 10%)", paneer.text(R.id.foodItemName))
        assertEquals("₹180.00", paneer.text(R.id.itemstotalPrice))
        assertNotNull(paneer.findViewById<ImageView>(R.id.foodItemImg).drawable)
        // The cart bar stays hidden while nothing is ordered.
        assertEquals(View.GONE, menu.view!!.findViewById<View>(R.id.cardview_cart).visibility)

        paneer.findViewById<View>(R.id.llAddToCartView).performClick()
        idleUntil("added") { cartQty("101") == 1 && menu.total() == "₹180.00" }
        // The row is fetched again after the saved change rather than reusing the earlier view.
        paneer = menu.item("Paneer Tikka")
        paneer.findViewById<View>(R.id.plus_menu).performClick()
        idleUntil("plus") { cartQty("101") == 2 && menu.total() == "₹360.00" }
        menu.item("Paneer Tikka").toppings()[0].findViewById<View>(R.id.plus_toppings).performClick()
        // Worked totals: adding one gives 180, plus gives 2 × 180 = 360, and Extra Cheese adds 30
        // for 390.
        idleUntil("topping") { toppingQty("101", "Extra Cheese") == 1 && menu.total() == "₹390.00" }
        menu.item("Paneer Tikka").findViewById<View>(R.id.minus_menu).performClick()
        // Minus drops one Paneer Tikka but keeps the topping: 180 + 30 = 210.
        idleUntil("minus") { cartQty("101") == 1 && menu.total() == "₹210.00" }
        assertEquals("1", menu.item("Paneer Tikka").text(R.id.count_menu))

        menu.view!!.findViewById<View>(R.id.viewCartItems).performClick()
        idleUntil("cart") { main.currentFragment() is CartFragment }
    }

    @Test
    fun menuIsCachedOnlyUnderTheServersStampAndReusedWhileItMatches() {
        val session = SessionManager(main)
        openMenu()
        // Without a server stamp, opening the menu stores no copy.
        assertNull(session.getGetMenuItemsData())

        Constant.menu_last_updated = "2026-01-05 09:00:00"
        openMenu()
        // With a stamp set, opening the menu stores the menu data under it.
        assertEquals("2026-01-05 09:00:00", session.getGetMenuItemsLastUpdated())
        // The stored copy is altered, so the next open shows "Small Plates" only if the menu is
        // read from the copy while the stamp still matches.
        session.saveMenuItemsData(session.getGetMenuItemsData()!!.replace("Starters", "Small Plates"))
        val rows = openMenu().view!!.findViewById<RecyclerView>(R.id.foodItemsRv).rows()
        assertEquals("Small Plates", rows[0].text(R.id.tv_category_name))
    }

    @Test
    fun searchFiltersTheMenuAndCancelRestoresIt() {
        val menu = openMenu()
        val rv = menu.view!!.findViewById<RecyclerView>(R.id.foodItemsRv)
        val search = main.menu.findItem(R.id.search_view)
        search.expandActionView()
        val field = search.actionView as SearchView

        // "lassi" matches only one item name, so only its category remains.
        field.setQuery("lassi", false)
        assertEquals(listOf("Cold Drinks"), rv.rows().map { it.text(R.id.tv_category_name) })
        // substringBefore(" (") strips the discount suffix from the shown name.
        assertEquals(listOf("Mango Lassi"), menu.items().map { it.text(R.id.foodItemName).substringBefore(" (") })
        // An upper-case query still finds the Desserts category, so the match ignores case.
        field.setQuery("DESSERT", false)
        assertEquals(listOf("Gulab Jamun"), menu.items().map { it.text(R.id.foodItemName).substringBefore(" (") })
        // "beverages" is in neither shown category name, yet both drinks categories are listed.
        field.setQuery("beverages", false)
        assertEquals(listOf("Cold Drinks", "Hot Drinks"), rv.rows().map { it.text(R.id.tv_category_name) })

        search.collapseActionView()
        // Collapsing the search brings back all five categories.
        assertEquals(5, rv.rows().size)
    }

    @Test
    fun cartChangesAreSavedAndAnEmptiedCartLeaves() {
        fillCart(line("101", 1, "Extra Cheese"))
        val cart = openCart()
        val row = cart.cartRows()[0]
        assertEquals("1", row.text(R.id.count))
        assertEquals("Extra Cheese", row.toppings()[0].text(R.id.topupName))
        // 180 for the item + 30 for Extra Cheese = 210.
        assertEquals("₹210.00", cart.view!!.text(R.id.totalPrice))

        row.findViewById<View>(R.id.plus).performClick()
        // Two items, one topping: 2 × 180 + 30 = 390.
        idleUntil("plus") { cartQty("101") == 2 && cart.view!!.text(R.id.totalPrice) == "₹390.00" }
        cart.cartRows()[0].toppings()[0].findViewById<View>(R.id.plus_toppings).performClick()
        // The second Extra Cheese adds 30: 360 + 60 = 420.
        idleUntil("topping") { toppingQty("101", "Extra Cheese") == 2 && cart.view!!.text(R.id.totalPrice) == "₹420.00" }
        cart.cartRows()[0].findViewById<View>(R.id.minus).performClick()
        // Minus lowers the item only, with both toppings kept: 180 + 60 = 240.
        idleUntil("minus") { cartQty("101") == 1 && cart.view!!.text(R.id.totalPrice) == "₹240.00" }

        cart.cartRows()[0].findViewById<View>(R.id.txt_remove).performClick()
        // Removing the only line leaves the cart empty on the server (cartQty gives 0), and the
        // cart screen closes.
        idleUntil("cart emptied and left") { cartQty("101") == 0 && main.currentFragment() !is CartFragment }
    }

    @Test
    fun pushToKitchenSendsAKotAndPrintsIt() {
        // Two lines, items 101 ×2 and 403 ×1, which the KOT lists as "Paneer Tikka\t2" and "Masala
        // Chai\t1".
        fillCart(line("101", 2), line("403", 1))
        val cart = openCart()
        val push = cart.view!!.findViewById<Button>(R.id.btn_push_to_kitchen)
        assertTrue(push.isEnabled)

        push.performClick()
        idleUntil("KOT printed") { Printer.printed.isNotEmpty() }
        val kot = Printer.printed[0]
        assertTrue(kot, kot.contains("KOT No: 501"))
        assertTrue(kot, kot.contains("Dine In - Table: 1"))
        assertTrue(kot, kot.contains("Paneer Tikka\t2"))
        assertTrue(kot, kot.contains("Masala Chai\t1"))
        // The server's kitchen board holds exactly the KOT that was printed.
        assertEquals("501", kitchenBoard().single())
        // After the push the button is off, the KOT print is recorded as done and no retry is
        // offered.
        assertFalse(push.isEnabled)
        assertTrue(SessionManagerPrinter(main).kotPrintStatus!!)
        assertEquals(View.GONE, cart.view!!.findViewById<View>(R.id.btn_retry).visibility)
    }

    @Test
    fun prePrintAsksAndPrintsTheBillOnYesOnly() {
        fillCart(line("202", 1))
        val cart = openCart()
        val prePrint = cart.view!!.findViewById<Button>(R.id.btn_prePrintPDF)
        assertEquals(View.VISIBLE, prePrint.visibility)

        prePrint.performClick()
        idleUntil("print question") { shown().any { it.findViewById<TextView>(R.id.msg)?.text == "Want to Print?" } }
        // Cancel closes the question without printing.
        shown().last().findViewById<Button>(R.id.cancel).performClick()
        assertTrue(Printer.printed.isEmpty())

        prePrint.performClick()
        idleUntil("print question") { shown().any { it.findViewById<TextView>(R.id.msg)?.text == "Want to Print?" } }
        shown().last().findViewById<Button>(R.id.proceed).performClick()
        idleUntil("bill printed") { Printer.printed.isNotEmpty() }
        // A bill for one item 202: its line and the sub total are both 240.
        assertTrue(Printer.printed[0], Printer.printed[0].contains("Dal Makhani x1\t₹240.00"))
        assertTrue(Printer.printed[0], Printer.printed[0].contains("Sub Total\t₹240.00"))
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    fun minusCannotGoBelowWhatTheKitchenHasAndViewCartNeedsATotal() {
        var menu = openMenu()
        menu.view!!.findViewById<View>(R.id.viewCartItems).performClick()
        // A condition that is already true runs one looper turn, so a navigation from View cart
        // would have happened by now.
        idleUntil("a turn") { true }
        // With a zero total, View cart keeps the menu open.
        assertTrue(main.currentFragment() is FoodOrderFragment)

        fillCart(line("101", 1))
        // The cart is pushed straight to the server, so the kitchen already has one Paneer Tikka.
        assertTrue(call("pushToKitchen").get("status").asBoolean)
        menu = openMenu()
        val paneer = menu.item("Paneer Tikka")
        assertEquals("1", paneer.text(R.id.count_menu))
        paneer.findViewById<View>(R.id.minus_menu).performClick()
        assertEquals("1", menu.item("Paneer Tikka").text(R.id.count_menu))
        // Minus is refused before any request: the count stays 1, no progress dialog shows and the
        // server still has quantity 1.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
        assertEquals(1, cartQty("101"))
    }

    @Test
    fun removingALineTheKitchenHasIsRefused() {
        fillCart(line("101", 1))
        assertTrue(call("pushToKitchen").get("status").asBoolean)
        val cart = openCart()
        cart.cartRows()[0].findViewById<View>(R.id.txt_remove).performClick()
        // The kitchen already has this line, so remove only shows this message and the line stays.
        assertEquals("Order is under preparation, You cannot remove Item", popupText())
        assertEquals(1, cartQty("101"))
    }

    @Test
    fun aKotPrintFailureOffersRetry() {
        // The test expects printing to fail under any name but "0".
        SessionManagerPrinter(main).printerName = "TM-m30"
        fillCart(line("301", 1))
        val cart = openCart()
        // With that printer name, opening the cart shows the printer-connection message at once.
        assertEquals(main.getString(R.string.check_printer_conn), popupText())
        cart.view!!.findViewById<Button>(R.id.btn_push_to_kitchen).performClick()
        val retry = cart.view!!.findViewById<Button>(R.id.btn_retry)
        idleUntil("retry offered") { retry.visibility == View.VISIBLE }
        // The KOT still reaches the server, but nothing is printed and Retry is offered.
        assertEquals("501", kitchenBoard().single())
        assertTrue(Printer.printed.isEmpty())

        SessionManagerPrinter(main).printerName = "0"
        // Once the name is back to "0", Retry prints the same KOT and hides itself.
        retry.performClick()
        idleUntil("KOT printed") { Printer.printed.isNotEmpty() }
        assertTrue(Printer.printed[0].contains("Gulab Jamun\t1"))
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun aToppingWithoutAPriceAddsNothingToTheMenuTotal() {
        // Gives the second topping of the first menu item an empty topping_price in the restarted
        // server's seed data.
        restartServer { it.getAsJsonArray("menus")[0].asJsonObject.getAsJsonArray("categories")[0].asJsonObject
            .getAsJsonArray("menu_items")[0].asJsonObject.getAsJsonArray("menuitem_toppings")[1].asJsonObject
            .addProperty("topping_price", "") }
        // After the restart the test signs in and seats the party again, replacing main and resId.
        main = login()
        resId = seat("1_1", "Meera Iyer", "9000000010")
        val menu = openMenu()
        menu.item("Paneer Tikka").findViewById<View>(R.id.llAddToCartView).performClick()
        idleUntil("added") { cartQty("101") == 1 && menu.total() == "₹180.00" }
        menu.item("Paneer Tikka").toppings()[1].findViewById<View>(R.id.plus_toppings).performClick()
        idleUntil("free topping") { toppingQty("101", "Mint Chutney") == 1 }
        menu.item("Paneer Tikka").findViewById<View>(R.id.plus_menu).performClick()
        // The priceless topping adds nothing: 2 × 180 = 360.
        idleUntil("plus") { cartQty("101") == 2 && menu.total() == "₹360.00" }
    }

    @Test
    fun aCategoryWithoutANameListsItsItems() {
        // The first category loses its cat_name field in the seed data.
        restartServer { it.getAsJsonArray("menus")[0].asJsonObject.getAsJsonArray("categories")[0].asJsonObject.remove("cat_name") }
        main = login()
        resId = seat("1_1", "Meera Iyer", "9000000010")
        val menu = openMenu()
        menu.item("Paneer Tikka").findViewById<View>(R.id.llAddToCartView).performClick()
        idleUntil("added") { cartQty("101") == 1 && menu.total() == "₹180.00" }
    }

    // ------------------------------------------------------------------ leaving before a reply

    @Test
    fun theMenuSearchedAndLeftBeforeItsRepliesArrive() {
        fillCart(line("101", 1))
        openDineIn().rows()[0].findViewById<View>(R.id.menuImg).performClick()
        // Runs the fragment transaction without idling the looper, so none of the menu's replies
        // has arrived yet.
        main.supportFragmentManager.executePendingTransactions()
        val menu = main.currentFragment() as FoodOrderFragment
        val search = main.menu.findItem(R.id.search_view)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("lassi", false)
        search.collapseActionView()

        // The screen is left while the menu, cart and search replies are still pending.
        main.onBackPressed()
        // The replies still land and fill the left fragment's views; the wait ends once its item
        // count reads "1 items".
        idleUntil("the cart's reply") { menu.rootView!!.text(R.id.noOfItems) == "1 items" }
    }

    @Test
    fun theCartLeftBeforeItsLinesArrive() {
        fillCart(line("101", 1))
        openDineIn().rows()[0].findViewById<View>(R.id.billImg).performClick()
        main.supportFragmentManager.executePendingTransactions()
        val cart = main.currentFragment() as CartFragment
        cart.view!!.findViewById<View>(R.id.backMenu).performClick()
        // The cart's reply fills the total even though the cart was already left.
        idleUntil("the cart's reply") { cart.rootView!!.text(R.id.totalPrice) == "₹180.00" }
    }

    // ------------------------------------------------------------------ helpers

    private fun call(method: String, body: JsonObject = JsonObject()): JsonObject {
        body.addProperty("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        body.addProperty("session_token", Constant.session_Token)
        // seat runs from seatParty before resId is assigned, hence the isInitialized check; seat
        // passes its own res_id, so it is not overwritten.
        if (!body.has("res_id") && this::resId.isInitialized) body.addProperty("res_id", resId)
        return server.call(method, body)
    }

    /** Seats a walk-in party through the server's own seating path; returns its reservation id. */
    private fun seat(table: String, name: String, phone: String): String {
        val body = JsonObject()
        body.add("table_id", JsonArray().apply { add(table) })
        body.addProperty("members", "2")
        body.addProperty("name", name)
        body.addProperty("phone_no", phone)
        // An empty res_id keeps call from attaching the current party's id to a new seating.
        body.addProperty("res_id", "")
        assertTrue(call("quickReservation", body).get("status").asBoolean)
        val list = call("ongoingReservationsOrders").getAsJsonArray("ongoing_reservations")
        // The newest party is taken as the last entry of the ongoing list.
        return list.last().asJsonObject.get("reservation_id").asString
    }

    /** A cart line as the menu screen sends it: item id, quantity and optionally one topping. */
    private fun line(id: String, qty: Int, topping: String? = null) = JsonParser().parse(
        """{"Categories":[{"menu_items":[{"menuitem_id":"$id","menuitem_qty":"$qty","menuitem_toppings":[""" +
            (if (topping == null) "" else """{"topping_name":"$topping","topping_qty":"1"}""") + "]}]}]}")

    /** Puts lines in the party's cart as the menu screen would. */
    private fun fillCart(vararg lines: com.google.gson.JsonElement) {
        // The lines are wrapped as {"cart_json":{"CartItems":[...]}}; call adds the party's
        // res_id.
        val items = JsonArray()
        for (l in lines) items.add(l)
        val cart = JsonObject()
        cart.add("CartItems", items)
        val body = JsonObject()
        body.add("cart_json", cart)
        assertTrue(call("addToCart", body).get("status").asBoolean)
    }

    /**
     * Each cart line is read as its first category's first item, matching the shape that line()
     * builds.
     */
    private fun cartLines() = call("getCartItems_new").getAsJsonObject("data").getAsJsonArray("cartItems")
        .map { it.asJsonObject.getAsJsonArray("categories")[0].asJsonObject.getAsJsonArray("menu_items")[0].asJsonObject }

    /**
     * Gives 0 when the item is not in the cart, so waits can check that a cart has been emptied.
     */
    private fun cartQty(id: String) = cartLines().firstOrNull { it.get("menuitem_id").asString == id }?.get("menuitem_qty")?.asInt ?: 0

    /**
     * Gives 0 when either the item or the topping is missing.
     */
    private fun toppingQty(id: String, topping: String) = cartLines().firstOrNull { it.get("menuitem_id").asString == id }
        ?.getAsJsonArray("menuitem_toppings")?.firstOrNull { it.asJsonObject.get("topping_name").asString == topping }
        ?.asJsonObject?.get("topping_qty")?.asInt ?: 0

    private fun tableOwner(tableId: String): String {
        // first throws if no table has this id; inside idleUntil that counts as not done yet.
        val booked = call("getTablesList").getAsJsonArray("details").map { it.asJsonObject }
            .first { it.get("table_id").asString == tableId }
        // For a booked table, the owner is the ongoing reservation whose comma-separated table_id
        // list contains the id, so "1,2" matches table "2".
        return if (booked.get("booked_Status").asString == "1") call("ongoingReservationsOrders")
            .getAsJsonArray("ongoing_reservations").map { it.asJsonObject }
            .first { it.get("table_id").asString.split(",").contains(tableId) }.get("reservation_id").asString else ""
    }

    private fun kitchenBoard() = call("kitchenOrders").getAsJsonArray("data").map { it.asJsonObject.get("kotid").asString }

    private fun MainActivity.currentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.frame_container)

    /** The Dine In bottom tab; returns the ongoing list once the party is shown. */
    private fun openDineIn(): RecyclerView {
        // Waits until the ongoing list has at least one row, since the seated party must be shown
        // before rows are read.
        main.click(R.id.ongoing)
        idleUntil("ongoing list") {
            (main.currentFragment() as? OngoingFragment)?.view?.findViewById<RecyclerView>(R.id.Rv)?.adapter?.itemCount ?: 0 > 0
        }
        return main.currentFragment()!!.view!!.findViewById(R.id.Rv)
    }

    /** The first party's menu, opened from its ongoing row, once the menu is listed. */
    private fun openMenu(): FoodOrderFragment {
        // The menu counts as open once its outer category list has rows.
        openDineIn().rows()[0].findViewById<View>(R.id.menuImg).performClick()
        idleUntil("menu") {
            (main.currentFragment() as? FoodOrderFragment)?.view?.findViewById<RecyclerView>(R.id.foodItemsRv)?.adapter?.itemCount ?: 0 > 0
        }
        return main.currentFragment() as FoodOrderFragment
    }

    /** The first party's cart, opened with the bill icon of its ongoing row, once its lines are listed. */
    private fun openCart(): CartFragment {
        // The cart counts as open once its list of lines has rows.
        openDineIn().rows()[0].findViewById<View>(R.id.billImg).performClick()
        idleUntil("cart") {
            (main.currentFragment() as? CartFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerViewList)?.adapter?.itemCount ?: 0 > 0
        }
        return main.currentFragment() as CartFragment
    }

    private fun FoodOrderFragment.total() = view!!.text(R.id.fPrice)

    /** Item rows of the open categories. */
    private fun FoodOrderFragment.items(): List<View> = view!!.findViewById<RecyclerView>(R.id.foodItemsRv).rows()
        .map { it.findViewById<RecyclerView>(R.id.menuitemsRecyclerView) }
        .filter { it.visibility == View.VISIBLE }.flatMap { it.rows() }

    /**
     * Takes the first row whose name starts with the given text and throws if there is none.
     */
    private fun FoodOrderFragment.item(name: String) = items().first { it.text(R.id.foodItemName).startsWith(name) }

    private fun CartFragment.cartRows() = view!!.findViewById<RecyclerView>(R.id.recyclerViewList).rows()

    private fun View.toppings() = findViewById<RecyclerView>(R.id.checkoutTopupsRecyclerView).rows()

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Lays the list out tall enough for every row and returns the row views. */
    private fun RecyclerView.rows(): List<View> {
        // An exact 8000-pixel height lets rows below the screen get view holders; any row still
        // without one is left out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** A finger tap on a row, for grids that listen to touches rather than clicks. */
    private fun RecyclerView.tap(position: Int) {
        val row = rows()[position]
        // The row's centre, in the list's own coordinates.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down and then up 50 ms later at the same point reach the list's touch listeners as one
        // tap.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The pull-down gesture's outcome: the layout's refresh listener runs. */
    private fun SwipeRefreshLayout.pull() {
        // mListener is private, so it is read by reflection and onRefresh is called without
        // running the pull animation.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        f.isAccessible = true
        (f.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Progress dialogs are skipped, so shown().last() is the newest popup the user acts on.
     */
    private fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && it !is ProgressDialog }

    private fun popupText(): String? {
        // Waits for a popup with a response text and returns the newest such text.
        idleUntil("popup") { shown().any { it.findViewById<TextView>(R.id.response) != null } }
        return shown().last { it.findViewById<TextView>(R.id.response) != null }.findViewById<TextView>(R.id.response).text.toString()
    }
}
