/*
 * Shows the pickup and takeaway orders for the current business and routes each row action to
 * navigation, dialogs or server calls. init wires the views and immediately starts an asynchronous
 * Retrofit fetch. A successful reply refills pickUp_OrderList and builds a new adapter, handing it
 * this fragment as its (Int, String) -> Unit callback. invoke first copies the chosen order into
 * global Constant fields, and the close and ready requests later read Constant.reservationID, so
 * that copy must come before them. Navigation goes through BaseActivity.fragment and
 * fragmentCalling, and cancellation keeps selected_reservation_id for the confirmation dialog to
 * send.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.PickUpandTackaway
import telvenex.com.pojo.OrdersReservationModel
import telvenex.com.pojo.PickUpOrdersResponse
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.utils.Constant

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing (Int, String) -> Unit lets the instance itself be passed where a function of that
 * type is expected, as the adapter constructor in callPickUpOrderApiList does.
 */
class PickUpandTackawayFragment : Fragment(),View.OnClickListener,(Int,String)-> Unit {

    lateinit var sessionManager: SessionManager
    var rootView: View? = null
    lateinit var mContext: Context
    lateinit var rrNodata: RelativeLayout
    lateinit var ll_Add_View: LinearLayout
    lateinit var txt_nodata: TextView
    /**
     * Set only in the remove_item branch of invoke and read by callOrderCancellededApi, so the
     * cancel request sends the id of the last row whose removal was offered.
     */
    var selected_reservation_id: String? = ""
    lateinit var rv_pickUp_order_list: RecyclerView
    /**
     * The same list instance is given to the adapter and is cleared and refilled on each load;
     * invoke indexes it by the position it receives, so positions must match this list's current
     * contents.
     */
    lateinit var pickUp_OrderList: ArrayList<OrdersReservationModel>
    var firstVisibleInListview: Int = 0
    lateinit var pickUpandTackawayAdapter: PickUpandTackaway

