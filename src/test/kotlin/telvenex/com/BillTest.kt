/*
 * Robolectric tests that drive a dine-in bill from the ongoing list to the final bill, then
 * through tip, reward points, promo code, payment, printing and feedback, and finally a manual
 * bill for a pickup order with no items. Each test signs in with login(), seeds the server through
 * its own routes via server.call, and then taps views by id, waiting with idleUntil. Popups are
 * read from ShadowDialog's latest shown dialog, and the printed text is read from Printer.printed.
 * Expected money values follow from the cart: 260.00 + (180.00 − 18.00) = 422.00, and 2.5% CGST
 * plus 2.5% SGST gives 443.10.
 */
package telvenex.com

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.epson.epos2.printer.Printer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import telvenex.com.fragment.AllSuccessFragment
import telvenex.com.fragment.FeedBackFormFragment
import telvenex.com.fragment.PaymentOptionsFragment
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant

/**
 * Dine-in bill (issue 14): Asha Rao (120 reward points) seated at table 1 with Dal Makhani + Extra
 * Butter (260.00) and Paneer Tikka (180.00, 10% off) in her cart: 422.00, CGST and SGST 2.5% each.
 */
class BillTest : JobTest() {

    /**
     * Adds kv as name/value pairs taken two at a time, so kv must have an even length or kv[i + 1]
     * throws. Constant.session_Token is read when this runs, so the helper must be called after
     * login().
     */
    private fun JsonObject.signed(vararg kv: String) = apply {
        for (i in kv.indices step 2) addProperty(kv[i], kv[i + 1])
        addProperty("session_token", Constant.session_Token)
        addProperty("X-API-KEY", ServiceBaseAPI.x_API_KEY)
    }

    /**
     * Each call fetches the list from the server again, so it reflects orders closed since the
     * last call.
     */
    private fun ongoing(): List<JsonObject> =
        server.call("ongoingReservationsOrders", JsonObject().signed()).getAsJsonArray("ongoing_reservations").map { it.asJsonObject }

    private fun pickups(): List<JsonObject> =
        server.call("pickuporders", JsonObject().signed()).getAsJsonArray("reservations_info").map { it.asJsonObject }

    /**
     * Matches on the "name" field and returns the first hit, or -1 when no entry matches, which
     * the closed-order check relies on.
     */
    private fun List<JsonObject>.indexOf(name: String) = indexOfFirst { it["name"].asString == name }

    /** The precondition, through the server's own routes: the party seated and its cart filled. */
    private fun seatWithCart(): String {
        server.call("quickReservation", JsonObject().signed("name", "Asha Rao", "phone_no", "9000000001", "members", "2", "table_id", "1_1"))
        // Finds the new reservation's id by the guest name in the freshly fetched ongoing list.
        val id = ongoing()[ongoing().indexOf("Asha Rao")]["reservation_id"].asString
        // Two menu lines, one carrying a topping; these are the two cart rows openBill waits for.
        val cart = """{"CartItems":[{"categories":[{"menu_items":[
            {"menuitem_id":"202","menuitem_qty":"1","menuitem_toppings":[{"topping_name":"Extra Butter","topping_qty":"1"}]},
            {"menuitem_id":"101","menuitem_qty":"1"}]}]}]}"""
        server.call("addToCart", JsonObject().signed("res_id", id, "cart_json", cart))
        return id
    }

    /**
     * Writes into the printer preferences, which logout leaves alone, so each test sets both
     * values itself rather than depend on an earlier test.
     */
    private fun printer(on: Boolean, main: MainActivity) = SessionManagerPrinter(main).run {
        setPrinterName("0")
        setPrintStatus(on)
    }

