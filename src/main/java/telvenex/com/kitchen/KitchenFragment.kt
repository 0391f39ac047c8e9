/*
 * Shows kitchen order tickets as a five-column grid, and lets staff open a floating popup for a
 * ticket to watch its elapsed time, see its items and move it through the accept, ready and close
 * steps. getKitchenOrdersList posts the stored session values to the server. It then rebuilds the
 * grid adapter from the returned list, or shows a no-data panel when the list is empty, the status
 * flag is false or the call fails. KitchenOrderPopup takes a ticket and screen offsets; its
 * buttons dismiss the popup and call acceptKitchenOrder, readyKitchenOrder or closeKitchenOrder,
 * and each of these reloads the list once the server reports success. The Timer T runs the clock
 * task of every popup and is cancelled, with the adapter's own timer, when the fragment is
 * destroyed.
 */
package telvenex.com.kitchen

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.BaseActivity.Companion.content_Json
import telvenex.com.BaseActivity.Companion.getCurrentDateTime
import telvenex.com.BaseActivity.Companion.onFailureFunction
import telvenex.com.BaseActivity.Companion.responsePopup
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.KitchenOrderItemsAdapter
import telvenex.com.adapters.KitchenOrdersAdapter
import telvenex.com.pojo.KitchenOrdersDetailModel
import telvenex.com.pojo.KitchenOrdersMainModel
import telvenex.com.pojo.MenuListData
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.kitchen_list.view.*
import kotlinx.android.synthetic.main.popup_permission.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * rootView, rrNodata and txt_nodata are set only in onCreateView, and the network callbacks below
 * dereference them with !!, so the view must be created before any reply arrives.
 */
class KitchenFragment : Fragment() {

    var rootView: View?=null

    /**
     * One Timer serves every popup, and each call to KitchenOrderPopup adds another fixed-rate
     * task to it. Once onDestroy has cancelled it, java.util.Timer rejects any further schedule
     * call with IllegalStateException.
     */
    internal var T: Timer = Timer()

    var rrNodata: RelativeLayout?=null
    var txt_nodata: TextView?=null

