/*
 * Shows the current reservation's cart, totals it, and lets the user save it, push it to the
 * kitchen, open payment or print a kitchen ticket or bill. getCart loads the server cart into
 * cartItems, and getTotal, EnableDisablePushtoKitchen, cartValues and pushtoKithenValues then read
 * that list, using only the first category and first menu item of each entry. Every server call
 * goes through Retrofit's enqueue, and its callback updates cartItems, the list and the buttons.
 * For printing, the server returns HTML, which is turned into plain text and queued on mPrinter.
 * mPrinter has to be built by initializeObject before anything prints and released by
 * finalizeObject, and onPtrReceive later reports the print result and disconnects on a background
 * thread.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.CartAdapter
import telvenex.com.pojo.BMTMenuItems
import telvenex.com.pojo.MenuListData
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the ePOS2 ReceiveListener, so the Printer built in initializeObject reports finished
 * jobs to onPtrReceive on this fragment.
 */
class CartFragment : Fragment(), ReceiveListener {

    /**
     * Set to the host activity in onCreateView. The methods below cast it to MainActivity or use
     * it with !!, so they assume the view has already been created.
     */
    var mContext: Context? = null
    var fragment: Fragment? = null
    var rootView: View? = null
    /**
     * Holds the cart entries from the last getCart response. It is initialised in onCreateView
     * before getCart runs, because the response callback clears it and adds to it.
     */
    lateinit var cartItems: MutableList<MenuListData>
    var adapter: CartAdapter? = null
    var nestedScrollView: NestedScrollView? = null
    var type = ""
    var businessId = ""
    var customerId = ""
    var preferences = ""
    /**
     * Reset to zero by cartValues, pushtoKithenValues and a successful addToCart response.
     */
    var itemsPrice = 0F
    var itemsCount = 0

    //---------------------epoch printer
    lateinit var sessionManagerPrinter: SessionManagerPrinter
    /**
     * Pause in milliseconds between disconnect attempts in disconnectPrinter while the printer
     * reports ERR_PROCESSING.
     */
    var DISCONNECT_INTERVAL = 500//millseconds
    /**
     * Shared printer handle, null until initializeObject succeeds and null again after
     * finalizeObject. Every print step checks for null before using it.
     */
    var mPrinter: Printer? = null
    lateinit var btn_prePrintPDF: Button
    /**
     * Kitchen order id returned by pushToKitchenAPI and read again by the retry button. It stays 0
     * until a push succeeds.
     */
    var kot_ID: Int = 0
    lateinit var btn_retry: Button
    /**
     * Ticket HTML from the last successful billKOTPDF response, read by createReceiptData.
     */
    var kot_html_string: String = ""

    lateinit var btn_retry_pre_print: Button
    var main_string_formate: String = ""

