/*
 * Drives the takeout screens end to end under Robolectric against a local HTTP server that the
 * tests seed, query and, when needed, replace. Each test logs in, opens the takeout tab, reaches
 * list rows by forcing a layout of the RecyclerView, clicks views and popups, and waits with
 * idleUntil until replies have reached the screen. It then checks what the screen shows and what
 * the server recorded, through ask and serverOrder. serverErrors swaps in a server that fails
 * every call, and stopErrors shuts it down after each test. Printer.printed collects printed text,
 * so tests that check printing clear it first.
 */
package telvenex.com

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.epson.epos2.printer.Printer
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import telvenex.com.fragment.AddCustomerDetailsFragment
import telvenex.com.fragment.CartItemtakoutFragment
import telvenex.com.fragment.DeliveryFragment
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.fragment.MapViewFragment
import telvenex.com.fragment.MenuItemForTakeOurFragment
import telvenex.com.fragment.PaymentFragment
import telvenex.com.fragment.PaymentOptionstakeOutFragment
import telvenex.com.fragment.PaymentTakeOutFragment
import telvenex.com.fragment.PickUpandTackawayFragment
import telvenex.com.fragment.TakeOutFragment
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

/** Takeout: new orders, the pickup and delivery lists, the map, the takeout cart, kitchen push and payment. */
class TakeoutTest : JobTest() {

    /**
     * The fragment currently in the main frame, or null when none is attached.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.frame_container)

    /** Bottom tab "takeout", then its tab [tag] (0 pickup, 1 delivery) once the list has loaded. */
    private fun MainActivity.openTakeout(tag: Int): Fragment {
        // Waits until the header date string is filled, because the new-order form's date button
        // and the cart's date picker are checked against the date values the app keeps.
        idleUntil("header clock, which the date and time pickers follow") { MainActivity.TmeZone_date_dd_MMM_yyyy.isNotEmpty() }
        // Clicks the bottom tab only when takeout is not already showing, so calling this a second
        // time in one test reuses the screen.
        if (shown() !is TakeOutFragment) click(R.id.reserve_table)
        // A non-null view means the fragment's view exists, so rootView and its tabs can be read
        // on the next lines.
        idleUntil("takeout screen") { shown() is TakeOutFragment && shown()!!.view != null }
        val takeout = shown() as TakeOutFragment
        val tabs = takeout.rootView!!.findViewById<TabLayout>(R.id.takeout_tabs)
        // Tabs are matched by their tag rather than their position: tag 0 is pickup and tag 1 is
        // delivery.
        for (i in 0 until tabs.tabCount) if (tabs.getTabAt(i)!!.tag == tag) tabs.getTabAt(i)!!.select()
        // Looked up afresh on each call, because selecting a tab swaps the child fragment in
        // takeoutContainer.
        val list = { takeout.childFragmentManager.findFragmentById(R.id.takeoutContainer) }
        // The list counts as loaded once its RecyclerView is hidden (no orders) or has an adapter,
        // whichever comes first.
        idleUntil("takeout list") { list()?.view != null && list()!!.rows().let { it.visibility != View.VISIBLE || it.adapter != null } }
        return list()!!
    }

    /**
     * The pickup and delivery lists use different RecyclerView ids, so the pickup id is tried
     * first and the delivery id second.
     */
    private fun Fragment.rows(): RecyclerView =
        view!!.findViewById(R.id.rv_pickUp_order_list) ?: view!!.findViewById(R.id.rv_delivery_view)

