/*
 * Shows the business's delivery orders in a list and turns each row action into navigation or a
 * backend call. onCreateView sets mContext, then init binds the views, starts
 * callDeliveryOrderApiList and wires the add button and the scroll listener. A successful load
 * refills orderList and builds a new DeliveryAdapter with this fragment as its callback. The
 * adapter then calls invoke(position, key). invoke copies the chosen order into the static
 * Constant fields and branches on the key. Navigation works by setting BaseActivity.fragment and
 * its arguments before fragmentCalling runs. The complete and reminder calls read
 * Constant.reservationID, and the cancel call reads selected_reservation_id. Completing or
 * cancelling an order reloads the list.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.DeliveryAdapter
import telvenex.com.pojo.OrdersReservationModel
import telvenex.com.pojo.PickUpOrdersResponse
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.utils.Constant

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing Function2<Int, String, Unit> lets the fragment itself be passed to DeliveryAdapter
 * as the row-action callback, receiving the row position and an action key such as "menu_list" or
 * "final_bill".
 */
class DeliveryFragment : Fragment(), Function2<Int, String, Unit> {
    /**
     * Assigned in onCreateView from the hosting activity. Every network callback and dialog uses
     * it, so reading it before onCreateView throws an uninitialized-property exception.
     */
    lateinit var mContext: Context
    /**
     * The same list instance is handed to DeliveryAdapter, so the positions the adapter reports
     * index directly into it. It is cleared and refilled in place on each successful load.
     */
    lateinit var orderList: ArrayList<OrdersReservationModel>
    lateinit var deliveryAdapter: DeliveryAdapter
    lateinit var rv_delivery_view: RecyclerView
    lateinit var rrNodata: RelativeLayout
    lateinit var txt_nodata: TextView
    lateinit var ll_Add_View: LinearLayout
    lateinit var sessionManager:SessionManager
    /**
     * Set only by the "remove_item" branch and read by callOrderCancellededApi after the user
     * confirms, so it is kept apart from the shared Constant.reservationID.
     */
    var  selected_reservation_id:String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_delivery, container, false)
        // Must be set before init, because init starts the order request whose callbacks read
        // mContext. activity!! throws if the fragment is not attached.
        mContext= activity!!
        init(view)
        return view
    }

    fun init(view: View) {
        // Starts with an empty list, so invoke on any position before the first load fails inside
        // its catch.
        orderList = ArrayList()
        rv_delivery_view = view.findViewById(R.id.rv_delivery_view)
        rrNodata = view.findViewById(R.id.rrNodata)
        txt_nodata = view.findViewById(R.id.txt_nodata)
        ll_Add_View = view.findViewById(R.id.ll_Add_View)
        // The request is asynchronous, so the listeners below are attached before any response can
        // arrive.
        callDeliveryOrderApiList()
        // The add button opens AddCustomerDetailsFragment with isFromPickUp false and puts it on
        // the back stack, so Back returns to this list.
        ll_Add_View.setOnClickListener {
            val mBundle = Bundle()
            mBundle.putBoolean("isFromPickUp",false)
            BaseActivity.fragment = AddCustomerDetailsFragment()
            BaseActivity.fragment!!.arguments = mBundle
            fragmentCalling(true)
        }

        // Hides the add button while the list scrolls toward its end and brings it back when
        // scrolling goes the other way or settles at the top.
        rv_delivery_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Shows the add button again once scrolling has settled at the top of the list.
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ll_Add_View.visibility = View.VISIBLE
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is the vertical scroll delta. Positive means moving toward later rows,
                // negative toward the top, and 0 leaves the visibility unchanged.
                if (dy > 0) {
                    ll_Add_View.visibility = View.GONE
                } else if (dy < 0) {
                    ll_Add_View.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Loads the delivery orders. The request body is a JSON string with the business id, the
     * session token, the user id under "logout_token" and the API key, sent together with
     * BaseActivity.content_Json. The progress dialog opened here is hidden in onResponse.
     */
    fun callDeliveryOrderApiList() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val mainObject = JSONObject()
        mainObject.put("business_id", Constant.BUSINESS_ID)
        mainObject.put("session_token", Constant.session_Token)
        mainObject.put("logout_token", Constant.USER_ID)
        mainObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val deliveryOrdersCall = ServiceBaseAPI.getUrl().deliveryorders(mainObject.toString(),
                BaseActivity.content_Json)
        // The request URL can be read from the Call before enqueue, because building the request
        // does not send it.
        Log.d("____URL ::", deliveryOrdersCall.request().url().toString())
        deliveryOrdersCall!!.enqueue(object : Callback<PickUpOrdersResponse?> {
            override fun onResponse(call: Call<PickUpOrdersResponse?>,
                                    responseObject: Response<PickUpOrdersResponse?>) {
                    // isSuccessful covers HTTP 2xx only. Any other code falls through to the
                    // connection-problem popup below.
                    if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val status = responseObject.body()!!.status
                    val error = responseObject.body()!!.error
                    // When status is true but reservations_info is null, the list, the views and
                    // the adapter are all left as they were.
                    if (status) {
                        if (responseObject.body()!!.reservations_info != null) {
                            orderList.clear()
                            orderList.addAll(responseObject.body()!!.reservations_info)
                            rrNodata.visibility = View.GONE
                            rv_delivery_view.visibility = View.VISIBLE
                            // A new layout manager and a new adapter are created on every
                            // successful load, so any scroll position and expanded state set by
                            // the previous adapter are reset.
                            val linearVertical = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                            rv_delivery_view.layoutManager = linearVertical
                            deliveryAdapter = DeliveryAdapter(mContext, orderList, this@DeliveryFragment)
                            rv_delivery_view.adapter = deliveryAdapter
                            // Refreshes the reservation, ongoing and take-out counters kept in
                            // MainActivity after the list changes.
                            MainActivity.reservationsCount(mContext, MainActivity.reservationCountTv,
                                    MainActivity.ongoingCountTv, MainActivity.takeOutCount_,"")
                        }
                    } else {

                        // A false status hides the list and shows the server's error text in the
                        // no-data panel. The old orderList contents stay in memory.
                        rrNodata.visibility = View.VISIBLE
                        rv_delivery_view.visibility = View.GONE
                        txt_nodata.text = error
                    }
                } else {
                        BaseActivity.responsePopup(activity!!, mContext.getString(R.string.ConnectionProblem))
                }
                // Runs after both the successful and the non-2xx paths, but not from onFailure.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PickUpOrdersResponse?>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })
    }

     /**
      * Replaces whatever is in frame_container with BaseActivity.fragment, so callers must set
      * that fragment and its arguments first. With backTrack true the transaction goes on the back
      * stack, so Back returns here.
      */
     fun fragmentCalling(backTrack: Boolean) {
        val fragmentTransaction = (mContext as FragmentActivity).supportFragmentManager.openTransaction()
        fragmentTransaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        if (backTrack == true) fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }
    /**
     * Every key first copies the tapped order into the static Constant fields, which later screens
     * read, and then branches on the key. An unknown key only updates those fields.
     */
    override fun invoke(position: Int, itemValue: String) {
        try{
            // A confirmed value of "0" marks the order as not accepted. Every other value counts
            // as accepted.
            if (orderList[position].confirmed.equals("0")){
                Constant.IS_ORDER_ACCEPTED = false
            }else{
                Constant.IS_ORDER_ACCEPTED = true
            }
            Constant.IS_FROM_PICKUP = false
            Constant.reservationID = orderList[position].reservation_id
            Constant.customerName = orderList[position].name
            Constant.customerNumber = orderList[position].phone_no
            FoodOrderFragment.resName = orderList[position].name.capitalize()

            // Null and empty instructions are both stored as "", so readers never see null from
            // this path.
            if (orderList[position].special_instructions.isNullOrEmpty()){
                Constant.special_Instructions= ""
            }else{
                Constant.special_Instructions= orderList[position].special_instructions
            }
            //check for empty date and time.
            if (orderList[position].booked_date.isNullOrEmpty()) {
                Constant.orderDateTime = ""
                Constant.only_date = ""
            } else {
                Constant.only_date = BaseActivity.changeDateFormat(orderList[position].booked_date)
                Constant.orderDateTime = orderList[position].booked_date
            }
            if (orderList[position].address.isNullOrEmpty()) {
                Constant.deliveryAddress = ""
            } else {
                Constant.deliveryAddress = orderList[position].address
            }


            // "00:00:00" is treated as no time set and stored as "". Any other value goes through
            // BaseActivity.changeTimeFormatNew.
            if (orderList[position].in_time != "00:00:00") {
                Constant.only_time = BaseActivity.changeTimeFormatNew(orderList[position].in_time)
            } else {
                Constant.only_time = ""
            }
            sessionManager = SessionManager(context!!)
            sessionManager.setIsFromPickUp(false)
            // "menu_list" opens FoodOrderFragment with fromTakeOut true, on the back stack.
            if (itemValue ==  "menu_list") {
                val mBundle = Bundle()
                mBundle.putBoolean("fromTakeOut",true)
                BaseActivity.fragment = FoodOrderFragment()
                BaseActivity.fragment!!.arguments = mBundle
                fragmentCalling(true)
            }else  if (itemValue ==  "final_bill"){
                // The billing popup passes callingStatus 1 for an order with item_count 0 and 2
                // otherwise. For example, an order with 3 items reaches PaymentFragment with
                // callingStatus 2.
                if (orderList[position].item_count == 0) {
                    conformPopupForBilling("Do you want to continue to billing?", 1, orderList[position])
                }else{
                    conformPopupForBilling("Do you want to continue to billing?",2, orderList[position])
                }
            }else  if (itemValue ==  "map_view") {
                // The map opens only when both lat and long are non-empty. If either is missing,
                // the tap does nothing.
                if (!orderList[position].lat.isNullOrEmpty()) {
                    if (!orderList[position].long.isNullOrEmpty()) {
                        val mBundle = Bundle()
                        mBundle.putString("Latitude", orderList[position].lat)
                        mBundle.putString("Longitude", orderList[position].long)
                        BaseActivity.fragment = MapViewFragment()
                        BaseActivity.fragment!!.arguments = mBundle
                        fragmentCalling(true)
                    }
                }
            }else if (itemValue ==  "remove_item") {
                // Cancelling is allowed only for an order with no items. The id is kept in
                // selected_reservation_id for the confirmation dialog's Ok button.
                if (orderList[position].item_count == 0) {
                    selected_reservation_id = orderList[position].reservation_id
                    responsePopup(mContext, "Do you want to cancel the order?")
                } else {
                    BaseActivity.responsePopup(context!!, "Cannot cancel the order, Order cart is not empty")
                }

            }else if (itemValue ==  "expanded_view") {
                // Toggles isClicked on every row whose reservation_id equals the tapped row's,
                // then asks the adapter to redraw all rows.
                for (k in 0 until orderList.size){
                    var reservationId = orderList[k].reservation_id
                    if (reservationId == orderList[position].reservation_id){
                        if( orderList[k].isClicked){
                            orderList[k].isClicked =false
                        }else{
                            orderList[k].isClicked =true
                        }
                    }
                    deliveryAdapter.notifyDataSetChanged()
                }
            }else if (itemValue == "order_done") {
                // Both these calls send Constant.reservationID, which was set above to this row's
                // reservation_id.
                callOrderCompletedApi()
            }else if (itemValue == "remainder_order") {
                callOrderRemainderApi()
            }

        }catch (e:Exception){
            // Any exception in the branch above, such as an out-of-range position, is printed and
            // the action is dropped.
            e.printStackTrace()
        }
    }

    /**
     * A non-cancelable Yes/No dialog. Yes packs callingStatus, fromTakeOut and the order's reward,
     * redeem and promo fields into arguments for PaymentFragment, navigates there, then closes the
     * dialog. The views are fetched with safe calls, so a layout without one of them just leaves
     * it out.
     */
    private fun conformPopupForBilling(message: String, callingStatus: Int, order: OrdersReservationModel) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val msg = dialog.findViewById<TextView>(R.id.msg)
        msg?.text = message
        val proceed = dialog.findViewById<Button>(R.id.proceed)
        proceed?.text = "Yes"
        proceed?.setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("callingStatus", callingStatus)
            mBundle.putString("tot_rewards_amt", order.tot_rewards_amt)
            mBundle.putString("redeem_percentage", order.redeem_percentage)
            mBundle.putDouble("max_redeem_amt", order.max_redeem_amt)
            mBundle.putString("promo_code", order.promo_code)
            mBundle.putBoolean("fromTakeOut",true)
            BaseActivity.fragment = PaymentFragment()
            BaseActivity.fragment!!.arguments = mBundle
            fragmentCalling(true)
            dialog.cancel()
        }
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        cancel?.text = "No"
        cancel?.setOnClickListener {
            dialog.cancel()
        }
        try {
            // An exception from show, for example when the window can no longer be shown, is
            // swallowed and no dialog appears.
            dialog.show()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Shows the response text in a non-cancelable dialog whose only button closes it.
     */
    fun responseOnlyPopup(myContext: Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val textView_response = dialog.findViewById<TextView>(R.id.response)
        textView_response.text = response

        val ButtonCancel = dialog.findViewById<Button>(R.id.ok)
        ButtonCancel.setOnClickListener {
            dialog.cancel()
        }
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }

    /**
     * A non-cancelable confirmation dialog for cancelling an order. The proceed button is
     * relabelled "Ok" and calls callOrderCancellededApi before closing, while cancel only closes.
     * Any failure while building the dialog is printed and nothing is shown.
     */
    fun responsePopup(myContext: Context, response: String) {
        try {
            val dialog = Dialog(myContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_exit)
            dialog.setCancelable(false)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            val button_yes = dialog.findViewById<Button>(R.id.proceed)
            button_yes.text = "Ok"
            val textView = dialog.findViewById<TextView>(R.id.message__)
            textView.text = response
            // Looks up the same proceed button as button_yes, so the click handler goes on the
            // button just relabelled "Ok".
            val button_Ok = dialog.findViewById<Button>(R.id.proceed)
            button_Ok.setOnClickListener {
                callOrderCancellededApi()
                dialog.cancel()
            }
            val button_No = dialog.findViewById<Button>(R.id.cancel)
            button_No.setOnClickListener { dialog.cancel() }
            try {
                dialog.show()
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Throws(JSONException::class)
    fun callOrderCompletedApi() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val mainObject = JSONObject()
        mainObject.put("res_id", Constant.reservationID)
        mainObject.put("session_token", Constant.session_Token)
        mainObject.put("logout_token", Constant.USER_ID)
        mainObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.getUrl().order_close(mainObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call!!.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, responseObject: Response<JsonObject?>) {
                if (responseObject.isSuccessful) {
                    try {
                        // Gson's JsonObject is serialised and parsed again as org.json, so
                        // getBoolean and getString can be used. If status or message is missing
                        // they throw, the catch below prints it and the progress dialog is still
                        // hidden.
                        val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                        Log.d("____response ::", " $jsonObject")
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            if (!jsonObject.getString("message").isNullOrEmpty()) {
                                val message = jsonObject.getString("message")
                                responseOnlyPopup(mContext,message)
                            }
                            callDeliveryOrderApiList()
                        } else {
                            CustomToastMessage().toastMessage(activity!!, jsonObject.getString("message"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, mContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            // Network failures go to BaseActivity.onFailureFunction with the throwable's text.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })
    }

    /**
     * Cancels the order held in selected_reservation_id through can_upcomorder, reading the
     * response the same way as the completion call.
     */
    fun callOrderCancellededApi() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val mainObject = JSONObject()
        mainObject.put("res_id", selected_reservation_id)
        mainObject.put("session_token", Constant.session_Token)
        mainObject.put("logout_token", Constant.USER_ID)
        mainObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call : Call<JsonObject> = ServiceBaseAPI.getUrl().can_upcomorder(mainObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, responseObject: Response<JsonObject?>) {
                if (responseObject.isSuccessful) {
                    try {
                        var msg =""
                        val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                        Log.d("____response ::", " $jsonObject")
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            // The list reload and the counter refresh happen only when the status
                            // is true and the message is non-empty. A true status with an empty
                            // message changes nothing on screen.
                            if (!jsonObject.getString("message").isNullOrEmpty()) {
                                msg = jsonObject.getString("message")
                                callDeliveryOrderApiList()
                                MainActivity.reservationsCount(mContext, MainActivity.reservationCountTv,
                                        MainActivity.ongoingCountTv, MainActivity.takeOutCount_,"")
                            }
                        } else {
                            // optString returns "" instead of throwing when message is absent, so
                            // a false status always reaches the toast.
                            msg = jsonObject.optString("message")
                            CustomToastMessage().toastMessage(activity!!, msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, mContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext,t.toString())
            }
        })
    }
    @Throws(JSONException::class)
    fun callOrderRemainderApi() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val mainObject = JSONObject()
        mainObject.put("res_id", Constant.reservationID)
        mainObject.put("session_token", Constant.session_Token)
        mainObject.put("logout_token", Constant.USER_ID)
        mainObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.getUrl().order_ready(mainObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call!!.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, responseObject: Response<JsonObject?>) {
                if (responseObject.isSuccessful) {
                    try {
                        var msg =""
                        val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                        Log.d("____response ::", " $jsonObject")
                        val status = jsonObject.getBoolean("status")
                        if (status) {
                            if (!jsonObject.getString("message").isNullOrEmpty()) {
                                msg = jsonObject.getString("message")
                                // Uses context!! rather than mContext, so it throws, and is caught
                                // below, if the fragment has been detached by the time the
                                // response arrives.
                                responseOnlyPopup(context!!,msg)

                            }
                        } else {
                            msg = jsonObject.optString("message")
                            CustomToastMessage().toastMessage(activity!!, msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, mContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext,t.toString())
            }
        })
    }

}