    /**
     * Bill HTML from the last billPDF response. create_pre_ReceiptData rewrites it in place before
     * rendering.
     */
    var printer_html_string: String = ""
    /**
     * Inflates the layout, sets the header and toolbar in MainActivity, starts the cart load,
     * binds the buttons and builds the printer object. getCart runs before the buttons are bound,
     * but its response comes later through a Retrofit callback, after this method has returned the
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.frg_cart, container, false)
        // activity!! throws if the fragment is not attached when the view is created.
        mContext = activity!!
        (activity as MainActivity).EnableDisableBackButton(true)

        MainActivity.headerTitle_.setText(FoodOrderFragment.resName + " - Cart")
        (mContext as MainActivity).HideShowToolbarSearch(false, "")
        (mContext as MainActivity).manageBotttomView(false)
        // Created before getCart so the response path can read printStatus and kotPrintStatus
        // inside EnableDisablePushtoKitchen.
        sessionManagerPrinter = SessionManagerPrinter(activity!!)
        cartItems = ArrayList()
        getCart()
        btn_prePrintPDF = rootView!!.findViewById(R.id.btn_prePrintPDF)
        btn_retry = rootView!!.findViewById(R.id.btn_retry)
        btn_retry_pre_print = rootView!!.findViewById(R.id.btn_retry_pre_print)
        val btnBack = rootView!!.findViewById<Button>(R.id.backMenu)
        btnBack!!.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }

        // Shown by CallBill_KOT_PDF_API when a kitchen print fails. It drops the old Printer and
        // builds a new one, so the retry starts without the old object's listener, then asks the
        // server again for the ticket of the last kot_ID.
        btn_retry.setOnClickListener {
            finalizeObject()
            initializeObject()
            CallBillKOTPDF(kot_ID)
        }
        // Shown by printBill when a bill print fails. It rebuilds the printer the same way as the
        // kitchen retry, then asks the server again for the bill HTML, which leads back to the
        // confirmation dialog.
        btn_retry_pre_print.setOnClickListener {
            finalizeObject()
            initializeObject()
            CallBillPDF()
        }
        val btnFinalBill = rootView!!.findViewById<Button>(R.id.finalBill)
        // Puts callingStatus 2 into a new arguments bundle, stores a new PaymentFragment in
        // BaseActivity.fragment and has BaseActivity.fragmentCalling show it.
        btnFinalBill!!.setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("callingStatus", 2)
            BaseActivity.fragment = PaymentFragment()
            BaseActivity.fragment!!.arguments = mBundle
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)
        }
        val btnPuchToKitchen = rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen)
        btnPuchToKitchen!!.setOnClickListener { pushtoKithenValues() }
        // Only requests the bill HTML. Printing waits for the user to confirm in the dialog built
        // by printBill.
        btn_prePrintPDF.setOnClickListener(View.OnClickListener {
            CallBillPDF()
        })
        // Finalizing first detaches any earlier Printer's listener. If the Printer constructor
        // then throws, mPrinter stays null, so every print step returns false until a retry
        // rebuilds it.
        finalizeObject()
        initializeObject()
        // The pre-print button shows only when printStatus is true and Constant.merchant_type
        // differs from Constant.merchant_print_Type. The !! throws if printStatus is null.
        val print_varification_status = sessionManagerPrinter.printStatus!!
        if (print_varification_status) {
            if (Constant.merchant_type.equals(Constant.merchant_print_Type)) {
                btn_prePrintPDF.setVisibility(View.GONE)
            } else {
                btn_prePrintPDF.setVisibility(View.VISIBLE)
            }
        } else {
            btn_prePrintPDF.setVisibility(View.GONE)
        }
        return rootView
    }

    /**
     * Empties the cart locally, then saves an empty cart to the server. When addToCart succeeds,
     * getTotal sees zero entries, its total of 0 takes the else branch, and the screen navigates
     * back.
     */
    @Throws(JSONException::class)
    fun clearCart() {
        // The list is cleared before the request is sent, so the getTotal run in addToCart's
        // response already sees an empty list.
        cartItems.clear()
        val linearlayout = rootView!!.findViewById<LinearLayout>(R.id.ll)
        linearlayout!!.visibility = View.GONE

        val jsonCart = JSONObject()
        // CartItems is sent as an empty string rather than an empty JSON array.
        jsonCart.put("CartItems", "")

        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID.toString())
        jsonObject.put("cart_json", jsonCart)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        addToCart(mContext!!, jsonObject.toString())
    }

    /**
     * Loads the reservation's cart. A progress dialog is shown first and is hidden on failure and
     * on every onResponse branch. A true status with at least one entry fills cartItems and
     * refreshes the list, the total and the kitchen button.
     */
    fun getCart() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        val call =
            ServiceBaseAPI.getUrl().getCartItems_new(body.toString(), BaseActivity.content_Json)
        Log.d("GET Cart URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BMTMenuItems> {
            // The failure popup is skipped when the activity is gone or finishing, because there
            // is nothing left to show it on.
            override fun onFailure(call: Call<BMTMenuItems>, t: Throwable) {
                ProgressDialogFactory.hideProgressDialog()
                if (activity != null && !activity!!.isFinishing) {
                    BaseActivity.onFailureFunction(activity!!, "" + t.toString())
                }
            }

            override fun onResponse(
                call: Call<BMTMenuItems>, responseObject: Response<BMTMenuItems>
            ) {
                if (responseObject.isSuccessful) {
                    Log.d("GET Cart response ::", " " + Gson().toJson(responseObject.body()))
                    // Cleared before status is checked, so a false status also leaves cartItems
                    // empty.
                    cartItems.clear()
                    if (responseObject.body()!!.status) {
                        ProgressDialogFactory.hideProgressDialog()
                        if (responseObject.body()!!.data != null) {
                            // When data is null or has no entries, nothing more happens: the list,
                            // the total and the button keep whatever they showed before.
                            if (responseObject.body()!!.data!!.cartItems != null && !responseObject.body()!!.data!!.cartItems.isNullOrEmpty()) {
                                val nestedScrollView =
                                    rootView!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                                nestedScrollView!!.visibility = View.VISIBLE
                                // cartItems gets copies of the references, but displayList is
                                // handed the response list itself. getTotal then rebuilds the
                                // adapter over cartItems, so the adapter ends up bound to
                                // cartItems.
                                cartItems.addAll(responseObject.body()!!.data!!.cartItems!!)
                                displayList(responseObject.body()!!.data!!.cartItems)
                                getTotal(mContext!!, "", "0")
                                // Runs after cartItems is filled, because the button state is
                                // worked out by comparing ordered and sent quantities in that
                                // list.
                                EnableDisablePushtoKitchen()
                            }
                        }
                    } else {
                        ProgressDialogFactory.hideProgressDialog()
                        // On a false status the list container is hidden and the server's message
                        // is shown. message!! throws if the server sends no message.
                        val linearlayout = rootView!!.findViewById<LinearLayout>(R.id.ll)
                        linearlayout!!.visibility = View.GONE

                        BaseActivity.responsePopup(
                            mContext!!, responseObject.body()!!.message!!
                        )
                    }
                } else {
                    ProgressDialogFactory.hideProgressDialog()
                }
            }
        })
    }

    /**
     * Binds a new CartAdapter over the given list with a vertical LinearLayoutManager and shows
     * the ll container. The activity check skips the work when the fragment has been detached
     * before a response arrives.
     */
    fun displayList(cartItems: MutableList<MenuListData>) {
        if (activity != null) {

            adapter = CartAdapter(activity!!, cartItems, this)
            val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList)
            recyclerView.layoutManager =
                LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            recyclerView.setItemAnimator(DefaultItemAnimator())
            recyclerView.adapter = adapter
            // Tells RecyclerView that adapter changes do not change its own size, so it need not
            // measure itself again on updates.
            recyclerView.setHasFixedSize(true)

            adapter!!.notifyDataSetChanged()

            val linearlayout = rootView!!.findViewById<LinearLayout>(R.id.ll)
            linearlayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Sums the cart as item quantity times item price, plus topping quantity times topping price
     * for each topping with a non-empty price. For example, qty "2" at "50" with a topping of qty
     * "2" at "10" gives 2*50 + 2*10 = 120, since a topping's quantity is not multiplied by the
     * item quantity. Quantities go through Integer.parseInt and prices through toFloat, so
     * non-numeric strings throw.
     */
    fun getTotal(myContext: Context, msg: String, dialogDisplay: String): Float {
        var itemTotal = 0.0F
        var menuitem_qtyToppings = 0
        // Each entry is read through categories[0] and menu_items[0], so an entry with no category
        // or menu item throws IndexOutOfBoundsException here.
        for (i in 0 until cartItems.size) {

            val menuitem_qty =
                Integer.parseInt(cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_qty)
            val kot_qty =
                Integer.parseInt(cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.kot_qty)


            itemTotal = itemTotal + menuitem_qty * (cartItems.get(i)!!.categories.get(0)!!.menu_items.get(
                    0
                )!!.menuitem_price.toFloat())

            if (!cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.isEmpty()) {

                for (m in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.size) {

                    val topping_qty = Integer.parseInt(
                        cartItems.get(i)!!.categories.get(
                            0
                        )!!.menu_items.get(0)!!.menuitem_toppings.get(m).topping_qty
                    )

                    val kot_top_qty = Integer.parseInt(
                        cartItems.get(i)!!.categories.get(
                            0
                        )!!.menu_items.get(0)!!.menuitem_toppings.get(m).kot_top_qty
                    )


                    // Toppings with an empty price string are skipped, so toFloat is never called
                    // on an empty string.
                    if (cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            m
                        ).topping_price.length > 0
                    ) {
                        // Holds the quantity of the current topping only. It is overwritten for
                        // each topping and never accumulated.
                        menuitem_qtyToppings = topping_qty
                    itemTotal = itemTotal + menuitem_qtyToppings * (cartItems.get(i)!!.categories.get(0)!!.menu_items.get(
                            0
                        )!!.menuitem_toppings.get(m).topping_price.toFloat())
                    }
                }
            }
        }

        val txt_totalPrice = rootView!!.findViewById<TextView>(R.id.totalPrice)
        txt_totalPrice.setText(BaseActivity.decoratedDecimalFormat(itemTotal.toString()))

        // A positive total rebinds the adapter over cartItems and shows the list.
        if (itemTotal > 0) {

            if (activity != null) {

                adapter = CartAdapter(activity!!, cartItems, this)
                val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList)
                recyclerView.layoutManager =
                    LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                recyclerView.setItemAnimator(DefaultItemAnimator())
                recyclerView.adapter = adapter
                recyclerView.setHasFixedSize(true)

                adapter!!.notifyDataSetChanged()

                val linearlayout = rootView!!.findViewById<LinearLayout>(R.id.ll)
                linearlayout!!.visibility = View.VISIBLE
            }

            val linearlayout = rootView!!.findViewById<LinearLayout>(R.id.ll)
            linearlayout!!.visibility = View.VISIBLE
        } else {

            // A total of 0 or less, such as an empty cart after clearCart, hides the list and
            // leaves the screen through the activity's back handling.
            val linearlayout = rootView!!.findViewById<LinearLayout>(R.id.ll)
            linearlayout!!.visibility = View.GONE

            (activity as MainActivity).onBackPressed()
        }
        return itemTotal
    }

    /**
     * Enables the push-to-kitchen button when any entry has an item or topping quantity that
     * differs from what was sent. Entries are walked in order and the first pending one enables
     * the button and stops the loop. If nothing is pending, the last entry's print-setting branch
     * decides. For example, with A (qty 2, kot 2) then B (qty 3, kot 1), A sets the button from
     * the printer settings and B then enables it. An empty cart leaves the button unchanged.
     */
    fun EnableDisablePushtoKitchen() {
        var is_topping_kot_mismatched = false
        var topping_parsedmenuitem_qty = 0
        var tooping_kot_qty = 0
        for (i in 0 until cartItems.size) {

            val menuitem_qty =
                Integer.parseInt(cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_qty)
            val kot_qty =
                Integer.parseInt(cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.kot_qty)


            if (!cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.isEmpty()) {

                for (m in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.size) {

                    topping_parsedmenuitem_qty = Integer.parseInt(
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            m
                        ).topping_qty
                    )

                    tooping_kot_qty = Integer.parseInt(
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            m
                        ).kot_top_qty
                    )
                    // any topping not yet sent to the kitchen keeps the item pending
                    if (topping_parsedmenuitem_qty != tooping_kot_qty) {
                        // The loop breaks on the same entry that sets this flag, so it never
                        // carries over to a later entry.
                        is_topping_kot_mismatched = true
                    }

                    if (cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            m
                        ).topping_price.length > 0
                    ) {
                        val menuitem_qtyToppings = Integer.parseInt(
                            cartItems.get(i)!!.categories.get(
                                0
                            )!!.menu_items.get(0)!!.menuitem_toppings.get(m).topping_qty
                        )
                    }
                }
            }

            // Branch order: item mismatch, then topping mismatch, then printer settings. A pending
            // entry enables the button whatever the settings are.
            if (menuitem_qty != kot_qty) {
                rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled = true
                break
            } else if (is_topping_kot_mismatched) {
                rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled = true
                break

            } else if (sessionManagerPrinter.printStatus!!) {

                if (!Constant.merchant_type.equals(Constant.merchant_print_Type)) {
                    // kotPrintStatus is set to false by a failed kitchen print in
                    // CallBill_KOT_PDF_API, so the button stays usable to send again.
                    if (sessionManagerPrinter.kotPrintStatus!!) {
                        rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled = false
                    } else {
                        rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled = true
                    }
                } else {

                    rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled = false
                }
            } else {

                rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled = false
            }
        }
    }

    /**
     * Saves the current cartItems to the server through cartValues.
     */
    fun SavecartValues() {
        cartValues()
    }

    /**
     * Resets the item counters and builds JSON for each entry from its first category and menu
     * item, without the sent counts that cartValues adds. The request passed to pushToKitchenAPI
     * is obj, which holds res_id, session_token, logout_token and the API key.
     */
    fun pushtoKithenValues() {
        itemsCount = 0
        itemsPrice = 0.0F

        val jCart = JSONObject()

        val arrCartItems = JSONArray()
        for (i in 0 until cartItems.size) {
            val jCartItems = JSONObject()
            jCartItems.put("Menu_id", cartItems.get(i)!!.menu_id)
            jCartItems.put("Menu_name", cartItems.get(i)!!.menu_name)

            val arrCategories = JSONArray()
            val jCategories = JSONObject()
            jCategories.put("cat_id", cartItems.get(i)!!.categories.get(0)!!.cat_id)
            jCategories.put("cat_name", cartItems.get(i)!!.categories.get(0)!!.cat_name)

            //Menu Items
            val arrMenuItems = JSONArray()
            val jMenuItems = JSONObject()
            jMenuItems.put(
                "menuitem_id",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_id
            )
            jMenuItems.put(
                "menuitem_name",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_name
            )
            jMenuItems.put(
                "menuitem_type",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_type
            )
            jMenuItems.put(
                "menuitem_qty",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_qty
            )
            jMenuItems.put(
                "menuitem_desc",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_desc
            )
            jMenuItems.put(
                "menuitem_price",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_price
            )
            jMenuItems.put(
                "menuitem_discount",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_discount
            )

            //Toppings
            val arrToppings = JSONArray()
            val menuitem_toppings =
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings
            // Null or empty topping and image lists leave empty JSON arrays for that menu item.
            if (!menuitem_toppings.isNullOrEmpty()) {
                for (j in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.size) {
                    val jToppings = JSONObject()
                    jToppings.put(
                        "topping_name",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).topping_name
                    )
                    jToppings.put(
                        "topping_price",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).topping_price
                    )
                    jToppings.put(
                        "topping_qty",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).topping_qty
                    )
                    arrToppings.put(jToppings)
                }
            }

            //Images for Push  to Kitchen
            val ArrayList_Images = ArrayList<String>()
            val menuitem_images =
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_images
            if (!menuitem_images.isNullOrEmpty()) {
                for (j in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_images.size) {
                    ArrayList_Images.add(
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_images.get(
                            j
                        )
                    )
                }

            }
            jMenuItems.put("menuitem_images", JSONArray(ArrayList_Images))
            jMenuItems.put("menuitem_toppings", arrToppings)

            arrMenuItems.put(jMenuItems)
            jCategories.put("menu_items", arrMenuItems)

            arrCategories.put(jCategories)
            jCartItems.put("Categories", arrCategories)

            arrCartItems.put(jCartItems)
        }

        jCart.put("CartItems", arrCartItems)

        val obj = JSONObject()
        obj.put("res_id", Constant.reservationID.toString())
        obj.put("session_token", Constant.session_Token)
        obj.put("logout_token", Constant.USER_ID)
        obj.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)


        pushToKitchenAPI(this.mContext!!, obj.toString());
    }


    /**
     * Posts the kitchen push. On a true status it stores kot_id, marks every ordered quantity as
     * sent and refreshes the list, then either prints the ticket or disables the button, depending
     * on the printer settings.
     */
    fun pushToKitchenAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> =
            ServiceBaseAPI.getUrl().pushToKitchen(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, "" + t.toString())
            }

            override fun onResponse(
                call: Call<JsonObject>, ResponseResult: Response<JsonObject>
            ) {
                if (ResponseResult.isSuccessful) {
                    // The Gson body is written back to a string and parsed with org.json so
                    // getBoolean and getInt can be used. getBoolean throws JSONException if status
                    // is missing.
                    val jsonObject = JSONObject(Gson().toJson(ResponseResult.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        kot_ID = jsonObject.getInt("kot_id")
                        // Quantities are synced only when an adapter exists, meaning the list has
                        // been shown. Entries with no category or no menu item are skipped. After
                        // this loop, EnableDisablePushtoKitchen would see nothing pending.
                        if (adapter != null) {
                            for (i in 0 until cartItems.size) {
                                if (!cartItems.get(i)!!.categories.isEmpty() && !cartItems.get(i)!!.categories.get(
                                        0
                                    )!!.menu_items.isEmpty()
                                ) {
                                    cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.kot_qty =
                                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_qty

                                    for (m in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(
                                            0
                                        )!!.menuitem_toppings.size
                                    ) {
                                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                                            m
                                        ).kot_top_qty =
                                            cartItems.get(i)!!.categories.get(0)!!.menu_items.get(
                                                0
                                            )!!.menuitem_toppings.get(m).topping_qty
                                    }
                                }

                            }
                            adapter!!.notifyDataSetChanged()
                        }
                        // printStatus false disables the button. printStatus true with
                        // merchant_type equal to merchant_print_Type does nothing more. Otherwise
                        // the ticket is fetched and printed, unless kotIpAddress is an empty
                        // string.
                        val print_varification_status = sessionManagerPrinter.printStatus!!
                        if (print_varification_status) {
                            if (Constant.merchant_type.equals(Constant.merchant_print_Type)) {


                            } else {
                                if (sessionManagerPrinter.kotIpAddress.equals("")) {

                                } else {
                                    CallBillKOTPDF(kot_ID)
                                }
                            }
                        } else {
                            rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled =
                                false
                        }
                    }
                } else {
                    BaseActivity.responsePopup(
                        activity!!, myContext.getString(R.string.ConnectionProblem)
                    )
                }
                // Hidden after both the success branch and the HTTP error branch.
                ProgressDialogFactory.hideProgressDialog()
            }

        })
    }

    /**
     * Builds the ticket request from the kitchen order id and Constant.BUSINESS_ID, plus the
     * session fields, then sends it through CallBill_KOT_PDF_API.
     */
    private fun CallBillKOTPDF(kotString: Int) {
        val obj = JSONObject()
        obj.put("kot_id", kotString.toString())
        obj.put("business_id", Constant.BUSINESS_ID.toString())
        obj.put("session_token", Constant.session_Token.toString())
        obj.put("logout_token", Constant.USER_ID.toString())
        obj.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        CallBill_KOT_PDF_API(activity!!, obj.toString())
    }

    /**
     * Fetches the ticket HTML for a kitchen order and prints it. The print result moves three
     * pieces of state together: the push button, kotPrintStatus and the retry button. Success
     * disables push, stores true and hides retry. Failure enables push, stores false and shows
     * retry.
     */
    fun CallBill_KOT_PDF_API(myContext: Context, body: String) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        val call: Call<JsonObject> =
            ServiceBaseAPI.getUrl().billKOTPDF(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>, ResponseResult: Response<JsonObject>
            ) {
                if (ResponseResult.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(ResponseResult.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")

                    try {
                        if (status) {
                            // getString throws JSONException when html is missing. The catch below
                            // turns that into the unable_to_print popup.
                            if (jsonObject.getString("html") != null && !jsonObject.getString("html")
                                    .equals("")
                            ) {
                                kot_html_string = jsonObject.getString("html")
                                // A true result means the commands were built and sendData
                                // accepted them. The printer's own result arrives later in
                                // onPtrReceive.
                                if (!runPrintReceiptSequence()) {
                                    rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled =
                                        true
                                    sessionManagerPrinter.kotPrintStatus = false
                                    btn_retry.visibility = View.VISIBLE
                                } else {
                                    rootView!!.findViewById<Button>(R.id.btn_push_to_kitchen).isEnabled =
                                        false
                                    sessionManagerPrinter.kotPrintStatus = true
                                    btn_retry.visibility = View.GONE
                                }
                            } else {
                                BaseActivity.responsePopup(
                                    myContext, myContext.getString(R.string.unable_to_print)
                                )
                            }
                        } else {
                            BaseActivity.responsePopup(
                                myContext, myContext.getString(R.string.unable_to_print)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        BaseActivity.responsePopup(
                            myContext, myContext.getString(R.string.unable_to_print)
                        )
                    }
                } else {
                    BaseActivity.responsePopup(
                        activity!!, myContext.getString(R.string.unable_to_print)
                    )
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, "" + t.toString())
            }

        })

    }


    /**
     * Serialises cartItems as CartItems[{Menu_id, Menu_name, Categories[{cat_id, cat_name,
     * menu_items[{...}]}]}] and saves it with addToCart. Each entry produces exactly one category
     * holding one menu item, taken from index 0 of each list.
     */
    fun cartValues() {
        itemsCount = 0
        itemsPrice = 0.0F

        val jCart = JSONObject()

        val arrCartItems = JSONArray()
        for (i in 0 until cartItems.size) {
            val jCartItems = JSONObject()
            jCartItems.put("Menu_id", cartItems.get(i)!!.menu_id)
            jCartItems.put("Menu_name", cartItems.get(i)!!.menu_name)

            val arrCategories = JSONArray()
            val jCategories = JSONObject()
            jCategories.put("cat_id", cartItems.get(i)!!.categories.get(0)!!.cat_id)
            jCategories.put("cat_name", cartItems.get(i)!!.categories.get(0)!!.cat_name)

            //Menu Items
            val arrMenuItems = JSONArray()
            val jMenuItems = JSONObject()
            jMenuItems.put(
                "menuitem_id",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_id
            )
            jMenuItems.put(
                "menuitem_name",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_name
            )
            jMenuItems.put(
                "menuitem_type",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_type
            )
            jMenuItems.put(
                "menuitem_qty",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_qty
            )
            jMenuItems.put(
                "menuitem_desc",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_desc
            )
            jMenuItems.put(
                "menuitem_price",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_price
            )
            jMenuItems.put(
                "menuitem_discount",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_discount
            )
            // This payload carries kot_qty, and kot_top_qty for each topping, next to the ordered
            // quantities that EnableDisablePushtoKitchen compares them against.
            jMenuItems.put(
                "kot_qty",
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.kot_qty
            )

            //Toppings
            val arrToppings = JSONArray()
            val menuitem_toppings =
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings
            if (!menuitem_toppings.isNullOrEmpty()) {
                for (j in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.size) {
                    val jToppings = JSONObject()
                    jToppings.put(
                        "topping_name",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).topping_name
                    )
                    jToppings.put(
                        "topping_price",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).topping_price
                    )
                    jToppings.put(
                        "topping_qty",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).topping_qty
                    )
                    jToppings.put(
                        "kot_top_qty",
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_toppings.get(
                            j
                        ).kot_top_qty
                    )
                    arrToppings.put(jToppings)
                }
            }

            //Images
            val ArrayList_Images = ArrayList<String>()
            // Images are copied into a Kotlin list and wrapped in a JSONArray. A null or empty
            // list gives an empty array.
            val menuitem_images =
                cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_images
            if (!menuitem_images.isNullOrEmpty()) {
                for (j in 0 until cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_images.size) {
                    ArrayList_Images.add(
                        cartItems.get(i)!!.categories.get(0)!!.menu_items.get(0)!!.menuitem_images.get(
                            j
                        )
                    )
                }

            }
            jMenuItems.put("menuitem_images", JSONArray(ArrayList_Images))
            jMenuItems.put("menuitem_toppings", arrToppings)

            arrMenuItems.put(jMenuItems)
            jCategories.put("menu_items", arrMenuItems)

            arrCategories.put(jCategories)
            jCartItems.put("Categories", arrCategories)

            arrCartItems.put(jCartItems)
        }

        jCart.put("CartItems", arrCartItems)

        val obj = JSONObject()
        obj.put("res_id", Constant.reservationID.toString())
        // cart_json is nested as a JSON object, and obj is then sent as a single JSON string.
        obj.put("cart_json", jCart)
        obj.put("session_token", Constant.session_Token)
        obj.put("logout_token", Constant.USER_ID)
        obj.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        addToCart(this.mContext!!, obj.toString());
    }



    /**
     * Saves a cart body. On a true status it shows the server message as a toast, recomputes the
     * total and re-evaluates the kitchen button.
     */
    fun addToCart(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> =
            ServiceBaseAPI.getUrl().addToCart(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, "" + t.toString())
            }

            override fun onResponse(
                call: Call<JsonObject>, ResponseResult: Response<JsonObject>
            ) {
                if (ResponseResult.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(ResponseResult.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        itemsCount = 0
                        itemsPrice = 0.0F

                        CustomToastMessage().toastMessage(myContext, jsonObject.optString("message"))

                        // getTotal also rebinds the adapter, and it navigates back when the total
                        // is 0, which is how clearCart leaves the screen.
                        getTotal(
                            myContext, jsonObject.optString("message"), "1"
                        )
                        EnableDisablePushtoKitchen()
                    }
                } else {
                    BaseActivity.responsePopup(
                        activity!!, myContext.getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

        })
    }

    /*********************************************************** epoch epson printer ***********************************/

    fun finalizeObject() {
        // Removes this fragment as the receive listener before dropping the reference, so the old
        // Printer object no longer calls back into the fragment. It does not disconnect.
        if (mPrinter == null) {
            return
        }
        mPrinter!!.setReceiveEventListener(null)
        mPrinter = null
    }

    /**
     * Builds a Printer from printerName parsed as an integer, the constant 0 and the context. A
     * null name, a non-numeric name or a constructor failure all reach the catch, which shows
     * check_printer_conn and returns false with mPrinter unchanged.
     */
    fun initializeObject(): Boolean {
        try {
            mPrinter = Printer(
                Integer.parseInt(sessionManagerPrinter.printerName!!),
                0,
                context
            )
        } catch (e: Exception) {
            BaseActivity.responsePopup(mContext!!, mContext!!.getString(R.string.check_printer_conn))
            return false
        }

        // Registering the listener lets sendData's completion reach onPtrReceive, which is also
        // what disconnects the printer.
        mPrinter!!.setReceiveEventListener(this)
        return true
    }


    /**
     * Kitchen ticket path: queue the commands, then connect to the kitchen printer and send. It
     * returns false at the first step that fails.
     */
    fun runPrintReceiptSequence(): Boolean {
        if (!createReceiptData()) {
            return false
        }
        return if (!printData()) {

            false
        } else true
    }

    /**
     * Queues, in order: left alignment, one feed line, the ticket text, text size 2x2, then a cut
     * after feeding. Nothing prints until printData sends the buffer.
     */
    fun createReceiptData(): Boolean {
        var method = ""
        val textData = StringBuilder()
        if (mPrinter == null) {
            return false
        }
        try {
            method = "addTextAlign"
            mPrinter!!.addTextAlign(Printer.ALIGN_LEFT)
            method = "addFeedLine"
            mPrinter!!.addFeedLine(1)

            // Html.fromHtml collapses raw newlines and tabs, so line breaks become <br> and tabs
            // become a "**" placeholder that is turned back into a tab after rendering. For
            // example, "Tea&#9;2&#10;Cake&#9;1" becomes "Tea**2<br>Cake**1", renders as
            // "Tea**2\nCake**1", and prints as "Tea\t2\nCake\t1". Any literal "**" in the HTML
            // also ends up as a tab.
            var sample_text = kot_html_string.replace("&#10;", "<br>").replace("&#9;", "**")
            // The TextView txtHtml in the layout renders the HTML, and its text is cleared first
            // so nothing from an earlier render is left in it.
            rootView!!.findViewById<TextView>(R.id.txtHtml).setText("")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rootView!!.findViewById<TextView>(R.id.txtHtml).setText(
                    Html.fromHtml(sample_text, Html.FROM_HTML_MODE_LEGACY)
                )
            } else {
                rootView!!.findViewById<TextView>(R.id.txtHtml).setText(
                    Html.fromHtml(sample_text)
                )
            }
            // getText() returns the rendered plain text. Turning ** back into a tab restores the
            // tabs that were protected from the HTML parser.
            sample_text = rootView!!.findViewById<TextView>(R.id.txtHtml).getText().toString()
                .replace("**", "\t")
            Log.e("pushToKitch", sample_text)
            textData.append(sample_text)
            method = "addText"
            mPrinter!!.addText(textData.toString())
            mPrinter!!.addTextSize(2, 2)

            method = "addCut"
            mPrinter!!.addCut(Printer.CUT_FEED)


        } catch (e: Exception) {
            // The command buffer is cleared on failure, so a later attempt does not send half of
            // this job.
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, method, context)
            return false
        }
        return true
    }

    /**
     * Connects to kitchen printer address and sends the queued job. On success the connection
     * stays open until onPtrReceive starts disconnectPrinter. On failure the buffer is cleared and
     * a disconnect is tried, with any error from it ignored.
     */
    fun printData(): Boolean {
        if (mPrinter == null) {
            return false
        }
        if (!connectPrinter(false)) {
            mPrinter!!.clearCommandBuffer()
            return false

        }
        try {
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)

        } catch (e: Exception) {
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, "sendData", context)
            try {
                mPrinter!!.disconnect()
            } catch (ex: Exception) {
            }
            return false
        }
        return true
    }

    /**
     * isPrePrint picks the bill printer address (printerIpAddress) when true and the kitchen
     * printer address (kotIpAddress) when false. A connect exception shows check_printer_conn and
     * returns false.
     */
    fun connectPrinter(isPrePrint: Boolean): Boolean {
        if (mPrinter == null) {
            return false
        }
        var printerIpAddress: String
        if (isPrePrint) {
            printerIpAddress = sessionManagerPrinter.printerIpAddress!!
        } else {
            printerIpAddress = sessionManagerPrinter.kotIpAddress!!
        }
        try {
            mPrinter!!.connect(printerIpAddress, Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            BaseActivity.responsePopup(mContext!!, mContext!!.getString(R.string.check_printer_conn))
            return false
        }
        return true
    }

    /**
     * Called by the printer library once a job finishes. UI work is posted to the main thread, and
     * the disconnect runs on a new thread because disconnectPrinter can sleep and retry. status!!
     * throws if the library passes null.
     */
    override fun onPtrReceive(printerObj: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?) {
        activity!!.runOnUiThread {
            ShowMsg.showResult(code, makeErrorMessage(status!!), mContext)
            dispPrinterWarnings(status)
            Thread {
                disconnectPrinter()
            }.start()
        }
    }

    /**
     * Collects warning text when paper is near its end and when the battery is at BATTERY_LEVEL_1.
     * A null status returns at once.
     */
    fun dispPrinterWarnings(status: PrinterStatusInfo?) {
        var warningsMsg = ""
        if (status == null) {
            return
        }
        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end)
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end)
        }
    }

    /**
     * Builds one string by appending a message for every matching condition, so several can
     * combine. For example, offline with the cover open gives handlingmsg_err_offline followed by
     * handlingmsg_err_cover_open. The result is empty when nothing matches.
     */
    fun makeErrorMessage(status: PrinterStatusInfo): String {
        var msg = ""
        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline)
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response)
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open)
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end)
        }
        // A paper feed in progress and the panel switch being on lead to the same message.
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed)
        }
        // Mechanical and autocutter errors both add the autocutter message and the need-to-recover
        // message.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter)
            msg += getString(R.string.handlingmsg_err_need_recover)
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover)
        }
        // Auto-recover errors are split further by getAutoRecoverError. The three overheat cases
        // share the overheat text and add the part that overheated.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_head)
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_motor)
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_battery)
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper)
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end)
        }
        return msg
    }

    fun disconnectPrinter() {
        // Copies mPrinter into a local first, so the loop keeps working on the same object even if
        // the field is set to null while it runs.
        val printer = mPrinter ?: return
        while (true) {
            try {
                printer.disconnect()
            } catch (e: Exception) {
                if (e is Epos2Exception) {

                    // ERR_PROCESSING means the printer is still busy, so the loop waits
                    // DISCONNECT_INTERVAL ms and tries again. It has no attempt limit.
                    if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL.toLong())
                        } catch (ex: Exception) {
                        }
                        continue
                    }

                    // Any other failure is shown on the UI thread, and the loop then ends without
                    // retrying.
                    activity!!.runOnUiThread(Runnable {
                        ShowMsg.showException(e, "disconnect", context)
                    })
                } else {
                    activity!!.runOnUiThread(Runnable {
                        ShowMsg.showException(e, "disconnect", context)
                    })
                }
            }
            // Reached after a successful disconnect or a failure that is not retried, so the
            // buffer is cleared either way.
            printer.clearCommandBuffer()
            break
        }
    }

    override fun onDestroy() {
        // Detaches the listener before the fragment goes away, so the printer stops calling back
        // into it.
        finalizeObject()
        super.onDestroy()
    }

    //-------------epoch end----------------
    private fun CallBillPDF() {

        // The bill request is keyed by the reservation id, while the kitchen ticket request uses a
        // kitchen order id.
        val obj = JSONObject()
        obj.put("res_id", Constant.reservationID.toString())
        obj.put("session_token", Constant.session_Token.toString())
        obj.put("logout_token", Constant.USER_ID.toString())
        obj.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        // context!! throws if the fragment is detached when the bill is requested.
        CallBillPDFAPI(context!!, obj.toString())
    }

    /**
     * Fetches the bill HTML. Non-empty HTML is stored and handed to printBill for confirmation. An
     * empty or missing html, a false status or an HTTP error shows unable_to_print. Unlike the
     * kitchen path, nothing here changes the buttons.
     */
    fun CallBillPDFAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> =
            ServiceBaseAPI.getUrl().billPDF(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, "" + t.toString())
            }

            override fun onResponse(
                call: Call<JsonObject>, ResponseResult: Response<JsonObject>
            ) {
                if (ResponseResult.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(ResponseResult.body()))
                    Log.d("____response ::", " " + jsonObject)
                    try {
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            if (jsonObject.getString("html") != null && !jsonObject.getString("html")
                                    .equals("")
                            ) {
                                // Stored on the fragment so the dialog's Yes handler can print it
                                // later through create_pre_ReceiptData.
                                printer_html_string = jsonObject.getString("html")
                                printBill()
                            } else {
                                BaseActivity.responsePopup(
                                    myContext, myContext.getString(R.string.unable_to_print)
                                )
                            }
                        } else {
                            BaseActivity.responsePopup(
                                myContext, myContext.getString(R.string.unable_to_print)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        BaseActivity.responsePopup(
                            myContext, myContext.getString(R.string.unable_to_print)
                        )
                    }
                } else {
                    BaseActivity.responsePopup(
                        myContext, myContext.getString(R.string.unable_to_print)
                    )
                }


                ProgressDialogFactory.hideProgressDialog()
            }

        })
    }

    /**
     * Shows a dialog that cannot be cancelled and asks whether to print. Yes runs the bill print
     * sequence and shows the retry button only if it fails. No just closes the dialog. An
     * exception thrown by show() is caught and discarded.
     */
    private fun printBill() {
        val myDialog = Dialog(context!!)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.popup_permission)
        myDialog.setTitle("Print")
        myDialog.setCancelable(false)
        myDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val txt_alerttxt = myDialog.findViewById<View>(R.id.msg) as TextView?
        txt_alerttxt?.setText("Want to Print?")

        val proceed_button = myDialog.findViewById<View>(R.id.proceed) as Button?
        proceed_button?.setText("Yes")
        proceed_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                myDialog.dismiss()
                // The result only says whether the job was built and sent. The printer's own
                // status still arrives through onPtrReceive.
                if (!run_pre_PrintReceiptSequence()) {
                    btn_retry_pre_print.visibility = View.VISIBLE
                } else {
                    btn_retry_pre_print.visibility = View.GONE
                }

                myDialog.cancel()
            }
        })

        val cancel_button = myDialog.findViewById<View>(R.id.cancel) as Button?
        cancel_button?.setText("No")
        cancel_button?.setOnClickListener {
            myDialog.dismiss()
        }

        try {
            myDialog.show()
        } catch (ex: Exception) {
        }
    }


    /****************************************** pre print ***************************/
    fun run_pre_PrintReceiptSequence(): Boolean {
        // Bill path: builds the commands, then sends to the bill printer. It returns false when
        // building fails, otherwise whatever pre_printData returns.
        return if (!create_pre_ReceiptData()) {
            false
        } else pre_printData()
    }

    /**
     * Queues the same command sequence as createReceiptData, but it converts the HTML with
     * Html.fromHtml(...).toString() without using a TextView, and it rewrites printer_html_string
     * in place.
     */
    fun create_pre_ReceiptData(): Boolean {
        var method = ""
        val textData = StringBuilder()

        if (mPrinter == null) {
            return false
        }

        try {
            method = "addTextAlign"
            mPrinter!!.addTextAlign(Printer.ALIGN_LEFT)

            method = "addFeedLine"
            mPrinter!!.addFeedLine(1)

            // This rewrites the field in place. Running it again on the same string changes
            // nothing, because no "&#10;" or "&#9;" entities remain after the first pass.
            printer_html_string =
                printer_html_string.replace("&#10;", "<br>").replace("&#9;", "**")
            var sample_text = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sample_text = Html.fromHtml(printer_html_string, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                sample_text = Html.fromHtml(printer_html_string).toString()
            }

            // The same ** placeholder trick as the kitchen path: tabs are carried through the HTML
            // parser as ** and turned back into tabs here.
            sample_text = sample_text.replace("**", "\t")
            Log.e("pushToKitch", sample_text)
            textData.append(sample_text)
            method = "addText"
            mPrinter!!.addText(textData.toString())
            mPrinter!!.addTextSize(2, 2)

            method = "addCut"
            mPrinter!!.addCut(Printer.CUT_FEED)

        } catch (e: Exception) {
            // Clears any commands queued before the failure, so a retry starts from an empty
            // buffer.
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, method, context)
            return false
        }

        return true
    }

    /**
     * Same steps as printData, but it connects with isPrePrint true, so the job goes to
     * printerIpAddress instead of the kitchen printer.
     */
    fun pre_printData(): Boolean {
        if (mPrinter == null) {
            return false
        }

        if (!connectPrinter(true)) {
            mPrinter!!.clearCommandBuffer()
            return false
        }

        try {
            // On success the connection stays open until onPtrReceive starts disconnectPrinter.
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, "sendData", context)
            try {
                mPrinter!!.disconnect()
            } catch (ex: Exception) {
                // Do nothing
            }

            return false
        }

        return true
    }

}