    /**
     * Must run after the layout is inflated. The list is created before the fetch starts so the
     * response callback always has a list to clear and fill.
     */
    fun init(view: View) {
        pickUp_OrderList = ArrayList()
        rrNodata = view.findViewById(R.id.rrNodata)
        txt_nodata = view.findViewById(R.id.txt_nodata)
        rv_pickUp_order_list = view.findViewById(R.id.rv_pickUp_order_list)
        ll_Add_View = view.findViewById(R.id.ll_Add_View)
        callPickUpOrderApiList()

        // Opens AddCustomerDetailsFragment with isFromPickUp set to true, on the back stack, so
        // Back returns to this list.
        ll_Add_View.setOnClickListener {
            var mBundle = Bundle()
            mBundle.putBoolean("isFromPickUp",true)

            BaseActivity.fragment = AddCustomerDetailsFragment()
            BaseActivity.fragment!!.arguments = mBundle
            fragmentCalling(true)
        }



        // Keeps the add button out of the way while the user reads down the list and brings it
        // back on the way up or at the top.
        rv_pickUp_order_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(-1) is false only when the list is already at its top, so
                // the button comes back whenever the list comes to rest there.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (newState === RecyclerView.SCROLL_STATE_IDLE) {
                        ll_Add_View.visibility = View.VISIBLE
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is the vertical change since the last callback. For example, dy = 12 hides
                // the button, dy = -5 shows it, and dy = 0 leaves it as it is.
                if (dy > 0) {
                    // Scrolling down
                    ll_Add_View.visibility = View.GONE
                } else if (dy < 0) {
                    // Scrolling up
                    ll_Add_View.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * activity!! throws if the fragment is not attached. Because init is called here, the order
     * list is fetched again each time the view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater!!.inflate(R.layout.fragment_pick_upand_tackaway, container, false)
        mContext = activity!!
        init(rootView!!)
        return rootView
    }

    override fun onClick(v: View?) {
        when(v!!.id){

        }
    }

    /**
     * Handles a row action. The position selects the order in pickUp_OrderList and itemValue
     * selects the action. The order's data is copied into Constant, FoodOrderFragment and the
     * session before the branch on itemValue, so even a value that matches no branch leaves these
     * globals updated.
     */
    override fun invoke(position: Int, itemValue: String) {
        // Any exception, such as a stale position, is printed and the rest of the steps are
        // skipped, which can leave the globals only partly updated.
        try {
            // Only the exact string "0" counts as not accepted. "1", any other value and null all
            // set IS_ORDER_ACCEPTED to true.
            if (pickUp_OrderList[position].confirmed == "0") {
                Constant.IS_ORDER_ACCEPTED = false
            } else {
                Constant.IS_ORDER_ACCEPTED = true
            }
            Constant.IS_FROM_PICKUP = true
            Constant.reservationID = pickUp_OrderList[position].reservation_id
            Constant.customerName = pickUp_OrderList[position].name
            Constant.customerNumber = pickUp_OrderList[position].phone_no
            FoodOrderFragment.resName = pickUp_OrderList[position].name.capitalize()

            // A null or empty special_instructions becomes "", so later readers of the global
            // never see null.
            if(pickUp_OrderList[position].special_instructions.isNullOrEmpty() == true){
                Constant.special_Instructions = ""
            }else{
                Constant.special_Instructions = pickUp_OrderList[position].special_instructions
            }

            // With no booked_date, both date globals are cleared. Otherwise only_date gets the
            // value from BaseActivity.changeDateFormat and orderDateTime keeps the raw server
            // string.
            if (pickUp_OrderList[position].booked_date.isNullOrEmpty() == true) {
                Constant.only_date = ""
                Constant.orderDateTime = ""
            } else {
                Constant.only_date =
                    BaseActivity.changeDateFormat(pickUp_OrderList[position].booked_date)
                Constant.orderDateTime = pickUp_OrderList[position].booked_date

            }
            // "00:00:00" is treated the same as a missing time. For example, in_time "00:00:00"
            // gives only_time "", while any other non-empty value is passed through
            // BaseActivity.changeTimeFormatNew.
            if (pickUp_OrderList[position].in_time.isNullOrEmpty() == false) {
                if (pickUp_OrderList[position].in_time != "00:00:00") {
                    Constant.only_time =
                        BaseActivity.changeTimeFormatNew(pickUp_OrderList[position].in_time)
                } else {
                    Constant.only_time = ""
                }
            } else {
                Constant.only_time = ""
            }
            // Cleared because this screen's orders are picked up rather than delivered.
            Constant.deliveryAddress = ""
            // sessionManager is lateinit and first assigned here, so nothing may read it before
            // the first row action.
            sessionManager = SessionManager(context!!)
            sessionManager.setIsFromPickUp(true)
            // Recognised values are menu_list, final_bill, remove_item, expanded_view, order_done
            // and remainder_order. Comparison is exact and case-sensitive.
            if (itemValue.equals("menu_list")) {
                val mBundle = Bundle()
                mBundle.putBoolean("fromTakeOut", true)

                BaseActivity.fragment = FoodOrderFragment()
                BaseActivity.fragment!!.arguments = mBundle
                fragmentCalling(true)
            }

            else if (itemValue.equals("final_bill")) {
                // Both cases show the same question. Only the callingStatus passed on to
                // PaymentFragment differs: 1 for an empty cart (item_count 0) and 2 otherwise.
                if (pickUp_OrderList[position].item_count == 0) {
                    conformPopupForBilling("Do you want to continue to billing?", 1, pickUp_OrderList[position])
                }
                else {
                    conformPopupForBilling("Do you want to continue to billing?", 2, pickUp_OrderList[position])
                }
            }


            else if (itemValue.equals("remove_item")) {

                // Cancellation is offered only for an empty cart. The id is stored before the
                // dialog opens because the dialog's Ok handler reads it from the field.
                if (pickUp_OrderList[position].item_count == 0) {
                    selected_reservation_id = pickUp_OrderList.get(position).reservation_id
                    responsePopup(mContext, "Do you want to cancel the order?")
                } else {
                    BaseActivity.responsePopup(context!!, "Cannot cancel the order, Order cart is not empty")
                }


            }

            else if (itemValue == "expanded_view") {

                // Toggles isClicked on every row that shares the tapped row's reservation_id, so
                // duplicate entries expand or collapse together. Other rows keep their state.
                for (i in 0..pickUp_OrderList.size - 1) {
                    val reservation_id = pickUp_OrderList[i].reservation_id
                    if (reservation_id == pickUp_OrderList[position].reservation_id) {

                        if (pickUp_OrderList[i].isClicked) {
                            pickUp_OrderList[i].isClicked = false
                        } else {
                            pickUp_OrderList[i].isClicked = true
                        }


                    }
                    pickUpandTackawayAdapter.notifyDataSetChanged()

                }

            }

            else if (itemValue.equals("order_done")) {
                // The request sends Constant.reservationID, which was set above from this row.
                callOrderCompletedApi()
            }

            else if (itemValue.equals("remainder_order")) {
                // Also sends Constant.reservationID from this row. On success it only shows the
                // server message and does not reload the list.
                callOrderRemainderApi()
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the business, session and user identifiers with the API key. Retrofit delivers the
     * callbacks on the main thread, so the views can be changed directly inside them.
     */
    fun callPickUpOrderApiList() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val `object` = JSONObject()
        `object`.put("business_id", Constant.BUSINESS_ID)
        `object`.put("session_token", Constant.session_Token)
        `object`.put("logout_token", Constant.USER_ID)
        `object`.put("X-API-KEY", ServiceBaseAPI.getX_API_KEY())

        // The JSON body is sent as a string along with BaseActivity.content_Json.
        val myCall = ServiceBaseAPI.getUrl().pickuporders(`object`.toString(),BaseActivity.content_Json)
        Log.d("____URL ::", myCall.request().url().toString())

        myCall.enqueue(object : Callback<PickUpOrdersResponse> {
            override fun onResponse(call: Call<PickUpOrdersResponse>, response: Response<PickUpOrdersResponse>) {
                // A non-2xx reply shows the connection-problem popup and leaves the list
                // unchanged.
                if (response.isSuccessful) {

                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                    val status = response.body()!!.status
                    val error = response.body()!!.error
                    // If status is true but reservations_info is null, the previous list and
                    // visibility are kept.
                    if (status) {

                        if (response.body()!!.reservations_info != null) {
                            pickUp_OrderList.clear()
                            pickUp_OrderList.addAll(response.body()!!.reservations_info!!)
                            rrNodata.visibility = View.GONE
                            rv_pickUp_order_list.visibility = View.VISIBLE
                            // A new layout manager and adapter are created on every successful
                            // load, and this fragment is passed as the row callback.
                            val linearVertical = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                            rv_pickUp_order_list.layoutManager = linearVertical
                            pickUpandTackawayAdapter = PickUpandTackaway(mContext, pickUp_OrderList,this@PickUpandTackawayFragment)
                            rv_pickUp_order_list.adapter = pickUpandTackawayAdapter

                            // Refreshes the reservation counters in MainActivity after the list is
                            // loaded.
                            MainActivity.reservationsCount(
                                mContext,
                                MainActivity.reservationCountTv,
                                MainActivity.ongoingCountTv,
                                MainActivity.takeOutCount_,""

                            )



                        }
                    } else {

                        // When status is false, the server's error text is shown in the no-data
                        // panel in place of the list.
                        rrNodata.visibility = View.VISIBLE
                        rv_pickUp_order_list.visibility = View.GONE
                        txt_nodata.text = error
                    }
                } else {
                    BaseActivity.responsePopup(mContext, mContext.getString(R.string.ConnectionProblem))
                }
                // Runs after every non-failure reply, whether successful or not. The onFailure
                // path hands off to BaseActivity.onFailureFunction.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PickUpOrdersResponse>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })

    }

    /**
     * This replaces frame_container with whatever BaseActivity.fragment holds. When backtrack
     * is true, the transaction goes on the back stack so Back returns to this list.
     */
    fun fragmentCalling(backtrack: Boolean) {
        // The cast requires the host to be a FragmentActivity, and BaseActivity.fragment must be
        // assigned before the call or the !! below throws.
        val fragmentManager = (mContext as androidx.fragment.app.FragmentActivity).supportFragmentManager
        val fragmentTransaction = fragmentManager.openTransaction()
        fragmentTransaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        if (backtrack) {
            fragmentTransaction.addToBackStack(null)
        }
        fragmentTransaction.commit()
    }

    /**
     * Asks for confirmation before moving to PaymentFragment. The dialog cannot be dismissed from
     * outside, so the user must tap Yes or No.
     */
    private fun conformPopupForBilling(message: String, callingStatus: Int,order: OrdersReservationModel) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val response = dialog.findViewById<View>(R.id.msg) as TextView?
        response?.text = message
        val proceed = dialog.findViewById<View>(R.id.proceed) as Button?
        proceed?.text = "Yes"

        // Yes passes the billing mode and the order's reward, redeem and promo values to
        // PaymentFragment, with fromTakeOut true, then closes the dialog after the transaction is
        // committed.
        dialog.findViewById<View>(R.id.proceed)?.setOnClickListener {

            val mBundle = Bundle()
            mBundle.putInt("callingStatus", callingStatus)
            mBundle.putString("tot_rewards_amt",order.tot_rewards_amt)
            mBundle.putString("redeem_percentage",order.redeem_percentage)
            mBundle.putDouble("max_redeem_amt",order.max_redeem_amt)
            mBundle.putString("promo_code",order.promo_code)
            mBundle.putBoolean("fromTakeOut",true)

                BaseActivity.fragment = PaymentFragment()
            BaseActivity.fragment!!.arguments = mBundle
                fragmentCalling(true)
            dialog.cancel()
        }
        val cancel = dialog.findViewById<View>(R.id.cancel) as Button?
        cancel?.text = "No"
        dialog.findViewById<View>(R.id.cancel)?.setOnClickListener { dialog.cancel() }

        // Any exception from show() is swallowed, so in that case no dialog appears and nothing
        // else happens.
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }
    /**
     * Shows a message with a single button that only closes the dialog. The non-null casts require
     * popup_response to contain both the response and ok views.
     */
    fun responseOnlyPopup(myContext:Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val resp = dialog.findViewById<View>(R.id.response) as TextView
        resp.text = response
        val cancel = dialog.findViewById<View>(R.id.ok) as Button
        cancel.setOnClickListener(View.OnClickListener { dialog.cancel() })




        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }


    /**
     * Confirmation dialog for cancelling an order. Ok sends the cancel request for
     * selected_reservation_id and then closes the dialog.
     */
    fun responsePopup( myContext:Context, response: String) {
        val dialog: Dialog
        try {
             dialog = Dialog(myContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_exit)
            dialog.setCancelable(false)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            dialog.findViewById<Button>(R.id.proceed).text = "Ok"


            dialog.findViewById<TextView>(R.id.message__).text = response
            dialog.findViewById<Button>(R.id.proceed).setOnClickListener(View.OnClickListener {
                callOrderCancellededApi()
                dialog.cancel()
            })

            dialog.findViewById<Button>(R.id.cancel).setOnClickListener(View.OnClickListener {
                dialog.cancel()

            })

        }catch (e:Exception){
            // If building the dialog fails, it is never shown. Returning here also guarantees that
            // dialog is assigned before show() is reached.
            e.printStackTrace()
            return
        }

        try {
            dialog.show()
        } catch (e: Exception) {
        }


    }

    /**
     * Cancels the order stored in selected_reservation_id, not Constant.reservationID.
     */
    fun callOrderCancellededApi() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val `object` = JSONObject()
        `object`.put("res_id", selected_reservation_id)
        `object`.put("session_token", Constant.session_Token)
        `object`.put("logout_token", Constant.USER_ID)
        `object`.put("X-API-KEY", ServiceBaseAPI.getX_API_KEY())

        val myCall = ServiceBaseAPI.getUrl().can_upcomorder(`object`.toString(),BaseActivity.content_Json)
        Log.d("____URL ::", myCall.request().url().toString())

        myCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    var msg = ""
                    try {
                        // The Gson body is converted to org.json. A missing or non-boolean status
                        // makes getBoolean throw into the catch, and the progress dialog is still
                        // hidden afterwards.
                        val obj = JSONObject(Gson().toJson(response.body()))
                        Log.d("____response ::", " $obj")
                        val status = obj.getBoolean("status")
                        if (status) {

                            // The list and counters are reloaded only when the server also returns
                            // a non-empty message. getString throws if the key is absent.
                            if (!obj.getString("message").isNullOrEmpty()) {
                                callPickUpOrderApiList()
                                MainActivity.reservationsCount(
                                    mContext,
                                    MainActivity.reservationCountTv,
                                    MainActivity.ongoingCountTv,
                                    MainActivity.takeOutCount_,""

                                )
                            }

                        } else {
                            // optString gives "" when message is missing, so the toast may be
                            // blank.
                            CustomToastMessage().toastMessage(activity!!, obj.optString("message"))
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    BaseActivity.responsePopup(mContext, mContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })
    }


    /**
     * Marks the order in Constant.reservationID as closed. JSONObject.put can throw JSONException,
     * which is declared for Java callers.
     */
    @Throws(JSONException::class)
    fun callOrderCompletedApi() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val `object` = JSONObject()
        `object`.put("res_id", Constant.reservationID)
        `object`.put("session_token", Constant.session_Token)
        `object`.put("logout_token", Constant.USER_ID)
        `object`.put("X-API-KEY", ServiceBaseAPI.getX_API_KEY())

        val myCall = ServiceBaseAPI.getUrl().order_close(`object`.toString(),BaseActivity.content_Json)
        Log.d("____URL ::", myCall.request().url().toString())

        myCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    var msg = ""
                    try {
                        val obj = JSONObject(Gson().toJson(response.body()))
                        Log.d("____response ::", " $obj")
                        val status = obj.getBoolean("status")
                        if (status) {

                            // On success with a message, the message is shown, the list is
                            // reloaded and the counters are refreshed, in that order.
                            if (!obj.getString("message").isNullOrEmpty() ) {
                                var msg = obj.getString("message")
                                responseOnlyPopup(context!!,msg)
                            callPickUpOrderApiList()
                                MainActivity.reservationsCount(
                                    mContext,
                                    MainActivity.reservationCountTv,
                                    MainActivity.ongoingCountTv,
                                    MainActivity.takeOutCount_,""

                                )
                            }
                        } else {
                            CustomToastMessage().toastMessage(activity!!, obj.optString("message"))
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    BaseActivity.responsePopup(mContext, mContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })
    }

    /**
     * Sends the same request fields as the close call, but to order_ready.
     */
    @Throws(JSONException::class)
    fun callOrderRemainderApi() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val `object` = JSONObject()
        `object`.put("res_id", Constant.reservationID)
        `object`.put("session_token", Constant.session_Token)
        `object`.put("logout_token", Constant.USER_ID)
        `object`.put("X-API-KEY", ServiceBaseAPI.getX_API_KEY())

        val myCall = ServiceBaseAPI.getUrl().order_ready(`object`.toString(),BaseActivity.content_Json)
        Log.d("____URL ::", myCall.request().url().toString())

        myCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    var msg = ""
                    try {
                        val obj = JSONObject(Gson().toJson(response.body()))
                        Log.d("____response ::", " $obj")
                        val status = obj.getBoolean("status")
                        if (status) {

                            // On success only the message is shown. The list and counters are not
                            // refreshed.
                            if (!obj.getString("message").isNullOrEmpty() ) {
                                var msg = obj.getString("message")
                                responseOnlyPopup(context!!,msg)
                            }
                        } else {
                            CustomToastMessage().toastMessage(activity!!, obj.optString("message"))
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    BaseActivity.responsePopup(mContext, mContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext, t.toString())
            }
        })

    }

}
