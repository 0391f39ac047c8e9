/*
 * Shows reservation orders as expandable rows in a list and lets staff view an order's cart,
 * confirm it to the customer ("buzz") or cancel it. Each row binds one entry of a private copy of
 * the constructor list. Taps open dialogs that send JSON requests through ServiceBaseAPI. Cart
 * viewing relies on companion-level state shared by every instance: a row click stores
 * reservationID, orderItemsPopup binds recyclerViewList and totalPrice, and getCart fills
 * cartItems before calling displayList and getTotal. Buzz and cancel replies refresh the orders
 * list and the counters in MainActivity.
 */
package telvenex.com.Reservations

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.OrderMenuItemsAdapter
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.CartResponse
import telvenex.com.pojo.ReservationsOrdersInfo
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter keeps data and filterList side by side and draws rows from filterList only, so a row
 * removed or added in data alone does not change what is shown.
 */
class ReservationsOrdersAdapter(val myContext: Context, internal var data: MutableList<ReservationsOrdersInfo>) :
    RecyclerView.Adapter<ReservationsOrdersAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * Filled with a copy of data in init, so the two lists start with the same items in the same
     * order at each index.
     */
    private val filterList: MutableList<ReservationsOrdersInfo>

    /**
     * Caches the row's views once, so binding does not look them up again on each bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout_: LinearLayout
        var detailsLL__: LinearLayout
        var orderItemsLL: LinearLayout
        var label: ImageView
        var name: TextView
        var phone: TextView
        var rv_txt_date: TextView
        var rv_txt_time: TextView
        var OrderItems: TextView
        var preferences: TextView
        var star_img: ImageView
        var dob_img: ImageView
        var vip_img: ImageView
        var buzzImg: ImageView
        var bookImg: ImageView
        var updateImg: ImageView
        var cancelImg: ImageView

        init {
            layout_ = itemView.findViewById(R.id.layout_LL)
            detailsLL__ = itemView.findViewById(R.id.detailsLL)
            orderItemsLL = itemView.findViewById(R.id.orderItemsLL)
            label = itemView.findViewById(R.id.label)
            name = itemView.findViewById(R.id.name)
            phone = itemView.findViewById(R.id.phone)
            rv_txt_date = itemView.findViewById(R.id.rv_txt_date)
            rv_txt_time = itemView.findViewById(R.id.rv_txt_time)
            OrderItems = itemView.findViewById(R.id.OrderItems)
            preferences = itemView.findViewById(R.id.Preferences)
            star_img = itemView.findViewById(R.id.star_img)
            dob_img = itemView.findViewById(R.id.dob_img)
            vip_img = itemView.findViewById(R.id.vip_img)
            buzzImg = itemView.findViewById(R.id.buzzImg)
            bookImg = itemView.findViewById(R.id.bookImg)
            updateImg = itemView.findViewById(R.id.updateImg)
            cancelImg = itemView.findViewById(R.id.cancelImg)
        }
    }

    init {
        inflater = LayoutInflater.from(myContext)
        filterList = ArrayList()
        filterList.addAll(data)
    }

    /**
     * Removes the item at the same index from both lists, so it relies on both lists still being
     * in step. An index outside filterList throws before the removal is animated.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_reservations, parent, false)
        return MyViewHolder(view)
    }


    /**
     * The icons and section visibility are set on every bind because a holder keeps whatever state
     * its last bind left on it.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = filterList[position]

        // BaseActivity formats the stored date and time for display. Names are shown with the
        // first letter upper-cased.
        holder.name.text = model.name.capitalize()
        holder.phone.text = model.phone_no
        holder.rv_txt_date.text = BaseActivity.changeDateFormat(model.booked_date)
        holder.rv_txt_time.text = BaseActivity.changeTimeFormatNew(model.in_time)
        // Null or empty preferences hide the row so no blank line takes space. Otherwise the text
        // is shown and visibility is set back to VISIBLE in case the holder was hidden before.
        if (model.preferences.isNullOrEmpty()) {
            holder.preferences.visibility = View.GONE
        } else {
            holder.preferences.text = model.preferences
            holder.preferences.visibility = View.VISIBLE
        }

        // row icons and visibility
        holder.label.setImageResource(R.drawable.cart)
        // INVISIBLE rather than GONE keeps the space these icons take, so the other icons stay in
        // place.
        holder.buzzImg.visibility = View.INVISIBLE
        holder.bookImg.visibility = View.INVISIBLE
        holder.updateImg.setImageResource(R.drawable.buzz)
        holder.orderItemsLL.visibility = View.VISIBLE

        // Only the exact string "1" turns the icon on. Null, "0" or any other value shows the
        // inactive cake.
        if (model.is_dob == "1") {
            holder.dob_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_birthday_cake_active))
        } else {
            holder.dob_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_birthday_cake_deactivate))
        }

        if (model.is_vip1 == "1") {
            holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_active))
        } else {
            holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_deactivate))
        }

        // The star needs at least three visits: "3" or "7" shows the active star, "2" does not,
        // and null or "" is rejected before parsing. Text that is not a number makes toInt throw.
        if (!model.visits.isNullOrEmpty() && model.visits.toInt() >= 3) {
            holder.star_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_star_active))
        } else {
            holder.star_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_star_deactivate))
        }

        // Tapping the row header shows or hides the details section, and each tap flips the
        // current state.
        holder.layout_.setOnClickListener {
            if (holder.detailsLL__.visibility == View.VISIBLE) {
                holder.detailsLL__.visibility = View.GONE
            } else {
                holder.detailsLL__.visibility = View.VISIBLE
            }
        }

        // The id goes into the shared companion field first because getCart reads reservationID
        // and not a parameter.
        holder.OrderItems.setOnClickListener {
            reservationID = model.reservation_id
            orderItemsPopup(myContext)
        }
        // With role_UPDATE at 0 only the permission toast appears. Any other value opens the
        // confirmation dialog, which ends in buzzRequest.
        holder.updateImg.setOnClickListener {
            if (Constant.role_UPDATE == 0) {
                val message = CustomToastMessage()
                message.toastMessage(myContext, myContext.getString(R.string.access_permission))
            } else {
                buzzCancelOrderPopup(
                    myContext,
                    "Are you sure want to inform the customer that his/her order is confirmed?",
                    model.reservation_id,
                    "buzz"
                )
            }
        }
        // role_DELETE works the same way for cancelling. The "Cancel" tag sends the confirmation
        // to cancelRequest.
        holder.cancelImg.setOnClickListener {
            if (Constant.role_DELETE == 0) {
                val message = CustomToastMessage()
                message.toastMessage(myContext, myContext.getString(R.string.access_permission))
            } else {
                buzzCancelOrderPopup(
                    myContext,
                    "Are you sure to cancel the order?",
                    model.reservation_id,
                    "Cancel"
                )
            }
        }
    }

    /**
     * Each position returns its own view type, so RecyclerView only hands a holder back to the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Swaps whatever fragment BaseActivity.fragment holds into frame_container. myContext must be
     * a FragmentActivity and the fragment must not be null, or the cast or the !! throws.
     */
    fun fragmentCalling() {
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()

        transaction.replace(
            R.id.frame_container,
            BaseActivity.fragment!!
        )
        transaction.commit()
    }

    @SuppressLint("SetTextI18n")
    private fun orderItemsPopup(context: Context) {
        // A dialog that the back key cannot dismiss; only the Cancel button closes it.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_order_items)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // These dialog views are stored in companion fields before getCart runs, because
        // displayList and getTotal write into them when the reply arrives.
        recyclerViewList = dialog.findViewById(R.id.recyclerList)
        totalPrice = dialog.findViewById(R.id.totalPrice)

        // The cart request is sent before the dialog is shown. The list and total are filled in
        // later, when the reply arrives.
        getCart(myContext)

        val cancelBtn = dialog.findViewById<TextView>(R.id.orderItemsMenuCancel)
        cancelBtn.setOnClickListener { dialog.cancel() }

        // Any exception from show is caught and dropped, so the dialog simply does not appear and
        // no error is raised.
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }

    /**
     * A yes or no dialog for both actions: callingStatus "buzz" picks buzzRequest and any other
     * value picks cancelRequest.
     */
    @SuppressLint("SetTextI18n")
    private fun buzzCancelOrderPopup(
        context: Context,
        message: String,
        reservationId: String,
        callingStatus: String
    ) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val msg = dialog.findViewById<TextView>(R.id.msg)
        // The lookups are null-safe, so a layout without these ids leaves them unset instead of
        // throwing.
        msg?.text = message

        val okBtn = dialog.findViewById<Button>(R.id.proceed)
        okBtn?.text = "Yes"
        okBtn?.setOnClickListener {
            // Both endpoints take the same body: the reservation id plus session token, user id
            // and API key from shared settings.
            val body = JSONObject()
            body.put("res_id", reservationId)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

            if (callingStatus == "buzz") {
                buzzRequest(myContext, body.toString())
            } else {
                cancelRequest(myContext, body.toString())
            }

            // The dialog closes as soon as the request is queued. The result is shown later by the
            // callback through a popup or a toast.
            dialog.cancel()
        }

        val cancelBtn = dialog.findViewById<Button>(R.id.cancel)
        cancelBtn?.text = "No"
        cancelBtn?.setOnClickListener { dialog.cancel() }

        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }

    /**
     * ___________________________________ cancel order api calling ________________________
     */
    private fun cancelRequest(myContext: Context, body: String) {
        // The progress dialog is hidden in onResponse on both the success and error branches.
        // onFailure hands the error to BaseActivity.onFailureFunction.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.url.cancelOrder(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    // The parsed body is turned back into JSON so that status, msg and error can
                    // be read by key.
                    val res = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + res)
                    val status = res.getBoolean("status")
                    if (status) {
                        // Any exception from the popup or the refresh calls is caught and dropped
                        // here, so the progress dialog is still hidden afterwards.
                        try {
                            BaseActivity.responsePopup(myContext, res.getString("msg"))
                            // After a successful cancel, the order list is loaded again and the
                            // counters in MainActivity are recalculated.
                            ReservationsOrdersFragment.getReservationsOrdersList(myContext)
                            MainActivity.reservationsCount(
                                myContext,
                                MainActivity.reservationCountTv,
                                MainActivity.ongoingCountTv,
                                MainActivity.takeOutCount_,
                                ""
                            )
                        } catch (e: Exception) {
                        }
                    } else {
                        // If the server reports failure, its error text is shown as a toast. A
                        // non-2xx HTTP reply shows the generic connection message.
                        val message = CustomToastMessage()
                        message.toastMessage(myContext, res.getString("error"))
                    }
                } else {
                    val message = CustomToastMessage()
                    message.toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Same flow as cancelRequest against buzzOrder, but without the try around the success steps,
     * so an exception there stops the callback before hideProgressDialog runs.
     */
    private fun buzzRequest(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.url.buzzOrder(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    val res = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + res)
                    val status = res.getBoolean("status")
                    if (status) {
                        BaseActivity.responsePopup(myContext, res.getString("msg"))
                        ReservationsOrdersFragment.getReservationsOrdersList(myContext)
                        MainActivity.reservationsCount(
                            myContext,
                            MainActivity.reservationCountTv,
                            MainActivity.ongoingCountTv,
                            MainActivity.takeOutCount_,
                            ""
                        )
                    } else {
                        val message = CustomToastMessage()
                        message.toastMessage(myContext, res.getString("error"))
                    }
                } else {
                    val message = CustomToastMessage()
                    message.toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }


    /**
     * Shared by every adapter instance. Only one cart dialog's views and items can be tracked at a
     * time, and a newer popup replaces the older one's references.
     */
    companion object {

        var adapter: OrderMenuItemsAdapter? = null
        var recyclerViewList: RecyclerView? = null
        var totalPrice: TextView? = null
        var reservationID = ""
        var cartItems: ArrayList<CartItem> = ArrayList()


        /**
         * Builds a new OrderMenuItemsAdapter over the shared cartItems on each call and attaches
         * it to the dialog list. recyclerViewList must already be set by orderItemsPopup.
         */
        fun displayList(myContext: Context) {
            adapter = OrderMenuItemsAdapter(myContext, cartItems)
            recyclerViewList!!.layoutManager = LinearLayoutManager(myContext, RecyclerView.VERTICAL, false)
            recyclerViewList!!.itemAnimator = DefaultItemAnimator()
            recyclerViewList!!.adapter = adapter
            recyclerViewList!!.setHasFixedSize(true)

            adapter!!.notifyDataSetChanged()
        }

        /**
         * Each item costs qty times its price, and each topping with a non-empty price also counts
         * once per unit. For example, qty 2 at "5.50" with one topping at "1.25" gives 2*5.5 +
         * 2*1.25 = 13.5. Toppings with an empty price are skipped, and a price that is not a
         * number makes toFloat throw.
         */
        fun getTotal(): Float {
            var itemTotal = 0f
            for (item in cartItems) {
                itemTotal += item.qty * item.price.toFloat()
                if (item.menuitem_toppings.isNotEmpty()) {
                    for (element in item.menuitem_toppings) {
                        if (element.topping_price.isNotEmpty()) {
                            itemTotal += item.qty * element.topping_price.toFloat()

                        }
                    }
                }
            }
            // Writes the formatted sum into the popup and also returns it. totalPrice must already
            // be bound.
            totalPrice!!.text = BaseActivity.decoratedDecimalFormat(itemTotal.toString())

            return itemTotal
        }

        /**
         * Posts reservationID, so the caller must set that field first, as the OrderItems click
         * does.
         */
        fun getCart(myContext: Context) {
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            val body = JSONObject()
            body.put("res_id", reservationID)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
            val call: Call<CartResponse> =
                ServiceBaseAPI.url.getCartItems(body.toString(), BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            call.enqueue(object : Callback<CartResponse> {
                override fun onResponse(
                    call: Call<CartResponse>,
                    responseObject: Response<CartResponse>
                ) {
                    if (responseObject.isSuccessful) {
                        Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                        // The list is cleared on any 2xx reply, before status is checked. A false
                        // status therefore leaves the cart empty and shows the server message
                        // instead.
                        cartItems.clear()
                        val status = responseObject.body()!!.status
                        if (status) {
                            // Adds the returned items after the clear, so the list holds only this
                            // reply's items and nothing from an earlier cart. A null data field
                            // throws at the !!.
                            cartItems.addAll(responseObject.body()!!.data!!)
                            Log.i("cartItems.size", "" + cartItems.size)
                            displayList(myContext)
                            getTotal()

                        } else {
                            BaseActivity.responsePopup(myContext, responseObject.body()!!.message!!)
                        }
                    } else {
                        val message = CustomToastMessage()
                        message.toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    }
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<CartResponse>, t: Throwable) {
                    BaseActivity.onFailureFunction(myContext, t.toString())
                }
            })
        }


    }
}
