/*
 * Shows cart entries as rows with a name and optional discount, description, quantity, image, line
 * total and a nested toppings list, and sends cart changes to the server. Every row reads and
 * writes categories[0].menu_items[0] of its MenuListData, so each entry needs at least one
 * category holding at least one menu item. The plus, minus and remove controls change that item's
 * quantity string, edit cartFragment.cartItems, and end with cartFragment.SavecartValues().
 * cartValues, updateCartItem and deleteCartItem build JSON bodies for ServiceBaseAPI calls; each
 * shows a progress dialog before the request and hides it in onResponse. Row clicks edit
 * cartItems, while delete() and cartValues work on this adapter's own data list.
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
import telvenex.com.fragment.CartItemtakoutFragment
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
 * The fragment is kept for its cartItems list and SavecartValues(), which every quantity change
 * and removal in a row ends with.
 */
class CartTakeOutAdapter(val myContext: Context, data: MutableList<MenuListData>, val cartFragment: CartItemtakoutFragment) :
        RecyclerView.Adapter<CartTakeOutAdapter.MyViewHolder>() {

    /**
     * Starts empty and is then replaced in init by the constructor list itself, not a copy, so
     * removals through delete() also change the caller's list.
     */
    internal var data: MutableList<MenuListData> = mutableListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(myContext)
    /**
     * Both totals are set to zero in cartValues and after a successful addToCart; nothing shown
     * here adds to them.
     */
    var itemsCount: Int = 0
    var itemsPrice: Float = 0.0f

    init {
        this.data = data
    }

    /**
     * Removes by adapter index and redraws every row; an index outside 0 until data.size throws
     * IndexOutOfBoundsException.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Caches the row's views; model is set on each bind and read by the click listeners when
     * clicked, so a listener acts on whatever model the holder has at that time.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var model: MenuListData? = null
        val view: View = itemView
        val image_: ImageView = itemView.findViewById(R.id.foodItemImg)
        val name: TextView = itemView.findViewById(R.id.foodItemName)
        val ItemDesc: TextView = itemView.findViewById(R.id.foodItemDesc)
        val totalPrice: TextView = itemView.findViewById(R.id.itemstotalPrice)
        val itemstotalDiscount: TextView = itemView.findViewById(R.id.itemstotalDiscount)
        val plus: LinearLayout = itemView.findViewById(R.id.plus)
        val count: TextView = itemView.findViewById(R.id.count)
        val minus: LinearLayout = itemView.findViewById(R.id.minus)
        val removeItem: TextView = itemView.findViewById(R.id.txt_remove)
        val topupsRecyclerView: RecyclerView = itemView.findViewById(R.id.checkoutTopupsRecyclerView)
        val ll_topups:LinearLayout=itemView.findViewById(R.id.ll_topups_cart)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_cart_item, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Set before anything else because every read below and every click listener goes through
        // holder.model.
        holder.model = data[position]

        // A null categories list, or an empty categories or menu_items list, throws here before
        // any view is filled.
        var itemName = holder.model!!.categories!![0].menu_items[0].menuitem_name

        if (!(holder.model!!.categories!![0].menu_items[0].menuitem_discount.isNullOrEmpty())) {
            var discount: String = holder.model!!.categories!![0].menu_items[0].menuitem_discount!!

            // A discount without "%" is treated as an amount and gets the currency prefix, e.g.
            // "5" becomes KEY_Currency + "5", while "10%" stays as it is.
            if (!discount.contains("%")) {
                discount = Constant.KEY_Currency!! + discount
            }
            // The green font tag is HTML that Html.fromHtml renders below; the separate discount
            // view is hidden in both branches, so the discount only shows inside the name.
            itemName = "$itemName  <font color='green'>(Disc. $discount)</font>"

            holder.itemstotalDiscount.visibility = View.GONE
        } else {
            holder.itemstotalDiscount.visibility = View.GONE

        }

        holder.name.text = Html.fromHtml(itemName)

        holder.ItemDesc.text = holder.model!!.categories!![0].menu_items[0].menuitem_desc
        holder.count.text = holder.model!!.categories!![0].menu_items[0].menuitem_qty
        // Shows the first image when the list has one, and the no_image drawable when the list is
        // null or empty.
        if (holder.model!!.categories!![0].menu_items[0].menuitem_images != null) {
            if (holder.model!!.categories!![0].menu_items[0].menuitem_images!!.size > 0) {
                BaseActivity.imageDownload(myContext, holder.model!!.categories!![0].menu_items[0].menuitem_images!![0], holder.image_)
            } else holder.image_.setImageResource(R.drawable.no_image)
        } else {
            holder.image_.setImageResource(R.drawable.no_image)
        }
        // toInt() throws NumberFormatException for a quantity that is not a plain integer, such as
        // "2.0" or "".
        val addedQty = holder.model!!.categories!![0].menu_items[0].menuitem_qty.toInt()
        // Line total is quantity times unit price, e.g. qty "3" and price "2.50" give 7.5, whose
        // string is passed to decoratedDecimalFormat; topping prices are not part of this figure.
        holder.totalPrice.text = BaseActivity.decoratedDecimalFormat((addedQty.toFloat() * (holder.model!!.categories!![0].menu_items[0].menuitem_price.toFloat())).toString())

        // Adds one to the stored quantity, redraws the count and total, rebuilds the toppings
        // list, then writes the model into cartItems and saves.
        holder.plus.setOnClickListener {

            val added_qty_old = holder.model!!.categories!![0].menu_items[0].menuitem_qty.toInt()
            val sum = added_qty_old + 1
            holder.model!!.categories!![0].menu_items[0].menuitem_qty = sum.toString()
            holder.count.text = holder.model!!.categories!![0].menu_items[0].menuitem_qty
            val added_qty = holder.model!!.categories!![0].menu_items[0].menuitem_qty.toInt()
            holder.totalPrice.text = BaseActivity.decoratedDecimalFormat((added_qty.toFloat() * (holder.model!!.categories!![0].menu_items[0].menuitem_price.toFloat())).toString())

            // Builds a new toppings adapter for the same menu item and bound position.
            setDataToToppingsRV(holder.topupsRecyclerView, holder.model!!.categories!![0].menu_items[0].menuitem_toppings, position, holder.model!!.categories!![0].menu_items[0])

            var is_exist = false
            // Matches on menuitem_id alone and replaces only the first match; if none matches, the
            // model is appended, so cartItems gains the entry the first time it is raised.
            for (i in 0 until cartFragment.cartItems.size) {
                if (holder.model!!.categories!![0].menu_items[0].menuitem_id ==
                        cartFragment.cartItems[i].categories!![0].menu_items[0].menuitem_id) {
                    cartFragment.cartItems[i] = holder.model!!
                    is_exist = true
                    break
                }
            }
            if (!is_exist)
                cartFragment.cartItems.add(holder.model!!)

            cartFragment.SavecartValues()
        }
        // Decreasing is shared with DecreaseQty, which applies the kot_qty limit that raising does
        // not.
        holder.minus.setOnClickListener {
            DecreaseQty(holder.topupsRecyclerView, holder.model!!, position, holder.count)
        }

        holder.removeItem.setOnClickListener {
            val qty = holder.model!!.categories!![0].menu_items[0].menuitem_qty.toInt()
            // A null or empty kot_qty counts as 0, so an item with no recorded kot quantity can
            // always be removed when its quantity is at least 1.
            var kot_qty = 0

            if (!holder.model!!.categories!![0].menu_items[0].kot_qty.isNullOrEmpty()) {
                kot_qty = holder.model!!.categories!![0].menu_items[0].kot_qty!!.toInt()
            }

            // Removal needs more units than kot_qty, e.g. qty 3 with kot_qty 1 is removed, while
            // qty 3 with kot_qty 3 shows the popup instead.
            if (kot_qty < qty) {
                clearItemFromTheCart(holder.model!!, position)
            } else {
                BaseActivity.responsePopup(myContext,"Cannot cancel the order, Order cart is not empty")
            }
        }

        // The toppings header and list appear only for a non-empty toppings list; tapping the
        // header then toggles the list.
        if (!holder.model!!.categories!![0].menu_items[0].menuitem_toppings.isNullOrEmpty()) {
            holder.ll_topups.visibility = View.VISIBLE
            holder.topupsRecyclerView.visibility = View.VISIBLE

        } else {
            holder.ll_topups.visibility = View.GONE
            holder.topupsRecyclerView.visibility = View.GONE

        }
        holder.ll_topups.setOnClickListener {

            if (holder.topupsRecyclerView.visibility == View.VISIBLE) {
                holder.topupsRecyclerView.visibility = View.GONE

            } else {
                holder.topupsRecyclerView.visibility = View.VISIBLE

            }
        }

        // On bind the toppings list is filled only when toppings exist, whereas the plus click
        // builds it even for a null list, which becomes empty.
        if (holder.model!!.categories!![0].menu_items[0].menuitem_toppings != null) {
            if (!holder.model!!.categories!![0].menu_items[0].menuitem_toppings!!.isEmpty()) {
                setDataToToppingsRV(holder.topupsRecyclerView, holder.model!!.categories!![0].menu_items[0].menuitem_toppings,
                        position, holder.model!!.categories!![0].menu_items[0])
            }
        }
    }

    /**
     * Lowers the quantity only while it is above kot_qty; when qty is not above kot_qty nothing
     * changes, no message is shown and nothing is saved.
     */
    fun DecreaseQty(topupsRecyclerView: RecyclerView?, model: MenuListData, position: Int, count: TextView) {

        var  qty = model.categories!![0].menu_items[0].menuitem_qty.toInt()
        var kot_qty = 0

        if (!model.categories!![0].menu_items[0].kot_qty.isNullOrEmpty()) {
           kot_qty = model.categories!![0].menu_items[0].kot_qty!!.toInt()
        }

        // With kot_qty 0 and qty 1 the first branch runs; with qty 4 and kot_qty 2 the second
        // branch lowers it to 3.
        if (kot_qty < qty) {
            // for toppings remove items
            if (qty <= 1) {

                // A quantity of 1 becomes 0 here, and the item is then taken out of cartItems.
                qty -= 1

                // topupsRecyclerView!! throws if a null view is passed; the row click always
                // passes the holder's list.
                setDataToToppingsRV(topupsRecyclerView!!, model.categories!![0].menu_items[0].menuitem_toppings, position, model.categories!![0].menu_items[0])

                count.text = qty.toString()
                model.categories!![0].menu_items[0].menuitem_qty = qty.toString()

                var is_exist = false
                for (i in 0 until cartFragment.cartItems.size) {
                    // Unlike the plus path, the match needs both cat_id and menuitem_id to be
                    // equal, and the first match is removed.
                    if (model.categories!![0].cat_id == cartFragment.cartItems[i].categories!![0].cat_id) {
                        if (model.categories!![0].menu_items[0].menuitem_id ==
                                cartFragment.cartItems[i].categories!![0].menu_items[0].menuitem_id) {
                            cartFragment.cartItems.removeAt(i)
                            Log.e("Remove", "Remove")
                            is_exist = true
                            break
                        }
                    }
                }
                // If the item was not found in cartItems, the model is added with its quantity now
                // at 0.
                if (!is_exist)
                    cartFragment.cartItems.add(model)

            } else {
                qty -= 1

                // When the quantity falls back to kot_qty, each topping's quantity is reset to its
                // kot_top_qty, e.g. qty 3 and kot_qty 2 give 2, which triggers the reset.
                if(qty==kot_qty) {
                    for (i in 0 until (model.categories!![0].menu_items[0].menuitem_toppings?.size ?: 0)) {
                        model.categories!![0].menu_items[0].menuitem_toppings!![i].topping_qty = model.categories!![0].menu_items[0].menuitem_toppings!![i].kot_top_qty
                    }
                }
                setDataToToppingsRV(topupsRecyclerView!!, model.categories!![0].menu_items[0].menuitem_toppings, position, model.categories!![0].menu_items[0])

                count.text = qty.toString()
                model.categories!![0].menu_items[0].menuitem_qty = qty.toString()
            }
            // Saved in both branches, but only when the kot_qty check passed.
            cartFragment.SavecartValues()
        }
    }

    /**
     * The index is the adapter position captured when the row was bound, applied to cartItems
     * rather than to this adapter's data; an index outside cartItems throws.
     */
    fun clearItemFromTheCart(model: MenuListData,position: Int) {

            cartFragment.cartItems.removeAt(position)
            cartFragment.SavecartValues()
    }


    /*cart*/
    fun cartValues(model: MenuListData) {
        // Builds the full cart from data, not from cartItems, into nested JSON and posts it
        // through addToCart. Each entry gives a CartItems element whose Categories and menu_items
        // arrays each hold one object, taken from categories[0] and menu_items[0].
        itemsCount = 0
        itemsPrice = 0.0F

        val cart_jsonObject = JSONObject()

        var bodyCartItemsJsonArray = JSONArray()

        for (i in data.indices) {// size of addedCart Data

            var bodyCartItems = JSONObject()
            bodyCartItems.put("Menu_id", data[i].categories!![0].menu_id)
            bodyCartItems.put("Menu_name", data[i].categories!![0].menu_name)

            // start Category array
            var categoryJsonArray = JSONArray()
            var categoryJsonObject = JSONObject()
            categoryJsonObject.put("cat_id", data[i].categories!![0].cat_id)
            categoryJsonObject.put("cat_name", data[i].categories!![0].cat_name)
            // start menuitems array
            var menuitemsJsonArray = JSONArray()
            var menuitemsJsonObject = JSONObject()
            menuitemsJsonObject.put("menuitem_id", data[i].categories!![0].menu_items[0].menuitem_id)
            menuitemsJsonObject.put("menuitem_name", data[i].categories!![0].menu_items[0].menuitem_name)
            menuitemsJsonObject.put("menuitem_type", data[i].categories!![0].menu_items[0].menuitem_type)
            menuitemsJsonObject.put("menuitem_qty", data[i].categories!![0].menu_items[0].menuitem_qty)
            menuitemsJsonObject.put("menuitem_desc", data[i].categories!![0].menu_items[0].menuitem_desc)
            menuitemsJsonObject.put("menuitem_price", data[i].categories!![0].menu_items[0].menuitem_price)
            menuitemsJsonObject.put("menuitem_discount", data[i].categories!![0].menu_items[0].menuitem_discount)
            menuitemsJsonObject.put("kot_qty", data[i].categories!![0].menu_items[0].kot_qty)
            var toppingsJsonArray = JSONArray()

            if (!data[i].categories!![0].menu_items[0].menuitem_toppings.isNullOrEmpty()) {
                for (topupModel: Topping in data[i].categories!![0].menu_items[0].menuitem_toppings!!) {
                    // Only toppings marked isAdded are sent; the others are left out of
                    // menuitem_toppings.
                    if (topupModel.isAdded) {
                        var toppingsJsonObj = JSONObject()
                        toppingsJsonObj.put("topping_name", topupModel.topping_name)
                        toppingsJsonObj.put("topping_price", topupModel.topping_price)
                        toppingsJsonObj.put("topping_qty", topupModel.topping_qty)
                        toppingsJsonObj.put("kot_top_qty", topupModel.kot_top_qty)
                        toppingsJsonArray.put(toppingsJsonObj)
                    }
                }
            }
            //start images array
            var images_array = ArrayList<String>()
            if (!data[i].categories!![0].menu_items[0].menuitem_images.isNullOrEmpty()) {
                for (model: String in data[i].categories!![0].menu_items[0].menuitem_images!!) {
                    // Only the last path segment is kept, e.g. "a/b/pic.jpg" becomes "pic.jpg",
                    // while a value without "/" is kept whole.
                    var imageNames = model.split("/")
                    images_array.add(imageNames[imageNames.size - 1])
                }
            }
            //end images array
            menuitemsJsonObject.put("menuitem_images", JSONArray(images_array))

            menuitemsJsonObject.put("menuitem_toppings", toppingsJsonArray)
            menuitemsJsonArray.put(menuitemsJsonObject)
            // end menuitems array
            categoryJsonObject.put("menu_items", menuitemsJsonArray)
            categoryJsonArray.put(categoryJsonObject)
            // end category array
            bodyCartItems.put("Categories", categoryJsonArray)
            bodyCartItemsJsonArray.put(bodyCartItems)
        }
        cart_jsonObject.put("CartItems", bodyCartItemsJsonArray)
        val body = JSONObject()
        // reservationID is sent as a string here, while updateCartItem and deleteCartItem put it
        // in as it is.
        body.put("res_id", Constant.reservationID.toString())
        body.put("cart_json", cart_jsonObject)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        addToCart(myContext, body.toString())
    }

    /*add-to-cart*/
    fun addToCart(myContext: Context, body: String) {

        // The dialog is hidden in onResponse; onFailure passes only the error text to
        // BaseActivity.onFailureFunction and does not call hideProgressDialog here.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        val call: Call<JsonObject> = ServiceBaseAPI.url.addToCart(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    // The Gson body is turned back into text and parsed with org.json; getBoolean
                    // and getString throw JSONException if "status" or "message" is missing.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject.toString())
                    // The server message is toasted whether status is true or false; only a true
                    // status resets itemsCount and itemsPrice.
                    if (jsonObject.getBoolean("status")) {
                        CustomToastMessage().toastMessage(myContext, jsonObject.getString("message"))
                        itemsCount = 0
                        itemsPrice = 0.0f
                    }
                    else CustomToastMessage().toastMessage(myContext, jsonObject.getString("message"))
                } else CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                ProgressDialogFactory.hideProgressDialog()
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })

    }//End of add to cart

    /**
     * Sends the current quantity for the entry's first category and menu, and on success only logs
     * the reply; the visible rows and lists are not changed.
     */
    private fun updateCartItem(model: MenuListData, position: Int) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("category_id", model.categories!![0].cat_id)
        body.put("menu_id", model.categories!![0].menu_id)
        body.put("qty", model.categories!![0].menu_items[0].menuitem_qty)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call: Call<JsonObject> = ServiceBaseAPI.url.updateCartItem(body.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                } else CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })

    }

    /**
     * Using the position as the view type gives every row its own type, so a recycled holder is
     * only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /*fragment calling*/
    fun fragmentCalling() {
        // The context must be a FragmentActivity or the cast throws ClassCastException, and a null
        // BaseActivity.fragment throws at the !! below.
        val fragmentTransaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        fragmentTransaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        fragmentTransaction.commit()
    }

    /*delete cart item*/
    private fun deleteCartItem(cartItem: CartItem, position: Int) {
        // On success this removes the row at position from this adapter's data through delete(),
        // not from cartFragment.cartItems; on an unsuccessful HTTP reply only a connection toast
        // is shown.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        val body = JSONObject()
        body.put("business_id", cartItem.business_id.toString())
        body.put("category_id", cartItem.category_id.toString())
        body.put("menu_id", cartItem.menu_id)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)

        val call: Call<JsonObject> = ServiceBaseAPI.url.deleteCartItem(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    this@CartTakeOutAdapter.delete(position)

                } else CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }//End of delete

    /*confirm pop up for deleting a cart item*/
    fun exit(c: Context, cartItem: CartItem, position: Int) {
        // Uses the popup_exit layout as a yes/no confirmation; tapping outside or tapping no only
        // closes it.
        val dialog = Dialog(c)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_exit)
        dialog.setCancelable(true)
        dialog.show()

        val Logout_yes = dialog.findViewById<TextView>(R.id.Logout_yes)
        val msg = dialog.findViewById<TextView>(R.id.msg)
        msg.text = "Are you sure you want to delete?"
        // The dialog is cancelled before the delete request starts, so its progress dialog is the
        // only one on screen.
        Logout_yes.setOnClickListener {
            dialog.cancel()
            deleteCartItem(cartItem, position)
        }
        val Logout_no = dialog.findViewById<TextView>(R.id.Logout_no)
        Logout_no.setOnClickListener { dialog.cancel() }
    }

    /*set data to the addons recyclerview*/
    private fun setDataToToppingsRV(topupsRecyclerView: RecyclerView, topupsList: ArrayList<Topping>?, position: Int, menuItem: MenuItem) {
        // A new toppings adapter is built on every call; a null list is replaced by an empty
        // ArrayList so the adapter always gets a list.
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false);
        val toppingsAdapter = CartTopupsTakeoutAdapter(myContext, topupsList ?: ArrayList(), position, cartFragment, menuItem)
        topupsRecyclerView.layoutManager = LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false)
        topupsRecyclerView.itemAnimator = DefaultItemAnimator()
        topupsRecyclerView.adapter = toppingsAdapter
        topupsRecyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the toppings list does not scroll on its own inside
        // the outer list's row.
        topupsRecyclerView.isNestedScrollingEnabled = false;
        toppingsAdapter.notifyDataSetChanged();

    }

}