    /**
     * A new instance replaces this on every successful non-empty load, and onDestroy cancels the
     * timer of whichever adapter is current at that moment.
     */
    var adapter : KitchenOrdersAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.kitchen_list, container, false)
        // The header and footer are views held by MainActivity, so this fragment sets the title
        // and shows the footer each time its view is created.
        MainActivity.headerTitle_.setText(activity!!.resources.getString(R.string.OrdersDeliveriesString))
        MainActivity.footer_.visibility = View.VISIBLE

        rrNodata = rootView!!.findViewById<View>(R.id.rrNodata) as RelativeLayout
        txt_nodata = rootView!!.findViewById<View>(R.id.txt_nodata) as TextView

        val swipeRefresh = rootView!!.findViewById<View>(R.id.swipeContainerKitchen) as SwipeRefreshLayout
        // The swipe spinner is cleared at once, and the please-wait dialog that
        // getKitchenOrdersList opens shows progress instead.
        swipeRefresh.setOnRefreshListener {
            getKitchenOrdersList(activity!!)
            swipeRefresh.isRefreshing = false
        }

        // The first load starts as soon as the view exists, so the grid fills without a manual
        // refresh.
        getKitchenOrdersList(activity!!)

        return rootView
    }

    // The popups' and the tiles' clocks stop with the board.
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling T drops every popup clock task still scheduled, and the adapter's timer is
        // cancelled only if an adapter has been built.
        T.cancel()
        adapter?.T?.cancel()
    }

    /**
     * Requests the current ticket list for the business and redraws either the grid or the no-data
     * panel. The progress dialog opens before the call is queued and is hidden in onResponse.
     * Retrofit's enqueue delivers callbacks on the Android main thread, so the views are changed
     * directly.
     */
    fun getKitchenOrdersList(myContext: Context) {
        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().kitchenOrders(body.toString(), content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<KitchenOrdersMainModel> {

            override fun onResponse(call: Call<KitchenOrdersMainModel>, responseObject: Response<KitchenOrdersMainModel>) {
                if (responseObject.isSuccessful) {
                    // The typed body is serialized back to JSON with Gson so that the generic
                    // status flag can be read with org.json. getBoolean throws if status is
                    // missing or is not a boolean.
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)
                    Log.d("____response ::", " $jsonObject")
                    if(jsonObject.getBoolean("status")){
                        // A list counts as found only when data is non-null and has at least one
                        // entry.
                        if(responseObject.body()!!.data!=null && !responseObject.body()!!.data.isEmpty()){
                            if (activity != null) {
                                rootView!!.recyclerViewKitchenList!!.visibility = View.VISIBLE
                                rrNodata!!.visibility = View.GONE
                                txt_nodata!!.visibility = View.GONE

                                // A fresh adapter on every load means the grid shows the server's
                                // latest list as a whole. The fragment is passed to it along with
                                // the activity and the list.
                                adapter = KitchenOrdersAdapter(activity!!, responseObject.body()!!.data, this@KitchenFragment)
                                // Five tiles per row, so 12 tickets fill three rows and the last
                                // row holds two.
                                rootView!!.recyclerViewKitchenList.layoutManager = GridLayoutManager(activity, 5)
                                rootView!!.recyclerViewKitchenList.adapter = adapter
                                rootView!!.recyclerViewKitchenList.setHasFixedSize(true)
                                adapter!!.notifyDataSetChanged()
                            }

                            // This path hides the dialog and returns early, so it skips the shared
                            // hide at the end of onResponse and the dialog is hidden just once.
                            ProgressDialogFactory.hideProgressDialog()
                            return
                        }else{
                            // An empty list hides the grid, so tiles from an earlier load are not
                            // left showing under the no-data message.
                            rootView!!.recyclerViewKitchenList!!.visibility =View.GONE
                            rrNodata!!.visibility = View.VISIBLE
                            txt_nodata!!.visibility = View.VISIBLE
                            txt_nodata!!.text = "No Kitchen Orders found."
                        }
                    }else{
                        rootView!!.recyclerViewKitchenList!!.visibility = View.GONE
                        rrNodata!!.visibility = View.VISIBLE
                        txt_nodata!!.visibility = View.VISIBLE
                        txt_nodata!!.text = "No Kitchen Orders found."
                    }
                }else{
                    // A non-2xx HTTP reply shows the connection-problem text rather than the
                    // no-orders text.
                    rootView!!.recyclerViewKitchenList!!.visibility = View.GONE
                    rrNodata!!.visibility = View.VISIBLE
                    txt_nodata!!.visibility = View.VISIBLE
                    txt_nodata!!.text = myContext.getString(R.string.ConnectionProblem)
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            // On a transport failure the panel shows the connection message, and onFailureFunction
            // receives the error text.
            override fun onFailure(call: Call<KitchenOrdersMainModel>, t: Throwable) {
                rootView!!.recyclerViewKitchenList!!.visibility = View.GONE
                rrNodata!!.visibility = View.VISIBLE
                txt_nodata!!.visibility = View.VISIBLE
                txt_nodata!!.text = myContext.getString(R.string.ConnectionProblem)
                onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Opens a floating ticket popup at offsets x and y from the top-left corner of the screen,
     * sized to half the display height. It shows where the order is going, a running elapsed-time
     * clock, the collapsible item list and three action buttons whose enabled state follows
     * kot_status.
     */
    fun KitchenOrderPopup(kitchenOrdersDetailModel: KitchenOrdersDetailModel, context: Context, x: Int, y: Int) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_kitchen_order)
        dialog.setCancelable(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        // The height comes from the hosting activity's display, so a 1920-pixel-tall screen gives
        // a 960-pixel popup.
        layoutParams.height = (height * .50f).toInt()
        // Top-left gravity makes x and y offsets from that corner instead of from the centre.
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT
        layoutParams.x = x
        layoutParams.y = y

        // An exact Pick Up match, or delivery in any letter case, shows table_no alone. Any other
        // value is treated as a table and shown as floor, section and TB with the table number,
        // for example F1, Hall, TB:7, and the order type and kot id go on the second label.
        if (kitchenOrdersDetailModel.table_no != "Pick Up") {
            if (kitchenOrdersDetailModel.table_no.toLowerCase() != "delivery") {
                dialog.findViewById<TextView>(R.id.txt_guest_name).text = "${kitchenOrdersDetailModel.floor}, "+
                        "${kitchenOrdersDetailModel.section}, "+
                        "TB:${kitchenOrdersDetailModel.table_no}"
                dialog.findViewById<TextView>(R.id.txt_table_number).text ="${kitchenOrdersDetailModel.ordertype} : ${kitchenOrdersDetailModel.kotid}"
            }else{
                dialog.findViewById<TextView>(R.id.txt_guest_name).text =kitchenOrdersDetailModel.table_no
            }
        }else{
            dialog.findViewById<TextView>(R.id.txt_guest_name).text =kitchenOrdersDetailModel.table_no
        }

        // The task is added to the fragment-wide Timer T. It first runs after 1 s and then every 1
        // s on the timer's own thread, so the label update must be posted to the view. It ends
        // once the popup is dismissed.
        T.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        if (!dialog.isShowing) { cancel(); return }
                        // Each run parses both times as yyyy-MM-dd HH:mm:ss with its own new
                        // SimpleDateFormat, so no formatter instance is shared between runs.
                        val starttime = kitchenOrdersDetailModel.starttime
                        val currenttime = getCurrentDateTime()
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val d1 : Date = format.parse(starttime)
                        val d2 : Date = format.parse(currenttime)

                        //in milliseconds
                        val diff = d2.time - d1.time

                        dialog.findViewById<TextView>(R.id.txt_order_timer).post {
                            dialog.findViewById<TextView>(R.id.txt_order_timer).text = getDateFromMillis(diff)
                        }
                    }
                }, 1000, 1000 //initial delay and period (in milliseconds)
        )

        // The tap toggles the list between VISIBLE and GONE, and any state other than VISIBLE,
        // such as INVISIBLE, counts as hidden and becomes VISIBLE.
        dialog.findViewById<LinearLayout>(R.id.ll_Order_Items).setOnClickListener {
            if (dialog.findViewById<RecyclerView>(R.id.recyclerOrderItems).visibility == View.VISIBLE) {
                dialog.findViewById<RecyclerView>(R.id.recyclerOrderItems).visibility = View.GONE
            } else {
                dialog.findViewById<RecyclerView>(R.id.recyclerOrderItems).visibility = View.VISIBLE
            }
        }
        // The item list is filled once when the popup opens, and the clock task does not refresh
        // it.
        displayOrderItems(dialog.findViewById(R.id.recyclerOrderItems), kitchenOrdersDetailModel.items!!.cartItems as MutableList<MenuListData>)

        //only accepting is possible for a new order
        if (kitchenOrdersDetailModel.kot_status == "NEW") {
            // Every branch sets both isEnabled and the icon for all three buttons, so a new status
            // needs both settings for each button.
            dialog.findViewById<ImageView>(R.id.accept_order).isEnabled = true
            dialog.findViewById<ImageView>(R.id.ready_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.cancel_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.accept_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_accept_preparation_icon))
            dialog.findViewById<ImageView>(R.id.ready_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivery))
            dialog.findViewById<ImageView>(R.id.cancel_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivered_to_server))
        }//only marking as ready is possible for an accepted order
        else if (kitchenOrdersDetailModel.kot_status == "ACCEPTED") {
            dialog.findViewById<ImageView>(R.id.accept_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.ready_order).isEnabled = true
            dialog.findViewById<ImageView>(R.id.cancel_order).isEnabled = false

            dialog.findViewById<ImageView>(R.id.accept_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_accept_preparation_disable_icon))
            dialog.findViewById<ImageView>(R.id.ready_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivery_active))
            dialog.findViewById<ImageView>(R.id.cancel_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivered_to_server))
        }//only closing is possible for a ready order
        else if (kitchenOrdersDetailModel.kot_status == "READY") {
            dialog.findViewById<ImageView>(R.id.accept_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.ready_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.cancel_order).isEnabled = true

            dialog.findViewById<ImageView>(R.id.accept_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_accept_preparation_disable_icon))
            dialog.findViewById<ImageView>(R.id.ready_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivery))
            dialog.findViewById<ImageView>(R.id.cancel_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivered_to_server_active))
        } else {//all actions disabled for any other status
            dialog.findViewById<ImageView>(R.id.accept_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.ready_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.cancel_order).isEnabled = false
            dialog.findViewById<ImageView>(R.id.accept_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_accept_preparation_disable_icon))
            dialog.findViewById<ImageView>(R.id.ready_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivery))
            dialog.findViewById<ImageView>(R.id.cancel_order).setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_delivered_to_server))
        }


        // Each action dismisses the popup before sending its request, and the dismissal makes this
        // popup's clock task cancel itself on its next tick.
        dialog.findViewById<ImageView>(R.id.accept_order).setOnClickListener {
            dialog.dismiss()
            acceptKitchenOrder(kitchenOrdersDetailModel,activity!!)
        }

        dialog.findViewById<ImageView>(R.id.ready_order).setOnClickListener {
            dialog.dismiss()
            readyKitchenOrder(kitchenOrdersDetailModel,activity!!)
        }

        dialog.findViewById<ImageView>(R.id.cancel_order).setOnClickListener {
            dialog.dismiss()
            closeKitchenOrder(kitchenOrdersDetailModel,activity!!)
        }

        // Clearing FLAG_DIM_BEHIND leaves the board behind the popup undimmed, so the other tiles
        // stay visible while it is open.
        layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        // The attributes are applied only after every view is set up, just before show.
        dialog.window!!.attributes = layoutParams
        // If show throws, the exception is swallowed and the popup does not appear. Its clock
        // task, already scheduled, then cancels itself on the first tick because the dialog is not
        // showing.
        try {
            dialog.show()
        } catch (e: Exception) {

        }

    }

    /**
     * Asks a yes/no question in a popup that back and outside taps can't dismiss. Yes calls
     * closeKitchenOrder only when callingStatus is close, and both buttons then cancel the dialog.
     */
    private fun conformationPopup( kitchenOrdersDetailModel: KitchenOrdersDetailModel,context:Context,message: String, callingStatus: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)


        // msg, proceed and cancel are views from the popup_permission layout reached through
        // synthetic access on the dialog, and ?. skips any of them that is absent.
        dialog.msg?.text = message
        dialog.proceed?.text = "Yes"
        dialog.proceed?.setOnClickListener {
            if (callingStatus == "close") {
                closeKitchenOrder(kitchenOrdersDetailModel,activity!!)
            }
            dialog.cancel()
        }

        dialog.cancel?.text = "No"
        dialog.cancel?.setOnClickListener {
            dialog.cancel()
        }
        try {
            dialog.show()
        } catch (e: Exception) {

        }

    }


    /**
     * Formats a span in milliseconds as mm:ss, or as hh:mm:ss once it reaches an hour. Minutes are
     * whole seconds divided by 60, and at 60 or more they split into hours and remaining minutes.
     * For 3725000 ms, s is 3725 and min is 62, so the result is hours 1, minutes 2, seconds 5,
     * giving 01:02:05. Hours have no cap at 24, so 90000 seconds reads 25:00:00.
     */
    fun getDateFromMillis(different: Long):String{
        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60

        val s = different / secondsInMilli
        val elapsedDays   = (s / 86400).toInt()

        val min = s.toInt()/60
        val hourss = s.toInt()/60
        // 86400 and 3600 are both multiples of 60, so taking modulo 86400 and 3600 first gives the
        // same result as modulo 60 alone: 3725 stays 3725, then becomes 125, then 5.
        val sec= ((((different / secondsInMilli) % 86400)%3600)%60).toInt()

        var hours=0
        var minutes=min
        if(min>=60){
            hours = min/60
            minutes= min % 60
        }
        if(hours>0)return  String.format("%02d:%02d:%02d",hours,minutes,sec)
        else return  String.format("%02d:%02d",minutes,sec)
    }

    /**
     * Binds the ticket's items to a vertical list inside the popup with default change animations,
     * and the adapter is built on the hosting activity.
     */
    private fun displayOrderItems(recyclerView: RecyclerView,cartItems : List<MenuListData>) {
        val adapterOrderItems = KitchenOrderItemsAdapter(activity!!, cartItems as MutableList<MenuListData>)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapterOrderItems
        recyclerView.setHasFixedSize(true)
        adapterOrderItems.notifyDataSetChanged()
    }

    /**
     * Tells the server that the current user accepted the ticket with this kot id, and this is the
     * only request that also sends chef_id. The server message is shown by toast, and a connection
     * popup appears on an HTTP error or a transport failure.
     */
    fun acceptKitchenOrder(kitchenOrdersDetailModel: KitchenOrdersDetailModel,myContext: Context) {
        val body = JSONObject()
        body.put("business_id", kitchenOrdersDetailModel.business_id)
        body.put("kot_id", kitchenOrdersDetailModel.kotid)
        body.put("chef_id", Constant.USER_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().acceptKitchenOrders(body.toString(), content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)

                    Log.d("____response ::", " $jsonObject")
                    if(jsonObject.getBoolean("status")){
                        // On success the whole list is reloaded, while the board is still shown,
                        // so the grid reflects the new status. The server message is toasted
                        // whether or not status is true.
                        if (activity != null) getKitchenOrdersList(activity!!)
                        CustomToastMessage().toastMessage(myContext,jsonObject.optString("message"))
                    }else{
                        CustomToastMessage().toastMessage(myContext,jsonObject.optString("message"))
                    }
                }else{
                    // An HTTP error status opens the connection-problem popup instead of a toast,
                    // and the progress dialog is still hidden below.
                    responsePopup(myContext,myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // A transport failure opens the same popup and also passes the error text to
                // onFailureFunction.
                responsePopup(myContext,myContext.getString(R.string.ConnectionProblem))
                onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Marks the ticket as ready with the same body as acceptKitchenOrder minus chef_id. When
     * status is true, the list reloads if the fragment is still attached.
     */
    fun readyKitchenOrder(kitchenOrdersDetailModel: KitchenOrdersDetailModel,myContext: Context) {
        val body = JSONObject()
        body.put("business_id", kitchenOrdersDetailModel.business_id)
        body.put("kot_id", kitchenOrdersDetailModel.kotid)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().readyKitchenOrders(body.toString(), content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)

                    Log.d("____response ::", " $jsonObject")
                    if(jsonObject.getBoolean("status")){
                        // The reload runs only while activity is non-null, so a reply that arrives
                        // after the fragment has detached only shows the toast.
                        if (activity != null) getKitchenOrdersList(activity!!)
                        CustomToastMessage().toastMessage(myContext,jsonObject.optString("message"))
                    }else{
                        CustomToastMessage().toastMessage(myContext,jsonObject.optString("message"))
                    }
                }else{
                    responsePopup(myContext,myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                responsePopup(myContext,myContext.getString(R.string.ConnectionProblem))
                onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Closes the ticket. It is called from the popup's third button when kot_status is READY, and
     * from the confirmation popup's Yes when callingStatus is close. The body, reload and
     * reporting match readyKitchenOrder.
     */
    fun closeKitchenOrder(kitchenOrdersDetailModel: KitchenOrdersDetailModel,myContext: Context) {
        val body = JSONObject()
        body.put("business_id", kitchenOrdersDetailModel.business_id)
        body.put("kot_id", kitchenOrdersDetailModel.kotid)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getUrl().closeKitchenOrders(body.toString(), content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val response = Gson().toJson(responseObject.body())
                    val jsonObject = JSONObject(response)

                    Log.d("____response ::", " $jsonObject")
                    if(jsonObject.getBoolean("status")){
                        // The reloaded list comes fresh from the server, so the server decides
                        // whether the closed ticket still appears in the grid.
                        if (activity != null) getKitchenOrdersList(activity!!)
                        CustomToastMessage().toastMessage(myContext,jsonObject.optString("message"))
                    }else{
                        CustomToastMessage().toastMessage(myContext,jsonObject.optString("message"))
                    }
                }else{
                    responsePopup(myContext,myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                responsePopup(myContext,myContext.getString(R.string.ConnectionProblem))
                onFailureFunction(myContext, t.toString())
            }
        })
    }
}
