/*
 * Shows the take-out or delivery cart and lets staff set the order date, time, address and
 * instructions before sending the order to the kitchen or on to payment. onCreateView and init
 * bind the screen, load the server cart into cartItems, then fill the list, the total and the
 * push-to-kitchen button state; order fields are shared with other screens through Constant and
 * the two session managers. A kitchen push enqueues order acceptance, the push itself and an order
 * update back to back. A successful push returns a KOT id whose HTML is fetched and printed on a
 * networked Epson ePOS2 printer held in mPrinter. Printing runs build, connect and send in that
 * order, and the job's result arrives later in onPtrReceive, which disconnects on a background
 * thread.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import telvenex.com.BaseActivity
import telvenex.com.BaseActivity.Companion.DateChangeForSending
import telvenex.com.BaseActivity.Companion.changeDateFormatforServer
import telvenex.com.BaseActivity.Companion.changeTimeFormat
import telvenex.com.BaseActivity.Companion.content_Json
import telvenex.com.BaseActivity.Companion.DateFormat_dd_MMMM
import telvenex.com.BaseActivity.Companion.DateFormat_dd_MMM_yyyy
import telvenex.com.BaseActivity.Companion.decoratedDecimalFormat
import telvenex.com.BaseActivity.Companion.onFailureFunction
import telvenex.com.BaseActivity.Companion.responsePopup
import telvenex.com.MainActivity
import telvenex.com.MainActivity.Companion.G_Date
import telvenex.com.MainActivity.Companion.G_Hours
import telvenex.com.MainActivity.Companion.G_Min
import telvenex.com.MainActivity.Companion.G_Month
import telvenex.com.MainActivity.Companion.G_Year
import telvenex.com.MainActivity.Companion.TIME_ZONE_DATE
import telvenex.com.MainActivity.Companion.TmeZone_date_dd_MMM_yyyy
import telvenex.com.MainActivity.Companion.headerTitle_
import telvenex.com.R
import telvenex.com.adapters.CartTakeOutAdapter
import telvenex.com.interfaces.ICheckBoxListener
import telvenex.com.pojo.BMTMenuItems
import telvenex.com.pojo.MenuListData
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.services.SessionManagerPrinter
import telvenex.com.utils.Constant
import telvenex.com.utils.ShowMsg

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import org.jetbrains.anko.enabled
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own click, date, time, checkbox and printer-receive listener, so every
 * dialog, the adapter and the printer report back to methods in this class.
 */
class CartItemtakoutFragment : Fragment(), View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ICheckBoxListener, ReceiveListener {

    lateinit var edt_address: EditText
    lateinit var edt_instructions: EditText
    lateinit var recyclerViewList: RecyclerView
    lateinit var btn_datePicker: Button
    lateinit var timePicker_bt: Button
    lateinit var txt_Address: TextView
    lateinit var llMainView: RelativeLayout
    lateinit var finalBill: Button
    lateinit var btn_push_to_kitchen:Button
    lateinit var backMenu: Button
    lateinit var totalPrice: TextView
    /**
     * The time dialog and the hour and minute it opened with are set from MainActivity's G_ values
     * on each click of the time button.
     */
    internal var timePickerDialog: TimePickerDialog? = null
    internal var CalendarHour: Int = 0
    internal var CalendarMinute: Int = 0
    internal var datePickerDialog: DatePickerDialog? = null
    var adapter: CartTakeOutAdapter? = null
    var type = ""
    var businessId = ""
    var customerId = ""
    var preferences = ""
    lateinit var rootView: View
    var mContext: Context? = null
    /**
     * Working copy of the server cart. getTotal, EnableDisablePushtoKitchen and cartValues read
     * it, and pushToKitchenAPI writes the sent quantities into it. Each entry is read only through
     * categories[0].menu_items[0].
     */
    lateinit var cartItems: MutableList<MenuListData>
    var itemsPrice: Float = 0.0f

    lateinit var sessionManager: SessionManager
    lateinit var sessionManagerPrinter: SessionManagerPrinter
    var itemsCount = 0
    lateinit var btn_HomePage: Button
    lateinit var txt_order_type: TextView
    lateinit var btn_retry: Button

    /**
     * HTML of the last fetched KOT. CallBill_KOT_PDF_API sets it and createReceiptData turns it
     * into printer text.
     */
    var kot_html_string: String = ""
    var printer_html_string: String = ""
    /**
     * Id returned by the last successful kitchen push. It stays 0 until then, and the retry button
     * fetches this id again.
     */
    var kot_ID = 0

