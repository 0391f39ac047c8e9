/*
 * Shows the cart as a RecyclerView list with one row per MenuListData entry, and each entry is
 * read only through its first category and that category's first menu item. onBindViewHolder fills
 * each row and wires up the plus, minus, remove and toppings-toggle controls. Quantity changes are
 * written into the row's model and mirrored into cartFragment.cartItems before
 * cartFragment.SavecartValues is called. cartValues turns the whole adapter list into a nested
 * JSON body and posts it through addToCart, while deleteCartItem, reached through the exit
 * confirmation dialog, deletes one row on the server and then locally. Each row's toppings are
 * shown by a nested CartTopupsAdapter built in setDataToToppingsRV.
 */
package telvenex.com.adapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.fragment.CartFragment
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.Topping
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the row list, the owning CartFragment, whose cartItems list and SavecartValues method
 * receive quantity changes, and two running totals. myContext is used for inflation, dialogs,
 * toasts and image loading, and fragmentCalling needs it to be a FragmentActivity.
 */
class CartAdapter(val myContext: Context, data: MutableList<MenuListData>, val cartFragment: CartFragment)
    : RecyclerView.Adapter<CartAdapter.MyViewHolder>() {

    /**
     * Starts empty but is replaced in init by the constructor list, so delete and the bind code
     * work on that same list object, not on a copy.
     */
    internal var data = emptyList<MenuListData>().toMutableList()
    private val inflater: LayoutInflater
    /**
     * This class only ever sets these two totals to zero: cartValues does so before building a
     * request, and addToCart does so again after a successful response.
     */
    var itemsCount = 0
    var itemsPrice = 0f


    init {
        inflater = LayoutInflater.from(myContext)
            this.data = data
    }

    /**
     * Removes the row from the adapter list only, not from cartFragment.cartItems.
     * notifyDataSetChanged rebinds every row, so each row's listeners are rebuilt with their new
     * position. A position outside 0 until data.size throws IndexOutOfBoundsException.
     */
    fun delete(position: Int) { //removing the item at position
        data.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = inflater.inflate(R.layout.adapter_cart_item, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The model is kept on the holder, and the click listeners below read holder.model when
        // clicked. Every later access assumes categories and menu_items are non-empty; an empty
        // list throws IndexOutOfBoundsException.
        holder.model = data[position]

        // The name becomes an HTML string so a discount can be added in green. For example, a
        // discount of "10%" renders as the name followed by "(Disc. 10%)", while "5" is first
        // prefixed with Constant.KEY_Currency.
        var menuItem = holder.model!!.categories[0].menu_items[0].menuitem_name
        if (!holder.model!!.categories[0].menu_items[0].menuitem_discount.isNullOrEmpty()) {
            var discountValue = holder.model!!.categories[0].menu_items[0].menuitem_discount
            if (!discountValue.contains("%")) {
                discountValue = Constant.KEY_Currency!!+discountValue
            }
            menuItem += "  "+"<font color='green'>(Disc. "+discountValue+")</font>"
            // The discount TextView is hidden in both branches, so a discount shows only inside
            // the name text.
            holder.itemstotalDiscount.visibility = View.GONE
        }else{
            holder.itemstotalDiscount.visibility = View.GONE
        }
        // Html.fromHtml parses the markup built above, so any HTML characters already in
        // menuitem_name are interpreted as well.
        holder.name.text = Html.fromHtml(menuItem)

        holder.ItemDesc.text = holder.model!!.categories[0].menu_items[0].menuitem_desc
        holder.count.text = holder.model!!.categories[0].menu_items[0].menuitem_qty
        // A null image list and an empty one both fall back to the no_image drawable; otherwise
        // only the first URL is loaded.
        if(holder.model!!.categories[0].menu_items[0].menuitem_images != null ) {
            if (holder.model!!.categories[0].menu_items[0].menuitem_images.size > 0) {
                BaseActivity.imageDownload(
                    myContext, holder.model!!.categories[0].menu_items[0].menuitem_images[0],
                    holder.image_
                )
            }else{
                holder.image_.setImageResource(R.drawable.no_image)
            }
        }else {

            holder.image_.setImageResource(R.drawable.no_image)
        }
        // The row total is quantity times unit price, both parsed from strings. For qty "3" and
        // price "2.5" this gives 7.5, which is passed to decoratedDecimalFormat as "7.5". A
        // non-integer quantity or a non-numeric price throws NumberFormatException. Toppings are
        // not included in this figure.
        val itemProgressPrice = (holder.model!!.categories[0].menu_items[0].menuitem_qty.toInt() *
                holder.model!!.categories[0].menu_items[0].menuitem_price.toFloat())
        holder.totalPrice.text = BaseActivity.decoratedDecimalFormat(itemProgressPrice.toString())

        // Adds one with no upper bound, updates the count and total in place, and rebuilds the
        // nested toppings list with the same menu item, which now holds the new quantity.
        holder.plus.setOnClickListener {
            val qty = holder.model!!.categories[0].menu_items[0].menuitem_qty.toInt()+1
            holder.model!!.categories[0].menu_items[0].menuitem_qty = qty.toString()
            holder.count.text = holder.model!!.categories[0].menu_items[0].menuitem_qty
            val itemProgressPrice = (holder.model!!.categories[0].menu_items[0].menuitem_qty.toInt() *
                    holder.model!!.categories[0].menu_items[0].menuitem_price.toFloat())
            holder.totalPrice.text = BaseActivity.decoratedDecimalFormat(itemProgressPrice.toString())
            setDataToToppingsRV(holder.topupsRecyclerView, holder.model!!.categories[0].menu_items[0].menuitem_toppings,position,holder.model!!.categories[0].menu_items[0])
            // Mirrors the edited model into cartFragment.cartItems: the first entry with the same
            // menuitem_id is replaced, or else the model is appended. Only after that is
            // SavecartValues called. Matching here uses menuitem_id alone, whereas DecreaseQty
            // also compares cat_id.
            var is_exist = false
            for (i in cartFragment.cartItems.indices) {
                if(holder.model!!.categories[0].menu_items[0].menuitem_id
                        == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id)  {
                    cartFragment.cartItems[i] = holder.model!!
                    is_exist = true
                    break
                }

            }
            if(!is_exist){
                cartFragment.cartItems.add(holder.model!!)
            }
            cartFragment.SavecartValues()
        }

        // DecreaseQty holds the decrement rules, including the kot_qty floor.
        holder.minus.setOnClickListener {
            DecreaseQty(holder.topupsRecyclerView,holder.model!!,position,holder.count)
        }

        // Removal is allowed only while kot_qty is below the current quantity, and a missing or
        // empty kot_qty counts as 0. For example, qty 3 with kot_qty 3 shows the popup, while qty
        // 3 with kot_qty 2 removes the item.
        holder.removeItem.setOnClickListener {
            val productQty = holder.model!!.categories[0].menu_items[0].menuitem_qty.toInt()
            var kotQty = 0
            if(!holder.model!!.categories[0].menu_items[0].kot_qty.isNullOrEmpty()) {
                kotQty = holder.model!!.categories[0].menu_items[0].kot_qty.toInt()
            }
            if(kotQty < productQty ) {
                // position is the adapter position captured when this row was last bound.
                clearItemFromTheCart(holder.model!!,position)
            }else{
                BaseActivity.responsePopup(
                    myContext,
                    "Order is under preparation, You cannot remove Item"
                )
            }
        }
        // The toppings header and list are shown only when the item has toppings. After that,
        // tapping the header toggles only the nested list and leaves the header itself visible.
        if(!holder.model!!.categories[0].menu_items[0].menuitem_toppings.isNullOrEmpty()){
            holder.ll_topups.visibility = View.VISIBLE
            holder.topupsRecyclerView.visibility = View.VISIBLE
        }else{
            holder.ll_topups.visibility = View.GONE
            holder.topupsRecyclerView.visibility = View.GONE
        }
        holder.ll_topups.setOnClickListener {
            if(holder.topupsRecyclerView.visibility == View.VISIBLE){
                holder.topupsRecyclerView.visibility = View.GONE
            }else{
                holder.topupsRecyclerView.visibility = View.VISIBLE
            }

        }
        // Null and empty topping lists both skip building the nested adapter, and the visibility
        // step above hides the list in that case.
        if(holder.model!!.categories[0].menu_items[0].menuitem_toppings != null) {
            if (holder.model!!.categories[0].menu_items[0].menuitem_toppings.isNotEmpty()) {
                setDataToToppingsRV(
                    holder.topupsRecyclerView,
                    holder.model!!.categories[0].menu_items[0].menuitem_toppings,
                    position,
                    holder.model!!.categories[0].menu_items[0]
                )
            }
        }
    }

    /**
     * Removes by adapter position from cartFragment.cartItems, so it relies on that list being in
     * the same order as the adapter's data. The model argument is not read. SavecartValues then
     * persists the shorter list.
     */
    fun clearItemFromTheCart(model: MenuListData, position: Int) {
        cartFragment.cartItems.removeAt(position)
        cartFragment.SavecartValues()
    }

    /**
     * Does nothing, and saves nothing, unless kot_qty (0 when missing or empty) is below the
     * current quantity. Because of this check a decrement never takes the quantity below kot_qty.
     */
    @SuppressLint("SetTextI18n")
    fun DecreaseQty(topupsRecyclerView : RecyclerView?,model: MenuListData,position : Int,count :TextView)
    {
        val productQty = model.categories[0].menu_items[0].menuitem_qty.toInt()
        var kotQty = 0
        if(!model.categories[0].menu_items[0].kot_qty.isNullOrEmpty()) {
            kotQty = model.categories[0].menu_items[0].kot_qty.toInt()
        }
        if(kotQty < productQty ) {
            // Reached for a quantity of 1 or less: the quantity drops by one (1 becomes 0), and
            // the matching cart entry is taken out of cartFragment.cartItems instead of being
            // updated.
            if (productQty <= 1) {
                var qty = model.categories[0].menu_items[0].menuitem_qty.toInt()
                qty--
                setDataToToppingsRV(topupsRecyclerView!!, model.categories[0].menu_items[0].menuitem_toppings,position,model.categories[0].menu_items[0])
                count.text = qty.toString()
                model.categories[0].menu_items[0].menuitem_qty = qty.toString()
                var is_exist = false
                // Matches on both cat_id and menuitem_id, and only the first match is removed. If
                // no entry matches, the model, now with a quantity of 0, is appended instead.
                for (i in cartFragment.cartItems.indices) {
                    if(model.categories[0].cat_id == cartFragment.cartItems[i].categories[0].cat_id) {
                        if (model.categories[0].menu_items[0].menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id) {
                            cartFragment.cartItems.removeAt(i)
                            Log.e("Remove", "Remove")
                            is_exist = true
                            break
                        }
                    }
                }
                if (!is_exist) {
                    cartFragment.cartItems.add(model)
                }
            } else {
                // For example, qty 3 with kot_qty 2 becomes 2, which equals kot_qty, so each
                // topping's topping_qty is reset to its kot_top_qty. Qty 4 with kot_qty 2 becomes
                // 3 and leaves the toppings unchanged.
                var qty = model.categories[0].menu_items[0].menuitem_qty.toInt()
                qty--
                if(qty == kotQty){
                    // A null toppings list gives a range of size 0, so the loop is skipped.
                    for(i in 0 until (model.categories[0].menu_items[0].menuitem_toppings?.size ?: 0)) {
                        model.categories[0].menu_items[0].menuitem_toppings[i].topping_qty = model.categories[0].menu_items[0].menuitem_toppings[i].kot_top_qty

                    }
                }
                setDataToToppingsRV(topupsRecyclerView!!, model.categories[0].menu_items[0].menuitem_toppings,position,model.categories[0].menu_items[0])
                count.text = qty.toString()
                model.categories[0].menu_items[0].menuitem_qty = qty.toString()
            }
            // Reached only when a decrement actually happened.
            cartFragment.SavecartValues()
        }
    }

    /**
     * Rebuilds the whole cart from the adapter's data rather than from the model argument, which
     * is not read, and posts it via addToCart. Each row becomes CartItems[i] with one Categories
     * entry holding one menu_items entry, which matches the first-category, first-item shape used
     * when binding.
     */
    fun cartValues(model: MenuListData) {
        itemsCount = 0
        itemsPrice = 0f
        val cart_jsonObject = JSONObject()
        val bodyCartItemsJsonArray = JSONArray()
        for (i in 0 until data.size) {
            val bodyCartItems = JSONObject()
            bodyCartItems.put("Menu_id", data[i].categories[0].menu_id)
            bodyCartItems.put("Menu_name", data[i].categories[0].menu_name)

            val categoryJsonArray = JSONArray()
            val categoryJsonObject = JSONObject()

            categoryJsonObject.put("cat_id", data[i].categories[0].cat_id)
            categoryJsonObject.put("cat_name", data[i].categories[0].cat_name)

            val menuitemsJsonArray = JSONArray()
            val menuitemsJsonObject = JSONObject()

            menuitemsJsonObject.put(
                "menuitem_id",
                data[i].categories[0].menu_items[0].menuitem_id
            )
            menuitemsJsonObject.put(
                "menuitem_name",
                data[i].categories[0].menu_items[0].menuitem_name
            )
            menuitemsJsonObject.put(
                "menuitem_type",
                data[i].categories[0].menu_items[0].menuitem_type
            )
            menuitemsJsonObject.put(
                "menuitem_qty",
                data[i].categories[0].menu_items[0].menuitem_qty
            )
            menuitemsJsonObject.put(
                "menuitem_desc",
                data[i].categories[0].menu_items[0].menuitem_desc
            )
            menuitemsJsonObject.put(
                "menuitem_price",
                data[i].categories[0].menu_items[0].menuitem_price
            )
            menuitemsJsonObject.put(
                "menuitem_discount",
                data[i].categories[0].menu_items[0].menuitem_discount
            )
            menuitemsJsonObject.put(
                "kot_qty",
                data[i].categories[0].menu_items[0].kot_qty
            )
            // Only toppings with isAdded set are sent; a null or empty list gives an empty array.
            val toppingsJsonArray = JSONArray()
            if (!data[i].categories[0].menu_items[0].menuitem_toppings.isNullOrEmpty()) {
                for (topup in data[i].categories[0].menu_items[0].menuitem_toppings) {
                    if (topup.isAdded) {
                        val toppingsJsonObj = JSONObject()
                        toppingsJsonObj.put("topping_name", topup.topping_name)
                        toppingsJsonObj.put("topping_price", topup.topping_price)
                        toppingsJsonObj.put("topping_qty", topup.topping_qty)
                        toppingsJsonObj.put("kot_top_qty", topup.kot_top_qty)
                        toppingsJsonArray.put(toppingsJsonObj)
                    }
                }
            }

            // only the file name of each image URL is sent
            var images_array = ArrayList<String>()
            if(!data[i].categories[0].menu_items[0].menuitem_images.isNullOrEmpty()) {
                for (images in data[i].categories[0].menu_items[0].menuitem_images) {
                    // Keeps the text after the last slash, so "a/b/photo.jpg" gives "photo.jpg". A
                    // string with no slash is kept whole.
                    val imageNames: List<String> = images.split("/")
                    images_array.add(imageNames[imageNames.size-1])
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

        // res_id is sent as a string here, while updateCartItem and deleteCartItem put
        // Constant.reservationID in unconverted. The cart itself is embedded as a nested JSON
        // object, not as a string.
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("cart_json", cart_jsonObject)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        addToCart(myContext, body.toString())
    }

    /**
     * Shows a progress dialog and sends the body asynchronously through Retrofit, whose Android
     * callbacks run on the main thread where the toasts and dialog calls happen.
     */
    fun addToCart(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        val call: Call<JsonObject> =
            ServiceBaseAPI.url.addToCart(body, BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            @SuppressLint("LongLogTag")
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // The Gson body is serialised again and reparsed with org.json. getBoolean and
                    // getString throw JSONException if "status" or "message" is missing, and a
                    // null body becomes the text null, which JSONObject also rejects.
                    val jsonobject = JSONObject(Gson().toJson(response.body()))
                    Log.d("____response ::", " " + jsonobject)

                    if (jsonobject.getBoolean("status")) {
                        CustomToastMessage().toastMessage(myContext, jsonobject.getString("message"))
                        // The totals are cleared only when status is true; a false status just
                        // shows the server's message.
                        itemsCount = 0
                        itemsPrice = 0f
                    } else {
                        CustomToastMessage().toastMessage(myContext, jsonobject.getString("message"))
                    }
                } else {
                    CustomToastMessage().toastMessage(
                        myContext,
                        myContext!!.getString(R.string.ConnectionProblem)
                    )
                }
                // The dialog is hidden after both successful and unsuccessful HTTP responses.
                ProgressDialogFactory.hideProgressDialog()
            }

            // Network and conversion failures are passed to BaseActivity.onFailureFunction with
            // the throwable's text.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })

    }

    /**
     * Sends the row's current quantity with its category and menu ids to the update endpoint. The
     * response body is only logged, and nothing local changes.
     */
    private fun updateCartItem(model: MenuListData, position: Int) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("category_id", model.categories[0].cat_id)
        body.put("menu_id", model.categories[0].menu_id)
        body.put("qty", model.categories[0].menu_items[0].menuitem_qty)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        val call: Call<JsonObject> =
            ServiceBaseAPI.url.updateCartItem(
                body.toString(), BaseActivity.content_Json
            )

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                if (response.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                } else {
                    CustomToastMessage().toastMessage(
                        myContext,
                        myContext!!.getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position and never recycles one row's views into another row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Replaces the content of frame_container with BaseActivity.fragment. It throws
     * ClassCastException if myContext is not a FragmentActivity and NullPointerException if that
     * fragment is null.
     */
    fun fragmentCalling() {

        val transaction =
            (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    /**
     * Identifies the item by the business_id, category_id and menu_id of the CartItem. Only an
     * HTTP success removes the row locally through delete; any other response keeps the row and
     * shows the connection-problem toast.
     */
    private fun deleteCartItem(cartItem: CartItem, position: Int) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val body = JSONObject()
        body.put("business_id", cartItem.business_id.toString())
        body.put("category_id", cartItem.category_id.toString())
        body.put("menu_id", cartItem.menu_id)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        val call: Call<JsonObject> =
            ServiceBaseAPI.url.deleteCartItem(
                body.toString(), BaseActivity.content_Json
            )

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                if (response.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                    delete(position)
                } else {
                    CustomToastMessage().toastMessage(
                        myContext,
                        myContext!!.getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })

    }

    /**
     * A confirmation dialog where yes first cancels the dialog and then starts deleteCartItem, and
     * no only cancels. Because setCancelable is true, the back button dismisses it without
     * deleting.
     */
    fun exit(c: Context, cartItem: CartItem, position: Int) {
        val dialog = Dialog(c)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_exit)
        dialog.setCancelable(true)
        dialog.show()

        val Logout_yes = dialog.findViewById<View>(R.id.exit_yes) as TextView
        val msg = dialog.findViewById<View>(R.id.msg) as TextView
        msg.text = "Are you sure you want to delete?"
        Logout_yes.setOnClickListener {
            dialog.cancel()
            deleteCartItem(cartItem, position)
        }

        val Logout_no = dialog.findViewById<View>(R.id.exit_no) as TextView
        Logout_no.setOnClickListener { dialog.cancel() }

    }
    /**
     * Looks up each row view once when the holder is created. model is set on every bind and read
     * by that row's click listeners.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View
        val image_: ImageView
        val name: TextView
        val ItemDesc: TextView
        val plus: LinearLayout
        val count: TextView
        val minus: LinearLayout
         var model: MenuListData? = null
        val totalPrice: TextView
        val removeItem: TextView
        val itemstotalDiscount: TextView
        val topupsRecyclerView: RecyclerView
        val ll_topups : LinearLayout

        init {
            view = itemView
            image_ = itemView.findViewById(R.id.foodItemImg)
            name = itemView.findViewById(R.id.foodItemName)
            ItemDesc = itemView.findViewById(R.id.foodItemDesc)
            plus = itemView.findViewById(R.id.plus)
            count = itemView.findViewById(R.id.count)
            minus = itemView.findViewById(R.id.minus)
            totalPrice = itemView.findViewById(R.id.itemstotalPrice)
            itemstotalDiscount = itemView.findViewById(R.id.itemstotalDiscount)
            removeItem = itemView.findViewById(R.id.txt_remove)
            topupsRecyclerView = itemView.findViewById(R.id.checkoutTopupsRecyclerView)
            ll_topups = itemView.findViewById(R.id.ll_topups_cart)
        }
    }

    /**
     * Builds a new CartTopupsAdapter on every call, passing a null list as an empty one, together
     * with the row position, cartFragment and the menu item.
     */
    private fun setDataToToppingsRV(
        topupsRecyclerView: RecyclerView,
        topupsList: ArrayList<Topping>?,
        position: Int,
        menuItem: MenuItem
    ) {
        // Nested scrolling is turned off so the toppings list does not scroll on its own inside
        // the outer cart list; it is set both through ViewCompat and directly further down.
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false)
        val adapter = CartTopupsAdapter(
            myContext,
            topupsList ?: ArrayList(), position,cartFragment,menuItem
        )


        topupsRecyclerView.layoutManager = LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false)
        topupsRecyclerView.itemAnimator = DefaultItemAnimator()
        topupsRecyclerView.adapter = adapter
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.isNestedScrollingEnabled = false
        adapter.notifyDataSetChanged()
    }

}