    private fun RecyclerView.row(i: Int): View {
        // Robolectric does not lay views out by itself. Measuring and laying out at a fixed
        // 1080×1920 binds the view holders, so only rows that fit in that height can be reached.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // Throws if position i has no bound holder, for example past the end of the adapter.
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun Fragment.tap(row: Int, id: Int) = rows().row(row).findViewById<View>(id).performClick()

    /**
     * A hidden list counts as empty. Otherwise each row is bound in turn and its customer name is
     * read.
     */
    private fun Fragment.names(): List<String> = rows().let { rv ->
        if (rv.visibility != View.VISIBLE) emptyList()
        else (0 until rv.adapter!!.itemCount).map { rv.row(it).findViewById<TextView>(R.id.txt_userName).text.toString() }
    }

    /** The showing popup whose view [id] reads [text], waiting for it while replies arrive. */
    private fun popup(id: Int, text: String): Dialog {
        // Takes the newest dialog that is still showing and whose view id has exactly this text.
        // Dialogs without that view give null and are skipped.
        val find = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(id)?.text?.toString() == text } }
        idleUntil("popup \"$text\"") { find() != null }
        return find()!!
    }

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /** Drawer "Setting": printing on, printer series [series] (the printers' addresses come from sign-in). */
    private fun MainActivity.printingOn(series: String = "0") {
        // Calls the activity's drawer handler directly with the Setting item, without opening the
        // drawer.
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.Setting))
        idleUntil("settings") { findViewById<View>(R.id.btn_save_setting) != null }
        findViewById<CheckBox>(R.id.chk_print_status).isChecked = true
        type(R.id.edt_printer_name, series)
        click(R.id.btn_save_setting)
    }

    /** Row [row]'s menu icon, then "View cart" on the menu: the takeout cart with its lines. */
    private fun MainActivity.openCart(list: Fragment, row: Int): CartItemtakoutFragment {
        list.tap(row, R.id.menuImg)
        idleUntil("menu with the cart total") {
            // Waits for a rupee total other than ₹0.00, so the order's lines are loaded before
            // "View cart" is clicked.
            shown() is FoodOrderFragment && findViewById<RecyclerView>(R.id.foodItemsRv).adapter != null && text(R.id.fPrice).let { it.startsWith("₹") && it != "₹0.00" }
        }
        click(R.id.viewCartItems)
        // The cart is ready once its adapter is set, because tests read recyclerViewList rows
        // right after this.
        idleUntil("takeout cart") { (shown() as? CartItemtakoutFragment)?.adapter != null }
        return shown() as CartItemtakoutFragment
    }

    /** The stand-in's answer to [method] for this session. */
    private fun ask(method: String, vararg kv: String): JsonObject {
        // Each request carries the session token and API key from the logged-in app, so the server
        // answers for the same session.
        val body = JsonObject()
        body.addProperty("session_token", Constant.session_Token)
        body.addProperty("X-API-KEY", ServiceBaseAPI.getX_API_KEY())
        // kv is read in name/value pairs. For example, ("res_id", id, "address", "4 Park Street")
        // adds two properties, and an odd count throws on the missing value.
        for (i in kv.indices step 2) body.addProperty(kv[i], kv[i + 1])
        return server.call(method, body)
    }

    /**
     * Set only by serverErrors. It stays null in tests that never call it, so stopErrors then does
     * nothing.
     */
    private var errors: HttpServer? = null

    /** From here on the stand-in's port answers every call with HTTP 500, as a failing server does. */
    private fun serverErrors() {
        val port = server.port
        server.stop()
        errors = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            // A length of -1 sends the 500 status with no body, and the exchange is closed at
            // once.
            createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
            start()
        }
    }

    /**
     * Runs after every test, so a failing server never holds the port into the next test.
     */
    @After
    fun stopErrors() {
        errors?.stop(0)
    }

    /**
     * True while any progress dialog is showing. The failure tests assert it is false, so no wait
     * dialog is left stuck.
     */
    private fun waiting() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }

    /** Shows [fragment] in the main frame, as the app's own screens are shown. */
    private fun MainActivity.host(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitNow()

    /**
     * kind "pickup" asks "pickuporders". The result is null when no order has that name, which the
     * cancel tests use to prove the order is gone.
     */
    private fun serverOrder(kind: String, name: String): JsonObject? =
        ask(kind + "orders").getAsJsonArray("reservations_info").map { it.asJsonObject }.firstOrNull { it.get("name").asString == name }

    @Test
    fun newPickupOrderFromTheFormOpensTheMenu() {
        val main = login()
        main.openTakeout(0).view!!.findViewById<View>(R.id.ll_Add_View).performClick()
        idleUntil("new order form") { main.shown() is AddCustomerDetailsFragment }
        assertTrue(main.findViewById<RadioButton>(R.id.rd_pickUp).isChecked)
        val date = main.text(R.id.btn_datePicker)
        main.type(R.id.edt_cust_number, "9000000001")
        // Typing a known phone number makes the form fill in the customer's name from the server.
        idleUntil("name of the known phone") { main.text(R.id.edt_cust_name) == "Asha Rao" }
        // The date button must be unchanged by the name lookup.
        assertEquals(date, main.text(R.id.btn_datePicker))

        main.click(R.id.proceed)
        idleUntil("takeout menu") { main.shown() is FoodOrderFragment }
        assertTrue(main.shown()!!.arguments!!.getBoolean("fromTakeOut"))
        // The reservation id the app now holds must match the order the server created for this
        // customer.
        assertEquals(Constant.reservationID, serverOrder("pickup", "Asha Rao")!!.get("reservation_id").asString)
    }

    @Test
    fun newOrderFormChecksNameAndPhoneAndCancelGoesBack() {
        val main = login()
        main.openTakeout(1).view!!.findViewById<View>(R.id.ll_Add_View).performClick()
        idleUntil("new order form") { main.shown() is AddCustomerDetailsFragment }
        assertTrue(main.findViewById<RadioButton>(R.id.rd_Delivery).isChecked)
        // Opened from the delivery tab, the form fixes the type to delivery and disables pickup.
        assertFalse(main.findViewById<RadioButton>(R.id.rd_pickUp).isEnabled)

        main.click(R.id.proceed)
        // Name is checked before phone, so the first click shows the name message and the second
        // the phone message.
        assertEquals("Please enter Customer Name", toast())
        main.type(R.id.edt_cust_name, "Meera")
        main.click(R.id.proceed)
        assertEquals("Please enter Customer Phone Number", toast())

        main.click(R.id.cancel)
        idleUntil("back on the takeout lists") { main.shown() is TakeOutFragment }
        // Cancelling the form must create no delivery order on the server.
        assertEquals(null, serverOrder("delivery", "Meera"))
    }

    @Test
    fun pickupListExpandsARowAndBillsAnEmptyOrderByHand() {
        val main = login()
        val list = main.openTakeout(0)
        assertTrue(list is PickUpandTackawayFragment)
        assertEquals(listOf("Priya Nair", "Karan Shah"), list.names())

        assertEquals(View.GONE, list.rows().row(0).findViewById<View>(R.id.detailsLL).visibility)
        // Tapping the row header toggles its detailsLL from GONE to VISIBLE.
        list.tap(0, R.id.layout_LL)
        assertEquals(View.VISIBLE, list.rows().row(0).findViewById<View>(R.id.detailsLL).visibility)

        // Row 1 is Karan Shah's order, whose cart is empty. Billing it opens the bill with
        // callingStatus 1, while orders with lines open it with 2.
        list.tap(1, R.id.confirmImg)
        popup(R.id.msg, "Do you want to continue to billing?").click(R.id.proceed)
        idleUntil("manual bill") { main.shown() is PaymentFragment }
        assertEquals(1, main.shown()!!.arguments!!.getInt("callingStatus"))
        assertTrue(main.shown()!!.arguments!!.getBoolean("fromTakeOut"))
    }

    @Test
    fun deliveryAddressOpensTheMapWithAMarker() {
        val main = login()
        // Creates a second delivery order, then gives it an address through the instructions call,
        // so the list holds two rows.
        val other = ask("create_delivery", "name", "Meera", "phone_no", "9000000009").get("res_id").asString
        ask("update_order_instructions", "res_id", other, "address", "4 Park Street")
        val list = main.openTakeout(1)
        assertTrue(list is DeliveryFragment)
        assertEquals(listOf("Rahul Mehta", "Meera"), list.names())

        // Tapping Meera's address must not open the map. shadowIdle lets any posted work run
        // before the check.
        list.tap(1, R.id.txt_User_Address)
        shadowIdle()
        assertTrue(main.shown() is TakeOutFragment)

        val address = list.rows().row(0).findViewById<TextView>(R.id.txt_User_Address)
        assertEquals("Address :- 12 MG Road, Bengaluru", address.text.toString())
        address.performClick()
        idleUntil("map") { main.shown() is MapViewFragment }
        assertEquals("Map", main.text(R.id.HeaderTitle))

        // Google delivers the map to onMapReady; here a map that records its markers and calls.
        val markers = mutableListOf<LatLng>()
        val calls = mutableListOf<String>()
        // The camera factory gets a proxy delegate that answers every call with a wrapped object,
        // so map code can build camera updates.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate::class.java) { _, _ -> ObjectWrapper.wrap(Any()) })
        // The proxy map records each method name. For addMarker it also records the marker's
        // position, and it returns null for every call.
        val map = GoogleMap(fake(IGoogleMapDelegate::class.java) { name, args -> calls.add(name); if (name == "addMarker") markers.add((args!![0] as MarkerOptions).position); null })
        (main.shown() as MapViewFragment).onMapReady(map)
        // Exactly one marker is expected, placed for row 0's address.
        assertEquals(listOf(LatLng(12.9756, 77.6050)), markers)

        // the user grants location in the system dialog the map asked for
        val asked = shadowOf(main).lastRequestedPermission
        // The map must have asked for fine location only. The grant is then fed back through
        // onRequestPermissionsResult, which should turn on my-location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue("setMyLocationEnabled" in calls)
    }

    /**
     * Builds a dynamic proxy that routes every method of the interface to answer with the method's
     * name and arguments. The arguments are null for methods that take none.
     */
    private fun <T> fake(type: Class<T>, answer: (String, Array<Any?>?) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args -> answer(m.name, args) })

    /**
     * Runs the main looper five times with 50 ms pauses, so posted results from other threads can
     * land. Used where a test checks that nothing changed.
     */
    private fun shadowIdle() = repeat(5) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }

    @Test
    fun cancelOnlyAnEmptyOrderAndTellTheCustomerItIsReady() {
        val main = login()
        val list = main.openTakeout(0)
        // The badge counts takeout orders. It goes from 3 to 2 once the empty order is cancelled.
        idleUntil("takeout badge") { MainActivity.takeOutCount_.text.toString() == "3" }

        // Row 0 has cart lines, so cancelling it is refused. Row 1's empty order can be cancelled.
        list.tap(0, R.id.img_cancel_order)
        popup(R.id.response, "Cannot cancel the order, Order cart is not empty").click(R.id.ok)

        list.tap(1, R.id.img_cancel_order)
        popup(R.id.message__, "Do you want to cancel the order?").click(R.id.proceed)
        idleUntil("cancelled order gone") { list.names() == listOf("Priya Nair") && MainActivity.takeOutCount_.text.toString() == "2" }
        assertEquals(null, serverOrder("pickup", "Karan Shah"))

        list.tap(0, R.id.dob_img)
        popup(R.id.response, "Order ready message sent to Priya Nair").click(R.id.ok)
        // The ready message is checked in the server's recorded notices, not just the popup.
        assertTrue(server.notices().any { it.startsWith("Order 1006 is ready") })

        list.tap(0, R.id.star_img)
        // Closing an unpaid order is refused, and the list keeps the order.
        idleUntil("close refused") { toast() == "Payment is pending for order 1006" }
        assertEquals(listOf("Priya Nair"), list.names())
    }

    @Test
    fun takeoutCartChangesLinesAndSendsDetailsWithTheFinalBill() {
        val main = login()
        val cart = main.openCart(main.openTakeout(0), 0)
        assertEquals("PickUp / Takeaway", main.text(R.id.txt_order_type))
        assertEquals("₹180.00", main.text(R.id.totalPrice))

        // Plus raises the line to two, taking the total from ₹180.00 to ₹360.00. Minus brings it
        // back.
        cart.recyclerViewList.row(0).findViewById<View>(R.id.plus).performClick()
        idleUntil("two in the cart") { main.text(R.id.totalPrice) == "₹360.00" }
        cart.recyclerViewList.row(0).findViewById<View>(R.id.minus).performClick()
        idleUntil("one in the cart") { main.text(R.id.totalPrice) == "₹180.00" }

        main.click(R.id.btn_datePicker)
        val picker = { main.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog? }
        idleUntil("date picker") { picker() != null }
        // The picker's earliest date must be the header's current day and month.
        assertEquals(MainActivity.G_Date, picker()!!.minDate.get(Calendar.DAY_OF_MONTH))
        assertEquals(MainActivity.G_Month, picker()!!.minDate.get(Calendar.MONTH))
        picker()!!.dismiss()
        // Calls the time listener directly with 21:05, which the server stores as "21:05:00".
        cart.onTimeSet(null, 21, 5, 0)
        main.type(R.id.edt_instructions, "No onions")
        main.click(R.id.finalBill)
        idleUntil("bill") { main.shown() is PaymentFragment }
        assertEquals(2, main.shown()!!.arguments!!.getInt("callingStatus"))
        val order = serverOrder("pickup", "Priya Nair")!!
        assertEquals("No onions", order.get("special_instructions").asString)
        assertEquals("21:05:00", order.get("in_time").asString)

        // Back from the bill returns to the cart. Its home button then opens takeout on the pickup
        // tab (tabIndex 0).
        main.onBackPressed()
        idleUntil("cart again") { (main.shown() as? CartItemtakoutFragment)?.view != null }
        main.click(R.id.btn_HomePage)
        idleUntil("takeout pickup tab") { main.shown() is TakeOutFragment }
        assertEquals(0, main.shown()!!.arguments!!.getInt("tabIndex"))
    }

    @Test
    fun deliveryCartWantsAnAddress() {
        val main = login()
        main.openCart(main.openTakeout(1), 0)
        assertEquals("Delivery", main.text(R.id.txt_order_type))
        assertEquals("12 MG Road, Bengaluru", main.text(R.id.edt_address))

        // With the address blanked, both final bill and push to kitchen stop at the same message.
        main.type(R.id.edt_address, "")
        main.click(R.id.finalBill)
        assertEquals("Please enter delivery address", toast())
        main.click(R.id.btn_push_to_kitchen)
        assertEquals("Please enter delivery address", toast())
        shadowIdle()
        assertTrue(main.shown() is CartItemtakoutFragment)
        // No kitchen order may reach the server.
        assertEquals(0, ask("kitchenOrders").getAsJsonArray("data").size())
    }

    @Test
    fun acceptAndPushToKitchenPrintsTheKot() {
        // Printed text is kept across tests, so it is cleared before the printing checks.
        Printer.printed.clear()
        val main = login()
        main.printingOn()
        val cart = main.openCart(main.openTakeout(0), 0)
        assertTrue(cart.backMenu.isEnabled)

        main.click(R.id.btn_push_to_kitchen)
        idleUntil("KOT printed and order accepted") { Constant.IS_ORDER_ACCEPTED && Printer.printed.any { "Paneer Tikka" in it } }
        // Once the order is accepted, the cart disables going back to the menu and a second push.
        assertFalse(cart.backMenu.isEnabled)
        assertFalse(cart.btn_push_to_kitchen.isEnabled)
        val kot = ask("kitchenOrders").getAsJsonArray("data")[0].asJsonObject
        // A pickup KOT carries "Pick Up" where a table number would go.
        assertEquals("Pick Up", kot.get("table_no").asString)
        assertEquals("1", serverOrder("pickup", "Priya Nair")!!.get("confirmed").asString)

        cart.recyclerViewList.row(0).findViewById<View>(R.id.txt_remove).performClick()
        // After acceptance, removing a line gets the same refusal as cancelling a non-empty order.
        popup(R.id.response, "Cannot cancel the order, Order cart is not empty")
    }

    @Test
    fun payATakeoutBillPrintItAndCloseTheOrder() {
        Printer.printed.clear()
        val main = login()
        main.printingOn()
        var list = main.openTakeout(0)
        list.tap(0, R.id.confirmImg)
        popup(R.id.msg, "Do you want to continue to billing?").click(R.id.proceed)
        // Waits for a non-zero total with tax before reading it, so the QR popup can be matched
        // against it.
        idleUntil("bill total") { main.shown() is PaymentFragment && main.text(R.id.txt_bill_total_with_tax).let { it.startsWith("₹") && it != "₹0.00" } }
        assertEquals(2, main.shown()!!.arguments!!.getInt("callingStatus"))
        val total = main.text(R.id.txt_bill_total_with_tax)

        main.click(R.id.btnContinue)
        idleUntil("payment methods") { (main.shown() as? PaymentOptionstakeOutFragment)?.adapter != null }
        val methods = (main.shown() as PaymentOptionstakeOutFragment).rv_payment_opption
        assertEquals("Cash", methods.row(0).findViewById<TextView>(R.id.txt_payment_method_name).text.toString())
        methods.row(0).performClick()
        val qr = popup(R.id.txt_total_bill, "Total Amount: $total")
        qr.click(R.id.qr_continue_btn)
        // Continuing without a bill number is refused, and the QR popup stays open for the retry.
        popup(R.id.response, "Please enter the bill number.").click(R.id.ok)

        qr.findViewById<EditText>(R.id.edt_BillNumber).setText("B-77")
        qr.click(R.id.qr_continue_btn)
        popup(R.id.msg, "Do you want to print bill?").click(R.id.proceed)
        idleUntil("bill printed") { Printer.printed.any { "Bill for order 1006" in it && "B-77" in it } }
        popup(R.id.response, "Payment of $total received for order 1006").click(R.id.ok)

        // Takeout is opened again after payment. Closing the now-paid order succeeds, where the
        // unpaid close in the cancel test was refused.
        list = main.openTakeout(0)
        list.tap(0, R.id.star_img)
        popup(R.id.response, "Order 1006 closed")
        idleUntil("closed order gone") { list.names() == listOf("Karan Shah") }
    }

    @Test
    fun pickupListLeftBeforeAFailedReplyStillShowsTheProblem() {
        val main = login()
        val list = main.openTakeout(0)
        // The reply to the ready message fails. The list is removed before that reply arrives, and
        // the problem popup must still appear with no wait dialog left.
        serverErrors()
        list.tap(0, R.id.dob_img)
        list.parentFragment!!.childFragmentManager.beginTransaction().remove(list).commitNow()
        popup(R.id.response, main.getString(R.string.ConnectionProblem))
        assertFalse(waiting())
    }

    @Test
    fun cartLetsGoOfItsWaitDialogWhenTheServerFails() {
        val main = login()
        main.printingOn("x") // a series the printer SDK refuses, so the KOT does not print
        val cart = main.openCart(main.openTakeout(0), 0)
        main.click(R.id.btn_push_to_kitchen)
        // A refused print leaves the retry button showing once the wait dialog is gone.
        idleUntil("retry offered") { cart.btn_retry.visibility == View.VISIBLE && !waiting() }

        serverErrors()
        main.click(R.id.btn_retry)
        // With the server failing, both retry and final bill end in their error popups and drop
        // the wait dialog.
        popup(R.id.response, main.getString(R.string.unable_to_print))
        assertFalse(waiting())
        main.click(R.id.finalBill)
        popup(R.id.response, main.getString(R.string.ConnectionProblem))
        assertFalse(waiting())
    }

    /** The takeout menu and bill screens, which no screen of the app opens yet, shown for Priya Nair's pickup order. */
    @Test
    fun takeoutMenuAndBillScreensShowTheTotals() {
        restartServer { seed ->
            val paneer = seed.getAsJsonArray("menus")[0].asJsonObject.getAsJsonArray("categories")[0].asJsonObject.getAsJsonArray("menu_items")[0].asJsonObject
            // Blanks the price of the second topping on the first menu item.
            paneer.getAsJsonArray("menuitem_toppings")[1].asJsonObject.addProperty("topping_price", "") // Mint Chutney
            val line = seed.getAsJsonArray("orders").map { it.asJsonObject }.first { it["kind"].asString == "pickup" }.getAsJsonArray("cart")[0].asJsonObject
            // The first pickup order's first line gets both toppings, so the totals below cover a
            // priced and an unpriced topping.
            line.add("menuitem_toppings", JsonParser().parse("""[{"topping_name": "Extra Cheese", "topping_qty": "1"}, {"topping_name": "Mint Chutney", "topping_qty": "1"}]"""))
        }
        val main = login()
        // The menu and bill screens read Constant.reservationID, so it is set to Priya Nair's
        // order before they are shown.
        Constant.reservationID = serverOrder("pickup", "Priya Nair")!!.get("reservation_id").asString
        main.host(MenuItemForTakeOurFragment())
        idleUntil("menu with the cart total") { main.text(R.id.fPrice) == "₹210.00" && main.findViewById<RecyclerView>(R.id.foodItemsRv).adapter != null } // 180 + 30, the unpriced topping adds nothing

        main.host(PaymentTakeOutFragment())
        idleUntil("bill") { main.text(R.id.txt_total) == "₹189.00" } // 210 less 10% off
    }
}