    /**
     * Measures and lays out at a fixed 1080×1920 so the RecyclerView binds its rows under
     * Robolectric. It returns null while position i is not yet bound.
     */
    private fun RecyclerView.row(i: Int): View? {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)?.itemView
    }

    private fun MainActivity.list(id: Int): RecyclerView? = findViewById(id)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only a dialog that is still showing counts, so a dismissed popup reads as null.
     */
    private fun popup(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Both helpers use !! and fail at once when no popup is open.
     */
    private fun popupText(): String = popup()!!.findViewById<TextView>(R.id.response).text.toString()

    private fun closePopup() = popup()!!.findViewById<View>(R.id.ok).performClick()

    /**
     * Checks by type the fragment currently in frame_container.
     */
    private inline fun <reified T> MainActivity.shows() =
        supportFragmentManager.findFragmentById(R.id.frame_container) is T

    /** Signs in, seats the party, and opens its bill: Dine In tab → the row's bill icon → cart → Final bill. */
    private fun openBill(printing: Boolean = false): MainActivity {
        val main = login()
        // The printer switch is stored before the bill opens.
        printer(printing, main)
        seatWithCart()
        main.click(R.id.ongoing)
        val row = ongoing().indexOf("Asha Rao")
        // The row index comes from the server's list order, so the adapter is expected to show
        // rows in that order.
        idleUntil("dine-in row") { main.list(R.id.Rv)?.row(row) != null }
        main.list(R.id.Rv)!!.row(row)!!.findViewById<View>(R.id.billImg).performClick()
        idleUntil("cart") { main.findViewById<View>(R.id.finalBill) != null && main.list(R.id.recyclerViewList)?.adapter?.itemCount == 2 }
        main.click(R.id.finalBill)
        // The subtotal text is set only once the server's totals arrive, so a non-empty value
        // marks the bill as loaded.
        idleUntil("bill") { main.findViewById<View>(R.id.txt_sub_total) != null && main.text(R.id.txt_sub_total).isNotEmpty() }
        return main
    }

    @Test
    fun billShowsServerTotalsAndTipGoesToPayment() {
        val main = openBill()
        val lines = main.list(R.id.recyclerViewList)!!
        assertEquals(2, lines.adapter!!.itemCount)
        val dal = lines.row(0)!!
        assertEquals("Dal Makhani", dal.text(R.id.foodItemName))
        assertEquals("₹260.00", dal.text(R.id.itemstotalPrice))
        val topping = dal.findViewById<RecyclerView>(R.id.checkoutTopupsRecyclerView).row(0)!!
        assertEquals("Extra Butter", topping.text(R.id.topupNamePayment))
        // The topping is shown as its own line under the dish.
        assertEquals("₹20.00", topping.text(R.id.topupToalPricePayment))
        val paneer = lines.row(1)!!
        assertEquals("Disc. Paneer Tikka 10%", paneer.text(R.id.foodItemDisc))
        assertEquals("-₹18.00", paneer.text(R.id.foodItemDiscprice))
        val tax = main.list(R.id.recyclerTaxList)!!.row(0)!!
        assertEquals("CGST 2.5%", tax.text(R.id.foodItemName))
        // 2.5% of 422.00 is 10.55, and two such taxes give 422.00 + 21.10 = 443.10.
        assertEquals("₹10.55", tax.text(R.id.itemstotalPrice))
        assertEquals("₹422.00", main.text(R.id.txt_sub_total))
        assertEquals("₹422.00", main.text(R.id.txt_total))
        assertEquals("₹443.10", main.text(R.id.txt_bill_total_with_tax))

        val tip = main.findViewById<EditText>(R.id.edt_tip_amount_manually)
        assertFalse(tip.isEnabled)
        main.click(R.id.chbox_tip_manual)
        assertTrue(tip.isEnabled)
        tip.setText("12.345")
        // Input is cut to two decimals rather than rounded; rounding would have given 12.35.
        assertEquals("12.34", tip.text.toString())
        main.click(R.id.btnContinue)
        idleUntil("payment methods") { main.shows<PaymentOptionsFragment>() && main.list(R.id.rv_payment_opption)?.row(2) != null }
        main.list(R.id.rv_payment_opption)!!.row(2)!!.performClick() // UPI: its QR popup shows bill + tip
        // 443.10 + the 12.34 tip = 455.44.
        assertEquals("Total Amount: ₹455.44", popup()!!.findViewById<TextView>(R.id.txt_total_bill).text.toString())
    }

    @Test
    fun tipTickedButEmptyIsRefused() {
        val main = openBill()
        main.click(R.id.chbox_tip_manual)
        main.click(R.id.btnContinue)
        idleUntil("popup") { popup() != null }
        // With the tip box ticked and left empty, Continue shows an alert instead of moving on.
        assertEquals(main.getString(R.string.alert_enter_tip_amount), popupText())
        closePopup()
        // Unticking clears the tip, and the bill goes on.
        main.click(R.id.chbox_tip_manual)
        main.click(R.id.btnContinue)
        idleUntil("payment methods") { main.shows<PaymentOptionsFragment>() }
    }

    @Test
    fun redeemRewardPointsRedrawsTheBill() {
        val main = openBill()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_rewards_view).visibility)
        assertEquals("₹120.00", main.text(R.id.tv_totalrewards_amount))
        val points = main.findViewById<EditText>(R.id.edt_rewards_amount_manually)
        assertEquals("42.2", points.text.toString()) // 10% of 422.00, below the 120 points held
        main.findViewById<Switch>(R.id.switch_use_rewards).isChecked = true
        assertTrue(points.isEnabled)
        points.setText("100")
        // A value above the cap is replaced by the cap, 42.2.
        assertEquals("42.2", points.text.toString())
        points.setText("22")
        main.click(R.id.btnApplyRewards)
        idleUntil("bill with points") { main.findViewById<View>(R.id.llRedeemAmount).visibility == View.VISIBLE }
        assertEquals("₹22.00", main.text(R.id.redeemedAmount))
        assertEquals("₹400.00", main.text(R.id.txt_total))
        // 422.00 − 22.00 = 400.00; the taxes are then 10.00 each, giving 420.00.
        assertEquals("₹420.00", main.text(R.id.txt_bill_total_with_tax))
    }

    @Test
    fun rewardAmountOfZeroOrEmptyIsRefused() {
        val main = openBill()
        main.findViewById<Switch>(R.id.switch_use_rewards).isChecked = true
        val points = main.findViewById<EditText>(R.id.edt_rewards_amount_manually)
        // Both "0" and an empty entry get the same refusal, and the total stays 443.10.
        for (typed in listOf("0", "")) {
            points.setText(typed)
            main.click(R.id.btnApplyRewards)
            assertEquals("Please, Enter reward amount before applying.", popupText())
            closePopup()
        }
        assertEquals("₹443.10", main.text(R.id.txt_bill_total_with_tax))
    }

    @Test
    fun promoCodeAppliedRedrawsTheBill() {
        val main = openBill()
        main.findViewById<Switch>(R.id.switch_use_promocode).isChecked = true
        main.type(R.id.edt_promocode, "FLAT50")
        main.click(R.id.btnApplyPromoCode)
        idleUntil("coupon") { main.findViewById<View>(R.id.txt_coupon_success).visibility == View.VISIBLE }
        assertEquals("Congratulations! Coupon Applied Successfully", main.text(R.id.txt_coupon_success))
        assertEquals("₹50.00", main.text(R.id.couponDiscount))
        // 422.00 − 50.00 = 372.00; the two taxes of 9.30 each make 390.60.
        assertEquals("₹372.00", main.text(R.id.txt_total))
        assertEquals("₹390.60", main.text(R.id.txt_bill_total_with_tax))
    }

    @Test
    fun unknownOrEmptyPromoCodeIsRefused() {
        val main = openBill()
        main.findViewById<Switch>(R.id.switch_use_promocode).isChecked = true
        // An empty code is refused at once with a popup. An unknown code goes to the server and
        // returns a red inline message, a popup, and an unchanged bill.
        main.click(R.id.btnApplyPromoCode)
        assertEquals("Please, Enter valid Coupon/Promo code", popupText())
        closePopup()
        main.type(R.id.edt_promocode, "NOPE")
        main.click(R.id.btnApplyPromoCode)
        idleUntil("coupon message") { main.findViewById<View>(R.id.txt_coupon_success).visibility == View.VISIBLE }
        val message = main.findViewById<TextView>(R.id.txt_coupon_success)
        assertEquals("Invalid promo code", message.text.toString())
        assertEquals(main.resources.getColor(R.color.Red), message.currentTextColor)
        assertEquals("Invalid promo code", popupText())
        assertEquals("₹443.10", main.text(R.id.txt_bill_total_with_tax))
        assertEquals(View.GONE, main.findViewById<View>(R.id.llCouponDisc).visibility)
    }

    /** Continue on the bill → the payment methods; taps the one at [row] and gives the bill number. */
    private fun pay(main: MainActivity, row: Int, billNo: String) {
        main.click(R.id.btnContinue)
        idleUntil("payment methods") { main.list(R.id.rv_payment_opption)?.row(row) != null }
        main.list(R.id.rv_payment_opption)!!.row(row)!!.performClick()
        // Expects the latest popup to be the billing dialog that the method tap opened.
        popup()!!.findViewById<EditText>(R.id.BillNumber).setText(billNo)
        popup()!!.findViewById<View>(R.id.proceed).performClick()
    }

    @Test
    fun cashPaymentClosesOrderFreesTableAndPrintsBill() {
        // Clearing first makes printed.last() this test's bill.
        Printer.printed.clear()
        val main = openBill(printing = true)
        main.click(R.id.btnContinue)
        idleUntil("payment methods") { main.list(R.id.rv_payment_opption)?.row(0) != null }
        val methods = main.list(R.id.rv_payment_opption)!!
        // Row 0 is cash; the other tests use row 1 as card and row 2 as UPI.
        assertEquals(3, methods.adapter!!.itemCount)
        assertEquals("Cash", methods.row(0)!!.text(R.id.txt_payment_method_name))
        methods.row(0)!!.performClick()
        val billing = popup()!!
        assertEquals("Asha Rao", billing.findViewById<EditText>(R.id.GuestName).text.toString())
        assertEquals("1", billing.findViewById<EditText>(R.id.Tablenumber).text.toString())
        billing.findViewById<EditText>(R.id.BillNumber).setText("B-8")
        billing.findViewById<View>(R.id.proceed).performClick()
        idleUntil("print question") { popup()?.findViewById<TextView>(R.id.msg) != null }
        assertEquals("Do you want to print bill?", popup()!!.findViewById<TextView>(R.id.msg).text.toString())
        // The order is already closed and its table freed before the print question is answered,
        // so closing happens on Proceed in the billing dialog, not on printing.
        assertEquals(-1, ongoing().indexOf("Asha Rao"))
        assertEquals("0", server.call("getTablesList", JsonObject().signed()).getAsJsonArray("details")[0].asJsonObject["booked_Status"].asString)
        popup()!!.findViewById<View>(R.id.proceed).performClick()
        idleUntil("success screen") { main.shows<AllSuccessFragment>() }
        assertTrue(Printer.printed.last().contains("Bill No: B-8"))
        assertTrue(Printer.printed.last().contains("Paid (Cash)\t₹443.10"))
        val success = main.supportFragmentManager.findFragmentById(R.id.frame_container) as AllSuccessFragment
        // No tip was entered, so tipAmount is empty.
        assertEquals(listOf("443.10", "B-8", ""), listOf(success.billamount, success.billnumber, success.tipAmount))
    }

    @Test
    fun emptyOrUsedBillNumberIsRefused() {
        val main = openBill()
        // Bill number B-7 already went to Priya Nair's pickup order.
        val priya = pickups()[pickups().indexOf("Priya Nair")]["reservation_id"].asString
        // Closing the pickup order with B-7 first makes that number taken before this bill tries
        // it.
        assertTrue(server.call("ongoingOrderComplete", JsonObject().signed("res_id", priya, "bill_no", "B-7"))["status"].asBoolean)
        pay(main, 0, "")
        // The alert is now the latest dialog, so the billing dialog is found among all shown
        // dialogs and reused after the alert closes.
        val billing = ShadowDialog.getShownDialogs().first { it.findViewById<View?>(R.id.BillNumber) != null }
        assertEquals(main.getString(R.string.alert_enter_bill_number), popupText())
        closePopup()
        billing.findViewById<EditText>(R.id.BillNumber).setText("B-7")
        billing.findViewById<View>(R.id.proceed).performClick()
        idleUntil("refusal") { popup()?.findViewById<TextView>(R.id.response) != null }
        assertEquals("Bill number B-7 is already used", popupText())
        assertTrue(ongoing().indexOf("Asha Rao") >= 0) // the order stays open
    }

    @Test
    fun feedbackIsStoredAndLeadsToReservations() {
        val main = openBill()
        pay(main, 1, "C-1") // Card
        idleUntil("success screen") { main.shows<AllSuccessFragment>() }
        main.click(R.id.proceed)
        idleUntil("feedback form") { main.shows<FeedBackFormFragment>() }
        main.findViewById<RadioButton>(R.id.excellent).performClick()
        main.findViewById<RadioButton>(R.id.Taste_good).performClick()
        main.findViewById<RadioButton>(R.id.Competence_bad).performClick()
        main.type(R.id.SpecialRemark, "Lovely dal")
        main.click(R.id.proceed)
        idleUntil("thanks") { popup()?.findViewById<TextView>(R.id.response) != null }
        assertEquals("Thank you for your feedback", popupText())
        // The form's answers reach the server as nested food and service objects, read back here
        // from the last stored feedback.
        val stored = server.feedbacks().last()
        assertEquals("Asha Rao", stored["c_name"].asString)
        assertEquals("Lovely dal", stored["spl_rem"].asString)
        val food = stored.getAsJsonObject("food_feedback").getAsJsonObject("feedback_on_food")
        assertEquals(listOf("1", "0", "2"), listOf("quality", "presentation", "taste").map { food[it].asString })
        assertEquals("5", stored.getAsJsonObject("service_feedback").getAsJsonObject("feedback_on_service")["competence"].asString)
        closePopup()
        // Closing the thank-you popup moves to the reservations screen.
        idleUntil("reservations screen") { main.shows<ReservationsFragment>() }
    }

    @Test
    fun skipFeedbackGoesToDineInOrders() {
        val main = openBill()
        pay(main, 1, "C-1")
        idleUntil("success screen") { main.shows<AllSuccessFragment>() }
        main.click(R.id.proceed)
        idleUntil("feedback form") { main.shows<FeedBackFormFragment>() }
        main.click(R.id.cancel)
        idleUntil("dine-in orders") { main.shows<OngoingFragment>() }
        // Skipping leaves nothing stored on the server.
        assertTrue(server.feedbacks().isEmpty())
    }

    /** Karan Shah's pickup order has no items (15 reward points): Takeout tab → its bill icon → Yes. */
    @Test
    fun manualBillTakesAmountRewardsAndPromoCode() {
        val main = login()
        printer(false, main)
        main.click(R.id.reserve_table)
        val row = pickups().indexOf("Karan Shah")
        idleUntil("pickup rows") { main.list(R.id.rv_pickUp_order_list)?.row(row) != null }
        main.list(R.id.rv_pickUp_order_list)!!.row(row)!!.findViewById<View>(R.id.confirmImg).performClick()
        popup()!!.findViewById<View>(R.id.proceed).performClick()
        // An order with no items opens the manual billing panel instead of item lines.
        idleUntil("manual bill") { main.findViewById<View>(R.id.llManualBilling)?.visibility == View.VISIBLE }

        main.click(R.id.btnContinue)
        // Continue with no amount typed is refused.
        assertEquals(main.getString(R.string.alert_enter_bill_amount), popupText())
        closePopup()

        val amount = main.findViewById<EditText>(R.id.edt_bill_amount)
        amount.setText("100.256")
        assertEquals("100.25", amount.text.toString())
        main.findViewById<Switch>(R.id.switch_use_rewards).isChecked = true
        main.type(R.id.edt_rewards_amount_manually, "12")
        main.click(R.id.btnApplyRewards)
        assertEquals("₹12.00", main.text(R.id.redeemedAmountManual))
        // 100.25 − 12.00 = 88.25.
        assertEquals("₹88.25", main.text(R.id.txt_total_billamount_manual))

        main.findViewById<Switch>(R.id.switch_use_promocode).isChecked = true
        main.type(R.id.edt_promocode, "FLAT50")
        main.click(R.id.btnApplyPromoCode)
        idleUntil("coupon") { main.findViewById<View>(R.id.llCouponDiscManual).visibility == View.VISIBLE }
        assertEquals("₹50.00", main.text(R.id.couponDiscountManual))
        // 88.25 − 50.00 = 38.25.
        assertEquals("₹38.25", main.text(R.id.txt_total_billamount_manual))

        amount.setText("10") // below the 12 points: the promo is dropped and the points refused
        assertEquals(View.GONE, main.findViewById<View>(R.id.llCouponDiscManual).visibility)
        main.click(R.id.btnApplyRewards)
        // Applying 12 points to a bill of 10 is refused.
        assertEquals("Please, Enter valid rewards amount", popupText())
    }
}