    /**
     * Date last picked in onDateSet. The db_ fields are filled only when DatepickerStatus is
     * "DOBbutton".
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var db_year = 0
    private var db_month = 0
    private var db_day = 0

    /**
     * Created by initializeObject and dropped by finalizeObject. createReceiptData, printData and
     * connectPrinter return false when it is null.
     */
    var mPrinter: Printer? = null
    /**
     * Pause between disconnect attempts in disconnectPrinter while the printer still reports that
     * it is processing.
     */
    var DISCONNECT_INTERVAL = 500 //millseconds
    var nestedScrollView: NestedScrollView? = null
    /**
     * createReceiptData writes the rendered KOT HTML into this view and reads the plain text back
     * for the printer.
     */
    lateinit var txtHtml: TextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_cart_itemtakout, container, false)
        // mContext stays the host activity for the fragment's life. The later casts to
        // MainActivity and FragmentActivity depend on the host being MainActivity.
        mContext = getActivity()!!
        (getActivity()!! as MainActivity).EnableDisableBackButton(true)

        headerTitle_.setText(FoodOrderFragment.resName + " - Cart")


        (mContext as MainActivity).HideShowToolbarSearch(false, "")
        (mContext as MainActivity).manageBotttomView(false)
        // Created before init because initializeObject, called inside init, reads the printer name
        // from it.
        sessionManagerPrinter = SessionManagerPrinter(getActivity()!!)
        init()
        return rootView
    }

    /**
     * Binds views and listeners, picks the pickup or delivery layout, restores saved order fields,
     * starts the cart load and sets up the printer, in that order. Views must be bound before
     * setDateValue and getCart write to them.
     */
    fun init() {
        cartItems = ArrayList()
        edt_address = rootView.findViewById(R.id.edt_address)
        edt_instructions = rootView.findViewById(R.id.edt_instructions)
        recyclerViewList = rootView.findViewById(R.id.recyclerViewList)
        btn_datePicker = rootView.findViewById(R.id.btn_datePicker)
        timePicker_bt = rootView.findViewById(R.id.timePicker_bt)
        txt_Address = rootView.findViewById(R.id.txt_Address)
        llMainView = rootView.findViewById(R.id.llMainView)
        finalBill = rootView.findViewById(R.id.finalBill)
        btn_push_to_kitchen =rootView.findViewById(R.id.btn_push_to_kitchen)
        backMenu = rootView.findViewById(R.id.backMenu)
        btn_HomePage = rootView.findViewById(R.id.btn_HomePage)
        totalPrice = rootView.findViewById(R.id.totalPrice)
        txt_order_type = rootView.findViewById(R.id.txt_order_type)
        btn_retry = rootView.findViewById(R.id.btn_retry)
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView)
        txtHtml = rootView.findViewById(R.id.txtHtml)

        btn_datePicker.setOnClickListener(this)
        timePicker_bt.setOnClickListener(this)
        finalBill.setOnClickListener(this)
        backMenu.setOnClickListener(this)
        btn_push_to_kitchen.setOnClickListener(this)
        btn_retry.setOnClickListener(this)
        btn_HomePage.setOnClickListener(this)
        edt_instructions.setImeOptions(EditorInfo.IME_ACTION_DONE)//for done functionality with out enter
        // Sets the input class without resetting the view's line settings, so the Done action set
        // on the line above shows in place of Enter.
        edt_instructions.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Must exist before the pickup check below and before any click, since every branch on the
        // order type reads getIsFromPickUp from it.
        sessionManager = SessionManager(context!!)
        // Pickup orders need no address, so the field and its label are hidden. Delivery shows
        // both, and the push and bill buttons then refuse an empty address.
        if (sessionManager.getIsFromPickUp()) {
            edt_address.setVisibility(View.GONE)
            txt_Address.setVisibility(View.GONE)
            txt_order_type.setText("PickUp / Takeaway")
        } else {
            txt_Address.setVisibility(View.VISIBLE)
            edt_address.setVisibility(View.VISIBLE)
            txt_order_type.setText("Delivery")
        }
        setDateValue()
        getCart()
        // finalizeObject does nothing while mPrinter is null, as on first creation; otherwise it
        // detaches the earlier printer. If initializeObject then fails, mPrinter stays null and a
        // popup is shown.
        finalizeObject()
        initializeObject()

        edt_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {
                // clear the error once an address is entered
                if (edt_address.getText().toString().length > 0) {
                    edt_address.setError(null)
                }
            }
        })
    }

    /**
     * Restores the date, time, instructions and address that callUpdateDataApi saved in Constant,
     * so a reopened cart shows the last values. An empty saved date or time falls back to the
     * time-zone date or to G_Hours and G_Min; empty instructions and address leave those fields as
     * laid out.
     */
    fun setDateValue() {
        if (!Constant.only_date.equals("")) {
            btn_datePicker.setText(Constant.only_date)
        } else {
            btn_datePicker.setText(TmeZone_date_dd_MMM_yyyy)
        }
        if (!Constant.only_time.equals("")) {
            timePicker_bt.setText(Constant.only_time)
        } else {
            val hour: Int = G_Hours
            val min: Int = G_Min
            // Hour and minute are not zero-padded here: 9 and 5 give "9:5:00", which
            // changeTimeFormat then formats for the button.
            val onlyTime: String = "$hour:$min:00"
            val pickTime = changeTimeFormat(onlyTime)
            timePicker_bt.setText(pickTime)
        }
        if (!Constant.special_Instructions.equals("")) {
            edt_instructions.setText(Constant.special_Instructions)
        }
        if (!Constant.deliveryAddress.equals("")) {
            edt_address.setText(Constant.deliveryAddress)
        }
    }

    /**
     * Replaces the frame_container content with whatever BaseActivity.fragment holds, so callers
     * must set that field first. With backtrack true the cart goes on the back stack and Back
     * returns to it.
     */
    fun fragmentCalling(backtrack: Boolean) {
        val transaction = (mContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        if (backtrack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()

    }

    /**
     * Dispatches every button bound in init by its view id. v is taken as non-null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.backMenu -> {
                (getActivity()!! as MainActivity).onBackPressed()
            }
            R.id.btn_HomePage -> {
                // Tab 0 is chosen for pickup and tab 1 for delivery, and isFromCart is passed
                // along with it to TakeOutFragment.
                var tabIndex: Int
                if (sessionManager.getIsFromPickUp()) {
                    tabIndex = 0
                } else {
                    tabIndex = 1
                }
                val mBundle = Bundle()
                mBundle.putInt("tabIndex", tabIndex)
                mBundle.putBoolean("isFromCart", true)
                BaseActivity.fragment = TakeOutFragment()
                BaseActivity.fragment!!.setArguments(mBundle)
                BaseActivity.fragmentCalling(getActivity()!!, getFragmentManager()!!,false)
            }
            R.id.btn_datePicker -> {
                // Marks the pick as a change of the order date, so onDateSet writes the result to
                // btn_datePicker.
                DatepickerStatus = "btnChangeDate"
                // The dialog opens on MainActivity's current date. The month uses Calendar's
                // zero-based numbering.
                year = G_Year
                month = G_Month
                day = G_Date
                datePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
                datePickerDialog!!.setVersion(DatePickerDialog.Version.VERSION_1)
                datePickerDialog!!.setThemeDark(false)
                datePickerDialog!!.showYearPickerFirst(false)
                datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")
                // The minimum date is the current G_ date, so days before it cannot be picked.
                val c = Calendar.getInstance()
                c.set(G_Year, G_Month, G_Date)
                c.add(G_Date, 0)
                datePickerDialog!!.minDate = c
            }
            R.id.btn_push_to_kitchen -> {
                // Pickup skips the address check; otherwise both branches make the same three
                // calls.
                if (sessionManager.getIsFromPickUp()) {
                    if (!Constant.IS_ORDER_ACCEPTED) {
                        // Acceptance is requested only while Constant.IS_ORDER_ACCEPTED is false,
                        // and that flag turns true only in this call's success reply.
                        callOrderAcceptedApi()
                    }
                    // These two calls are enqueued right after the acceptance request, without
                    // waiting for its reply, so the three responses may arrive in any order.
                    // callUpdateDataApi(true) saves the order fields without opening payment.
                    pushtoKithenValues()
                    callUpdateDataApi(true)
                } else {
                    if (edt_address.getText().toString().equals("")) {
                        edt_address.setError("This field can not be blank")
                        val message: CustomToastMessage =
                            CustomToastMessage()
                        message.toastMessage(
                            context!!,
                            "Please enter delivery address"
                        )
                    } else {
                        if (!Constant.IS_ORDER_ACCEPTED) {
                            callOrderAcceptedApi()
                        }
                        pushtoKithenValues()
                        callUpdateDataApi(true)

                    }
                }

            }
            R.id.btn_retry -> {
                // Rebuilds the printer object before fetching the KOT again, so a retry starts
                // from a fresh Printer with this fragment as its listener. kot_ID is the id from
                // the last successful push.
                finalizeObject()
                initializeObject()
                ProgressDialogFactory.showPleaseWaitProgressDialog(getActivity()!!)
                CallBillKOTPDF(kot_ID)
            }
            R.id.finalBill -> {
                // Uses the same address rule as the kitchen push. On success,
                // callUpdateDataApi(false) opens PaymentFragment.
                if (sessionManager.getIsFromPickUp()) {
                    callUpdateDataApi(false)
                } else {
                    if (edt_address.getText().toString().equals("")) {
                        edt_address.setError("This field can not be blank")
                        val message: CustomToastMessage =
                            CustomToastMessage()
                        message.toastMessage(
                            context!!,
                            "Please enter delivery address"
                        )
                    } else {
                        callUpdateDataApi(false)
                    }
                }

            }
            R.id.timePicker_bt -> try {
                CalendarHour = G_Hours
                CalendarMinute = G_Min
                // The last argument false selects 12-hour mode, which matches the AM/PM text that
                // onTimeSet writes.
                timePickerDialog = TimePickerDialog.newInstance(
                    this, CalendarHour, CalendarMinute, false
                )
                timePickerDialog!!.setThemeDark(false)
                timePickerDialog!!.setAccentColor(Color.parseColor("#d4a520"))
                timePickerDialog!!.setOnCancelListener(DialogInterface.OnCancelListener { })
                timePickerDialog!!.show(requireFragmentManager(), "Material Design TimePicker Dialog")
                val time_ZONE_DATE = TIME_ZONE_DATE
                // Times before now are blocked only when the chosen date equals the time-zone
                // date. For any later date, every time can be picked.
                if (time_ZONE_DATE == DateChangeForSending(btn_datePicker.text.toString())) {
                    val c = Calendar.getInstance()
                    c[G_Year, G_Month] = G_Date
                    timePickerDialog!!.setMinTime(G_Hours, G_Min, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Detaches this fragment as receive listener before dropping the reference, so a result from
     * the old printer no longer reaches it. Returns at once when there is no printer.
     */
    fun finalizeObject() {
        if (mPrinter == null) {
            return
        }
        mPrinter!!.setReceiveEventListener(null)
        mPrinter = null
    }


    /**
     * The stored printer name is parsed as the integer series passed to Printer with the ANK
     * language model. A missing or non-numeric value throws, which lands in the catch, shows the
     * connection popup and returns false.
     */
    fun initializeObject(): Boolean {
        try {
            mPrinter = Printer(sessionManagerPrinter.getPrinterName()!!.toInt(), Printer.MODEL_ANK, context)
        } catch (e: Exception) {
            responsePopup(mContext!!, mContext!!.getString(R.string.check_printer_conn))
            return false
        }
        // The listener is set only after a successful build, so onPtrReceive gets the results of
        // this printer's jobs.
        mPrinter!!.setReceiveEventListener(this)
        return true
    }

    /**
     * Formats the picked day with DateFormat_dd_MMM_yyyy and writes it to the date button when the
     * pick came from that button. The time button is not touched, so a time chosen earlier stays
     * as it was.
     */
    override fun onDateSet(view: DatePickerDialog?, yearr: Int, monthOfYear: Int, dayOfMonth: Int) {
        var BookDate: SimpleDateFormat
        var bookstrDate: String? = null
        var bookstrDatechange: String? = null
        year = yearr
        month = monthOfYear
        day = dayOfMonth
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        BookDate = SimpleDateFormat(DateFormat_dd_MMM_yyyy)
        SimpleDateFormat(DateFormat_dd_MMMM)
        bookstrDate = BookDate.format(calendar.getTime())
        bookstrDatechange = BookDate.format(calendar.getTime())
        if (DatepickerStatus == "btnChangeDate") {

            btn_datePicker.setText(bookstrDate)
        } else if (DatepickerStatus == "DOBbutton") {
            db_year = year
            db_month = month
            db_day = day
        }
    }

    /**
     * Builds a 12-hour label with a zero-padded minute and no space before the suffix. For
     * example, 0:05 gives "0:05AM", 12:30 gives "12:30PM" and 13:07 gives "1:07PM"; the hour is
     * not padded.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        val pickTime: String
        if (hourOfDay >= 0 && hourOfDay < 12) {
            val min = String.format("%02d", minute)
            pickTime = "$hourOfDay" + ":" + min + "AM"
        } else if (hourOfDay == 12) {

            val min = String.format("%02d", minute)
            pickTime = "$hourOfDay" + ":" + min + "PM"
        } else {
            // Shadows the parameter, so the PM label shows 1 to 11 for hours 13 to 23.
            val hourOfDay = hourOfDay - 12
            val min = String.format("%02d", minute)
            pickTime = "$hourOfDay" + ":" + min + "PM"
        }
        timePicker_bt.setText(pickTime)
    }


    /**
     * Loads the cart for Constant.reservationID and refills cartItems. Only a successful reply
     * with a true status and a non-empty cart fills the list, the total and the button states. A
     * true status with an empty or missing cart leaves cartItems empty and does not show the
     * scroll view.
     */
    fun getCart() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(getActivity()!!)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.getCartItems_new(body.toString(), content_Json)
        Log.d("GET Cart URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BMTMenuItems> {
            override fun onResponse(
                call: Call<BMTMenuItems>,
                responseObject: Response<BMTMenuItems>
            ) {
                if (responseObject.isSuccessful) {
                    try {
                        Log.d("GET Cart response ::", " " + Gson().toJson(responseObject.body()))
                        // Cleared first so that a repeated load replaces the list instead of
                        // appending to it.
                        cartItems.clear()

                        val status: Boolean = responseObject.body()!!.status
                        // The main view is shown for any successful reply, whatever its status.
                        llMainView.visibility = View.VISIBLE
                        if (status) {
                            ProgressDialogFactory.hideProgressDialog()
                            if (responseObject.body()!!.data != null) {
                                if (responseObject.body()!!.data.cartItems != null) {

                                    if (responseObject.body()!!.data.cartItems != null && !responseObject.body()!!.data.cartItems.isEmpty()) {
                                        nestedScrollView!!.setVisibility(View.VISIBLE)
                                        cartItems.addAll(responseObject.body()!!.data.cartItems)
                                        displayList(responseObject.body()!!.data.cartItems as MutableList<MenuListData>)
                                        // Besides the sum, getTotal rebuilds the adapter when the
                                        // total is above zero and leaves the screen when it is
                                        // not.
                                        getTotal(activity!!, "", "0")
                                        EnableDisablePushtoKitchen()
                                    }
                                }
                            }
                        } else {
                            ProgressDialogFactory.hideProgressDialog()
                            responsePopup(
                                activity!!, responseObject.body()!!.message
                            )
                        }
                    } catch (e: Exception) {
                        // A malformed quantity or price thrown from getTotal ends here, after the
                        // progress dialog has already been hidden.
                        e.printStackTrace()
                    }
                } else {
                    ProgressDialogFactory.hideProgressDialog()
                }
            }

            // The main view is shown again, and the failure is reported only while the activity is
            // still alive.
            override fun onFailure(call: Call<BMTMenuItems>, t: Throwable) {
                ProgressDialogFactory.hideProgressDialog()
                llMainView.visibility = View.VISIBLE
                if (activity != null && !activity!!.isFinishing()) {
                    onFailureFunction(activity!!, t.toString())
                }

            }
        })
    }


    /**
     * Builds a new adapter over the list it is given, with this fragment as ICheckBoxListener.
     * getCart passes the server's list here, while getTotal later wraps cartItems. Nothing happens
     * once the fragment has no activity.
     */
    fun displayList(cartItems: MutableList<MenuListData>) {
        if (activity != null) {
            adapter = CartTakeOutAdapter(activity!!, cartItems, this)
            recyclerViewList.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
            recyclerViewList.setItemAnimator(DefaultItemAnimator())
            recyclerViewList.setAdapter(adapter)
            recyclerViewList.setHasFixedSize(true)
            adapter!!.notifyDataSetChanged()
        }

    }


    /**
     * Sums quantity times price for the first menu item of each entry, plus quantity times price
     * for each priced topping. For example, an item of qty 2 at 3.50 with one topping of qty 1 at
     * 0.75 gives 7.75. The sum is shown through decoratedDecimalFormat and returned.
     */
    fun getTotal(myContext: Context, msg: String, dialogDisplay: String): Float {
        var total = 0f
        var parsedmenuitemToppingsQty = 0
        for (menulist in cartItems) {

            // Each entry must hold at least one category with at least one menu item, or the index
            // throws. Quantities and prices are strings, and a non-numeric one throws
            // NumberFormatException.
            val parsedmenuitemQty: Int = menulist.categories[0].menu_items[0].menuitem_qty.toInt()
            val parsedmenuitemQtykot: Int = menulist.categories[0].menu_items[0].kot_qty.toInt()
            total += parsedmenuitemQty * menulist.categories[0].menu_items[0].menuitem_price.toFloat()
            if (!menulist.categories[0].menu_items[0].menuitem_toppings.isEmpty()) {
                for (topping in menulist.categories[0].menu_items[0].menuitem_toppings) {
                    val parsedToppingQty = topping.topping_qty.toInt()
                    val parsedmenuitemToppingsQtykot = topping.kot_top_qty.toInt()
                    // A topping with an empty price string adds nothing to the total.
                    if (topping.topping_price.isNotEmpty()) {
                        parsedmenuitemToppingsQty = topping.topping_qty.toInt()
                    total += parsedmenuitemToppingsQty * topping.topping_price.toFloat()
                    }
                }
            }
        }
        totalPrice.setText(decoratedDecimalFormat(total.toString()))
        // A positive total rebinds the list to a fresh adapter over cartItems. Any total not above
        // zero presses Back and leaves the cart screen.
        if (total > 0) {
            if (activity != null) {
                adapter = CartTakeOutAdapter(activity!!, cartItems, this)
                recyclerViewList.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
                recyclerViewList.setItemAnimator(DefaultItemAnimator())
                recyclerViewList.setAdapter(adapter)
                recyclerViewList.setHasFixedSize(true)
                adapter!!.notifyDataSetChanged()
            }

        } else {
            (getActivity()!! as MainActivity).onBackPressed()
        }
        return total
    }


    /**
     * Sets the kitchen and back buttons from the accepted flag and from the sent (KOT) quantities
     * in cartItems. With an empty cart the loop does not run, and both buttons keep their state.
     */
    fun EnableDisablePushtoKitchen() {
        var is_topping_kot_mismatched = false
        for (menulist in cartItems) {
            val parsedmenuitemQty: Int = menulist.categories[0].menu_items[0].menuitem_qty.toInt()
            val parsedmenuitemQtykot: Int = menulist.categories[0].menu_items[0].kot_qty.toInt()
            if (!menulist.categories[0].menu_items[0].menuitem_toppings.isEmpty()) {
                // The mismatch flag is set per topping, so after this loop it holds the result for
                // the item's last topping only.
                for (tt in menulist.categories[0].menu_items[0].menuitem_toppings) {
                    val parsedToppingQty = tt.topping_qty.toInt()
                    val parsedmenuitemToppingsQtykot = tt.kot_top_qty.toInt()
                    if (parsedmenuitemToppingsQtykot != parsedToppingQty) {
                        is_topping_kot_mismatched = true
                    } else {
                        is_topping_kot_mismatched = false
                    }
                    var parsedmenuitemToppingsQty = 0
                    if (tt.topping_price.isNotEmpty()) {
                        parsedmenuitemToppingsQty = tt.topping_qty.toInt()
                    }
                }
            }

            // Once the order is accepted, both buttons are disabled. Otherwise every branch
            // enables them, and a quantity or topping mismatch only ends the loop early.
            if (Constant.IS_ORDER_ACCEPTED) {
                btn_push_to_kitchen.enabled = false
                backMenu.enabled = false
            } else if(parsedmenuitemQty != parsedmenuitemQtykot){
                btn_push_to_kitchen.enabled = true
                backMenu.enabled = true
                break
            } else if (is_topping_kot_mismatched) {
                btn_push_to_kitchen.enabled = true
                backMenu.enabled = true
                break
            } else {
                btn_push_to_kitchen.enabled = true
                backMenu.enabled = true
            }
        }
    }


    /**
     * Saves the current cartItems to the server through cartValues and addToCart.
     */
    fun SavecartValues() {
        cartValues()
    }


    /**
     * The body carries only reservation and session fields, with no cart content.
     */
    fun pushtoKithenValues() {
        itemsCount = 0
        itemsPrice = 0.0f
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        pushToKitchenAPI(mContext!!, body.toString())
    }


    /**
     * Shows the progress dialog and posts the push. A true status returns the kot_id, which is
     * kept in kot_ID for printing and retry.
     */
    fun pushToKitchenAPI(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = ServiceBaseAPI.url.pushToKitchen(body, content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status: Boolean = jsonObject.getBoolean("status")
                    if (status) {
                        kot_ID = jsonObject.getInt("kot_id")

                        if (adapter != null) {
                            // Marks every entry as sent by copying each menu item's quantity into
                            // kot_qty and each topping's quantity into kot_top_qty, so
                            // EnableDisablePushtoKitchen then finds no mismatch. This runs only
                            // when an adapter exists.
                            for (i in cartItems.indices) {
                                if (!cartItems.get(i).categories.isEmpty()) {
                                    if (!cartItems.get(i).categories.get(0).menu_items.isEmpty()) {

                                        cartItems.get(i).categories.get(0).menu_items.get(0).setKot_qty(
                                            cartItems.get(i).categories.get(0).menu_items.get(0).menuitem_qty
                                        )
                                        for (g in 0 until cartItems.get(i).categories.get(0).menu_items.get(0).menuitem_toppings.size) {
                                            val topping =
                                                cartItems.get(i).categories.get(0).menu_items.get(
                                                    0
                                                ).menuitem_toppings.get(g)
                                            topping.setKot_top_qty(topping.topping_qty)
                                        }
                                    }
                                }

                            }

                            adapter!!.notifyDataSetChanged()
                        }

                        // KOT printing needs print status on, a merchant type other than
                        // merchant_print_Type, and a KOT IP address. The progress dialog is hidden
                        // here unless the KOT is fetched for printing; on the print path
                        // CallBill_KOT_PDF_API hides it after a print attempt.
                        if (sessionManagerPrinter.getPrintStatus()!!) {
                            if (!Constant.merchant_type.equals(Constant.merchant_print_Type)) {

                                if (!sessionManagerPrinter.getKOTIpAddress().equals("")) {
                                    CallBillKOTPDF(kot_ID)
                                } else ProgressDialogFactory.hideProgressDialog()
                            } else ProgressDialogFactory.hideProgressDialog()
                        } else {
                            ProgressDialogFactory.hideProgressDialog()
                            // Without printing, the buttons are disabled here. On the print path
                            // CallBill_KOT_PDF_API disables them after the print attempt, while
                            // the two other no-print branches leave them as they are.
                            btn_push_to_kitchen.enabled = false
                            backMenu.enabled = false

                        }

                    } else {
                        // A false status shows the server's message as a toast and changes nothing
                        // in the cart.
                        ProgressDialogFactory.hideProgressDialog()
                        val message: CustomToastMessage = CustomToastMessage()
                        message.toastMessage(
                            myContext,
                            jsonObject.getString("message")
                        )
                    }


                } else {
                    ProgressDialogFactory.hideProgressDialog()
                    responsePopup(
                        activity!!,
                        myContext.getString(R.string.ConnectionProblem)
                    )
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Builds the KOT request from the given id and the business and session fields. Callers show
     * the progress dialog first, and CallBill_KOT_PDF_API hides it.
     */
    private fun CallBillKOTPDF(kotId: Int) {
        val body = JSONObject()
        body.put("kot_id", kotId.toString())
        body.put("business_id", Constant.BUSINESS_ID.toString())
        body.put("session_token", Constant.session_Token.toString())
        body.put("logout_token", Constant.USER_ID.toString())
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        CallBill_KOT_PDF_API(activity!!, body.toString())
    }

    /**
     * Fetches the KOT HTML and prints it at once in the reply callback. Retrofit delivers that
     * callback on Android's main thread, which createReceiptData needs because it writes to
     * txtHtml.
     */
    fun CallBill_KOT_PDF_API(myContext: Context, body: String) {
        val call: Call<JsonObject> = ServiceBaseAPI.url.billKOTPDF(body, content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)

                    val status: Boolean = jsonObject.getBoolean("status")
                    try {
                        if (status) {
                            if (jsonObject.getString("html") != null && !(jsonObject.getString("html").equals(
                                    ""
                                ))
                            ) {
                                kot_html_string = (jsonObject.getString("html"))
                                // A failed build, connect or send shows the retry button and
                                // stores a false KOT print status; success hides retry and stores
                                // true. Either way the push and back buttons are disabled. A true
                                // result only means the data was sent; the printer's outcome
                                // arrives later in onPtrReceive.
                                if (!runPrintReceiptSequence()) {
                                    ProgressDialogFactory.hideProgressDialog()
                                    btn_push_to_kitchen.enabled = false
                                    backMenu.enabled = false
                                    sessionManagerPrinter.setKOTPrintStatus(false)
                                    btn_retry.setVisibility(View.VISIBLE)
                                } else {
                                    ProgressDialogFactory.hideProgressDialog()
                                    btn_push_to_kitchen.enabled = false
                                    backMenu.enabled = false
                                    sessionManagerPrinter.setKOTPrintStatus(true)
                                    btn_retry.setVisibility(View.GONE)
                                }

                            } else {
                                // An empty html field means there is nothing to print, so only the
                                // popup is shown.
                                responsePopup(
                                    myContext,
                                    myContext.getString(R.string.unable_to_print)
                                )
                            }
                        } else {
                            responsePopup(
                                myContext,
                                myContext.getString(R.string.unable_to_print)
                            )
                        }
                    } catch (e: Exception) {
                        // A missing html key throws JSONException and ends here with the same
                        // popup.
                        e.printStackTrace()
                        responsePopup(
                            myContext,
                            myContext.getString(R.string.unable_to_print)
                        )
                    }


                } else {
                    responsePopup(
                        activity!!,
                        myContext.getString(R.string.unable_to_print)
                    )
                }
                // Hidden after every reply, so both the push path and the retry path end with the
                // dialog closed.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
            }
        })
    }


    /**
     * Rebuilds the cart as JSON in the shape CartItems, then Categories, then menu_items. Each
     * entry contributes one category and one menu item, both taken from index 0, with its toppings
     * and image list. The result is posted with addToCart.
     */
    fun cartValues() {

        itemsCount = 0
        itemsPrice = 0.0f
        val cart_jsonObject = JSONObject()
        val bodyCartItemsJsonArray = JSONArray()
        for (i in cartItems.indices) {
            val bodyCartItems = JSONObject()
            bodyCartItems.put("Menu_id", cartItems.get(i).menu_id)
            bodyCartItems.put("Menu_name", cartItems.get(i).menu_name)
            val categoryJsonArray = JSONArray()
            val categoryJsonObject = JSONObject()
            categoryJsonObject.put("cat_id", cartItems.get(i).categories.get(0).cat_id)
            categoryJsonObject.put("cat_name", cartItems.get(i).categories.get(0).cat_name)
            val menuitemsJsonArray = JSONArray()
            val menuitemsJsonObject = JSONObject()
            menuitemsJsonObject.put(
                "menuitem_id",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_id
            )
            menuitemsJsonObject.put(
                "menuitem_name",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_name
            )
            menuitemsJsonObject.put(
                "menuitem_type",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_type
            )
            menuitemsJsonObject.put(
                "menuitem_qty",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_qty
            )
            menuitemsJsonObject.put(
                "menuitem_desc",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_desc
            )
            menuitemsJsonObject.put(
                "menuitem_price",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_price
            )
            menuitemsJsonObject.put(
                "menuitem_discount",
                cartItems.get(i).categories.get(0).menu_items[0].menuitem_discount
            )
            menuitemsJsonObject.put(
                "kot_qty",
                cartItems.get(i).categories.get(0).menu_items[0].kot_qty
            )
            val toppingsJsonArray = JSONArray()
            // Null or empty toppings give an empty array, so the menuitem_toppings key is present
            // for every item.
            if (cartItems.get(i).categories.get(0).menu_items[0].menuitem_toppings != null && !cartItems.get(
                    i
                ).categories.get(0)
                .menu_items[0].menuitem_toppings.isEmpty()
            ) {
                for (tt in cartItems.get(i).categories.get(0).menu_items[0].menuitem_toppings) {
                    val toppingsJsonObj = JSONObject()
                    toppingsJsonObj.put("topping_name", tt.topping_name)
                    toppingsJsonObj.put("topping_price", tt.topping_price)
                    toppingsJsonObj.put("topping_qty", tt.topping_qty)
                    toppingsJsonObj.put("kot_top_qty", tt.kot_top_qty)
                    toppingsJsonArray.put(toppingsJsonObj)
                }
            }
            val images_array = ArrayList<String>()
            // Images follow the same rule: missing or empty images give an empty menuitem_images
            // array.
            if (cartItems.get(i).categories.get(0).menu_items[0].menuitem_images != null && !cartItems.get(
                    i
                ).categories.get(0)
                .menu_items[0].menuitem_images.isEmpty()
            ) {
                for (images in cartItems.get(i).categories.get(0).menu_items[0].menuitem_images) {
                    images_array.add(images)
                }
            }

            menuitemsJsonObject.put("menuitem_images", JSONArray(images_array))

            menuitemsJsonObject.put("menuitem_toppings", toppingsJsonArray)
            menuitemsJsonArray.put(menuitemsJsonObject)
            categoryJsonObject.put("menu_items", menuitemsJsonArray)
            categoryJsonArray.put(categoryJsonObject)
            bodyCartItems.put("Categories", categoryJsonArray)
            bodyCartItemsJsonArray.put(bodyCartItems)
        }
        cart_jsonObject.put("CartItems", bodyCartItemsJsonArray)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        // cart_json is nested as a JSON object inside the body, not as a string.
        body.put("cart_json", cart_jsonObject)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        addToCart(mContext!!, body.toString())
    }

    /**
     * On a true status, the total and button states are recomputed from the local cartItems
     * without reloading from the server, so getTotal may leave the screen if the total is zero. A
     * false status shows nothing.
     */
    fun addToCart(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = ServiceBaseAPI.url.addToCart(body, content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status: Boolean = jsonObject.getBoolean("status")
                    if (status) {
                        itemsCount = 0
                        itemsPrice = 0.0f
                        val message: CustomToastMessage = CustomToastMessage()
                        message.toastMessage(myContext, jsonObject.optString("message"))
                        getTotal(myContext, jsonObject.optString("message"), "1")
                        EnableDisablePushtoKitchen()
                    }
                } else {
                    responsePopup(
                        activity!!,
                        myContext.getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
            }
        })
    }


    /*----------------Printer Configurations---------------------------*/

    fun runPrintReceiptSequence(): Boolean {
        // Builds the command buffer, then connects and sends it. A false result from either step
        // stops the sequence, and each step clears the buffer when it fails with an exception.
        if (!createReceiptData()) {
            return false
        }
        return printData()
    }

    /**
     * Queues left alignment, one feed line, the KOT text and a feed cut into mPrinter's command
     * buffer. method records the step in progress, so the exception message names the step that
     * failed.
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

            // The newline and tab entities are handled before rendering, since HTML rendering
            // collapses whitespace. Newlines become <br>, tabs become a "**" marker, and the
            // marker is turned back into a tab afterwards. For example, "Qty&#9;Item&#10;2&#9;Tea"
            // ends as "Qty\tItem", a line break, then "2\tTea". Any literal "**" in the KOT also
            // becomes a tab.
            var sample_text = kot_html_string.replace(
                "&#10;",
                "<br>",
                ignoreCase = false
            )
            sample_text = sample_text.replace("&#9;", "**", ignoreCase = false)
            // txtHtml is cleared, filled with the rendered HTML and read back as plain text. This
            // touches a view, so it must run on the main thread.
            txtHtml.setText("")
            // The two-argument Html.fromHtml exists from API 24; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtHtml.setText(Html.fromHtml(sample_text, Html.FROM_HTML_MODE_LEGACY))
            } else {
                txtHtml.setText(Html.fromHtml(sample_text))
            }

            sample_text = txtHtml.getText().toString()
            sample_text = sample_text.replace("**", "\t", ignoreCase = false)

            Log.e("pushToKitch", sample_text)


            textData.append(sample_text)

            method = "addText"
            mPrinter!!.addText(textData.toString())
            mPrinter!!.addTextSize(2, 2)

            method = "addCut"
            mPrinter!!.addCut(Printer.CUT_FEED)
        } catch (e: Exception) {
            // On any error the partly built buffer is cleared, so the next attempt starts empty.
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, method, context)
            return false
        }
        return true
    }

    /**
     * Connects to the KOT printer address and sends the buffer. sendData queues the job and
     * returns, and the job's result arrives in onPtrReceive. A failed connect clears the buffer; a
     * failed send also clears it and disconnects, ignoring any second failure.
     */
    fun printData(): Boolean {
        if (mPrinter == null) {
            return false
        }
        if (!connectPrinter(false)) {
            mPrinter!!.clearCommandBuffer()
            return false
        }
        return try {
            mPrinter!!.sendData(Printer.PARAM_DEFAULT)
            true
        } catch (e: Exception) {
            mPrinter!!.clearCommandBuffer()
            ShowMsg.showException(e, "sendData", context)
            try {
                mPrinter!!.disconnect()
            } catch (ex: Exception) {
            }
            false
        }
    }

    /**
     * isPrePrint true picks the general printer address and false picks the KOT address; in this
     * class only printData calls it, with false. A failed connect shows the connection popup and
     * returns false.
     */
    fun connectPrinter(isPrePrint: Boolean): Boolean {
        if (mPrinter == null) {
            return false
        }
        var printer_ip_address: String = ""
        if (isPrePrint) {
            printer_ip_address = sessionManagerPrinter.getPrinterIpAddress()!!
        } else {
            printer_ip_address = sessionManagerPrinter.getKOTIpAddress()!!
        }
        try {
            mPrinter!!.connect(printer_ip_address, Printer.PARAM_DEFAULT)
        } catch (e: Exception) {
            responsePopup(mContext!!, mContext!!.getString(R.string.check_printer_conn))
            return false
        }
        return true
    }

    /**
     * Called by the printer library when a sent job finishes. The result, message and warnings are
     * posted through runOnUiThread so the view work runs on the main thread. Disconnect runs on a
     * new thread because disconnectPrinter may sleep and retry.
     */
    override fun onPtrReceive(
        printerObj: Printer?,
        code: Int,
        status: PrinterStatusInfo?,
        printJobId: String?
    ) {
        activity!!.runOnUiThread(Runnable {
            ShowMsg.showResult(code, makeErrorMessage(status!!), context)
            dispPrinterWarnings(status)
            Thread(Runnable { disconnectPrinter() }).start()
        })
    }

    /**
     * Returns at once for a null status; otherwise checks for paper near its end and for battery
     * level 1, adding the matching strings to a local message.
     */
    fun dispPrinterWarnings(status: PrinterStatusInfo?) {
        var warningsMsg = ""
        if (status == null) {
            return
        }
        if (status.paper == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end)
        }
        if (status.batteryLevel == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end)
        }
    }

    /**
     * Joins one string per fault in the status, with no separator, and returns an empty string
     * when none applies. For example, an offline printer with its cover open yields the offline
     * text followed by the cover-open text.
     */
    fun makeErrorMessage(status: PrinterStatusInfo): String {
        var msg = ""
        if (status.online == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline)
        }
        if (status.connection == Printer.FALSE) {
            // A lost connection also shows the retry button and disables the kitchen button, so
            // this method changes the screen as well as building text. onPtrReceive calls it on
            // the UI thread.
            btn_retry.setVisibility(View.VISIBLE)
            btn_push_to_kitchen.setEnabled(false)

            msg += getString(R.string.handlingmsg_err_no_response)
        }
        if (status.coverOpen == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open)
        }
        if (status.paper == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end)
        }
        if (status.paperFeed == Printer.TRUE || status.panelSwitch == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed)
        }
        // A mechanical or autocutter error adds two strings: the fault itself and the need to
        // recover.
        if (status.errorStatus == Printer.MECHANICAL_ERR || status.errorStatus == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter)
            msg += getString(R.string.handlingmsg_err_need_recover)
        }
        if (status.errorStatus == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover)
        }
        // An auto-recover error adds the overheat text with its head, motor or battery part, or
        // the wrong-paper text, depending on autoRecoverError.
        if (status.errorStatus == Printer.AUTORECOVER_ERR) {
            if (status.autoRecoverError == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_head)
            }
            if (status.autoRecoverError == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_motor)
            }
            if (status.autoRecoverError == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat)
                msg += getString(R.string.handlingmsg_err_battery)
            }
            if (status.autoRecoverError == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper)
            }
        }
        if (status.batteryLevel == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end)
        }
        return msg
    }

    fun disconnectPrinter() {
        // Held in a local: this runs on a thread of its own, and a retry's finalizeObject may drop
        // mPrinter meanwhile, while this thread still has the old printer to disconnect.
        val printer = mPrinter ?: return
        // Retries for as long as the printer reports ERR_PROCESSING, pausing DISCONNECT_INTERVAL
        // between tries. Any other Epos2Exception, or any other exception, is shown on the UI
        // thread and ends the loop.
        while (true) {
            try {
                printer.disconnect()
                break
            } catch (e: Exception) {
                if (e is Epos2Exception) {
                    if (e.errorStatus == Epos2Exception.ERR_PROCESSING) {
                        // printer still busy, retry after a short pause
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL.toLong())
                        } catch (ex: Exception) {
                        }
                    } else {
                        activity!!.runOnUiThread(Runnable {
                            ShowMsg.showException(
                                e,
                                "disconnect",
                                context
                            )
                        })
                        break
                    }
                } else {
                    activity!!.runOnUiThread(Runnable { ShowMsg.showException(e, "disconnect", context) })
                    break
                }
            }
        }
        // The buffer is cleared after the loop whether or not the disconnect succeeded.
        printer.clearCommandBuffer()
    }

    /*----------------Printer Configurations---------------------------*/

    /**
     * A print still pending is let go: the printer is disconnected (an unconnected or busy printer
     * refuses, which is ignored) and its listener detached, so no result reaches a gone fragment.
     */
    override fun onDestroy() {
        try {
            mPrinter?.disconnect()
        } catch (ex: Exception) {
        }
        finalizeObject()
        super.onDestroy()
    }

    /**
     * Required by ICheckBoxListener; this screen takes no action on it.
     */
    override fun onVIP(is_vip: String) {

    }


    /**
     * Chooses what onDateSet updates. The date button sets "btnChangeDate", while "DOBbutton"
     * fills the db_ fields instead.
     */
    internal var DatepickerStatus: String = ""

    /**
     * Sends the order date and time, address and instructions for the reservation. dateandtime
     * joins the server-format date with the time text stripped of spaces, so "10:30AM" follows the
     * date after one space. With isFromKitchen true the values are only stored; with false,
     * PaymentFragment also opens.
     */
    private fun callUpdateDataApi(isFromKitchen:Boolean) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(getActivity()!!)

        var orderDate=changeDateFormatforServer(btn_datePicker.text.toString())+" "+ timePicker_bt.text.toString().replace(" ","")
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("dateandtime", orderDate)
        body.put("address", edt_address.getText().toString())
        body.put("special_instructions", edt_instructions.getText().toString())

        val call = ServiceBaseAPI.url.update_order_instructions(body.toString(), content_Json)
        Log.d("GET Cart URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                responseObject: Response<JsonObject>
            ) {
                if (responseObject.isSuccessful) {
                    ProgressDialogFactory.hideProgressDialog()


                    var jsonObject: JSONObject = JSONObject(Gson().toJson(responseObject.body()))

                    Log.d("____response ::", " " + jsonObject)
                    try {
                        val status: Boolean = jsonObject.getBoolean("status")
                        // A false status shows the server's message, but the code below still
                        // runs: the fields are saved to Constant and, on the bill path, payment
                        // opens.
                        if (!status) {
                            responsePopup(
                                context!!,
                                jsonObject.optString("message")
                            )
                        }
                        // The saved values keep the displayed date format, not the server one,
                        // because setDateValue writes them straight back to the buttons when the
                        // cart reopens.
                        var dateValue = btn_datePicker.getText().toString() + " " + timePicker_bt.getText().toString().replace(" ","")
                        Constant.only_date = btn_datePicker.getText().toString()
                        Constant.only_time = timePicker_bt.getText().toString().replace(" ","")
                        Constant.special_Instructions = edt_instructions.getText().toString()
                        Constant.orderDateTime = dateValue
                        Constant.deliveryAddress = edt_address.getText().toString()
                        if (!isFromKitchen) {

                            if (sessionManager.getIsFromPickUp()) {
                                val mBundle = Bundle()
                                mBundle.putBoolean("fromTakeOut", true)
                                mBundle.putString("OrderDate", dateValue)
                                mBundle.putString(
                                    "special_instructions",
                                    edt_instructions.getText().toString()
                                )
                                mBundle.putInt("callingStatus", 2)
                                BaseActivity.fragment = PaymentFragment()
                                BaseActivity.fragment!!.arguments = mBundle
                                fragmentCalling(true)
                            } else {
                                // The address is read again at reply time, so delivery is checked
                                // once more before payment opens.
                                if (edt_address.getText().toString().equals("")) {
                                    edt_address.setError("This field can not be blank")
                                    val message: CustomToastMessage =
                                        CustomToastMessage()
                                    message.toastMessage(
                                        context!!,
                                        "Please enter delivery address"
                                    )
                                } else {
                                    val mBundle = Bundle()
                                    mBundle.putBoolean("fromTakeOut", true)
                                    mBundle.putString("OrderDate", dateValue)
                                    mBundle.putString(
                                        "special_instructions",
                                        edt_instructions.getText().toString()
                                    )
                                    mBundle.putInt("callingStatus", 2)
                                    BaseActivity.fragment = PaymentFragment()
                                    BaseActivity.fragment!!.arguments = mBundle
                                    fragmentCalling(true)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A missing status key, or any error in the steps above, ends here with
                        // the connection popup.
                        responsePopup(
                            context!!,
                            context!!.getString(R.string.ConnectionProblem)
                        )
                    }

                } else {
                    ProgressDialogFactory.hideProgressDialog()
                    responsePopup(
                        context!!,
                        context!!.getString(R.string.ConnectionProblem)
                    )
                }
            }

            // Hides the dialog and shows the main view again, and reports the failure only while
            // the activity is still alive.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                ProgressDialogFactory.hideProgressDialog()
                llMainView.visibility = View.VISIBLE


                if (activity != null && !activity!!.isFinishing()) {
                    onFailureFunction(activity!!, t.toString())
                }

            }
        })
    }

    var fragment: Fragment?= null

    /**
     * Posts acceptance with the same date-time, address and instructions that callUpdateDataApi
     * sends, without a progress dialog. Success sets Constant.IS_ORDER_ACCEPTED, which stops
     * onClick from asking again and makes the next EnableDisablePushtoKitchen disable the kitchen
     * and back buttons.
     */
    fun callOrderAcceptedApi() {
        val builder = StringBuilder()
        builder.append(changeDateFormatforServer( btn_datePicker.getText().toString())).append(" ")
        builder.append(timePicker_bt.getText().toString().replace(" ","")).toString()
        val date = builder.toString()
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("dateandtime", date)
        body.put("address", edt_address.getText().toString())
        body.put("special_instructions", edt_instructions.getText().toString())
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call: Call<JsonObject> = ServiceBaseAPI.url.acceptorders_post(
            body.toString(),
            content_Json
        )
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>, responseObject: Response<JsonObject>
            ) {
                if (responseObject.isSuccessful) {
                    try {
                        val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                        Log.d("____response ::", " " + jsonObject)

                        val status: Boolean = jsonObject.getBoolean("status")
                        if (status) {
                            val msg = jsonObject.getString("message")
                            // A success message is shown only when it is non-empty. A false status
                            // always toasts the server's message.
                            if (msg != null && msg.length != 0) {
                                val message: CustomToastMessage = CustomToastMessage()
                                message.toastMessage(
                                    activity!!,
                                    msg
                                )
                            }
                            Constant.IS_ORDER_ACCEPTED = true

                        } else {
                            val message: CustomToastMessage =
                                CustomToastMessage()
                            message.toastMessage(
                                activity!!,
                                jsonObject.getString("message")
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // A non-success HTTP reply leaves IS_ORDER_ACCEPTED false, so the next kitchen
                    // push requests acceptance again.
                    responsePopup(
                        activity!!,
                        context!!.getString(R.string.ConnectionProblem)
                    )
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(context!!, t.toString())
            }
        })

    }

    /**
     * Shows a message dialog that only its OK button can close, since it is not cancelable. Any
     * exception from show is ignored.
     */
    fun responseOnlyPopup(myContext: Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        val window = dialog.window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val txtMessage = dialog.findViewById<View>(R.id.response) as TextView
        txtMessage.text = response
        val ok = dialog.findViewById<View>(R.id.ok) as Button
        ok.setOnClickListener { dialog.dismiss() }
        try {
            dialog.show()
        } catch (e: java.lang.Exception) {
        }
    }
}
