/*
 * Shows a restaurant's menu as a sticky-header list and keeps an on-screen cart bar in step with
 * the server's cart for the current reservation. When the view is created, it first fetches the
 * cart into menuItems_new. Only after that reply or failure does it load the menu: from the copy
 * saved through SessionManager when the stored update marker equals Constant.menu_last_updated,
 * otherwise from the network. SetMenuItemsList filters the menu, copies cart quantities and
 * toppings onto matching items, and binds FoodMenuHeadersAdapter. Cart edits go back as a
 * serialized menuItems_new in cartValues, after which getCart reloads the cart and
 * calculateCartValues redraws the bar, while toolbar search narrows the list through filter.
 */
package telvenex.com.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import telvenex.com.BaseActivity
import telvenex.com.BaseActivity.Companion.content_Json
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.FoodMenuHeadersAdapter
import telvenex.com.interfaces.ISearchListener
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BMTMenuItems
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.Category
import telvenex.com.pojo.MenuData
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.Topping
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI.url
import telvenex.com.services.ServiceBaseAPI.x_API_KEY
import telvenex.com.services.SessionManager
import telvenex.com.utils.Constant
import telvenex.com.utils.Constant.Companion.BUSINESS_ID
import telvenex.com.utils.Constant.Companion.session_Token
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ISearchListener so the toolbar can deliver search text. The FoodMenuHeadersAdapter
 * built in SetMenuItemsList is also given this fragment.
 */
class FoodOrderFragment : Fragment(), ISearchListener {
    var rootView: View? = null
    var mContext: Context? = null
    var txt_nodata: TextView? = null
    var rrNodata: RelativeLayout? = null
    var categoryMenuList: List<MenuItem> = ArrayList()

    var MenusList: ArrayList<MenuListData> = ArrayList<MenuListData>()
    var Categerioslist: ArrayList<MenuListData> = ArrayList<MenuListData>()

    var oldCartitemsCount: Int = 0
    /**
     * These running totals are written by calculateCartValues and showCartValues.
     * calculateCartValues zeroes both but rebuilds only itemsPrice, while showCartValues adds its
     * arguments onto whatever both already hold.
     */
    var itemsCount = 0
    var oldCartitemsPrice: Float = 0f
    var itemsPrice = 0f
    var noOfItems: TextView? = null
    var fPrice: TextView? = null
    var viewCart: LinearLayout? = null
    /**
     * This is the cart bar that HideShowViewCart shows and hides.
     */
    var cardview_cart: CardView? = null
    var fragment: Fragment? = null

    var oldCartItems: ArrayList<CartItem> = ArrayList<CartItem>()

    /**
     * Holds the flattened cart, one MenuItem per cart line, each stamped by SyncCartItems with its
     * menu and category ids and names. Every successful cart reply clears it. cartValues reads it
     * to build the upload, and SetMenuItemsList reads it to restore quantities on the menu.
     */
    var menuItems_new: ArrayList<MenuItem> =
        ArrayList()

    var menuCategory: Category? = null
    /**
     * Comes from the fromTakeOut argument and only decides which cart screen the view-cart button
     * opens.
     */
    var is_from_takeout = false
    var type: String = ""

    lateinit var foodMenuHeadersAdapter: FoodMenuHeadersAdapter
    /**
     * Holds the categories that passed SetMenuItemsList's status filters, in menu order. It is the
     * unfiltered source that filter searches and that RefreshList restores.
     */
    var category_list_new: ArrayList<Category> = ArrayList()

    companion object {
        // Read into the header and toolbar titles as resName + " - Menu", so it has to be set
        // before this fragment's view is created.
        var resName: String = ""
        var menuItems: ArrayList<MenuItem> =
            ArrayList()

        var categerioslist: ArrayList<Category> =
            ArrayList()
    }


    /**
     * Binds the views and sets up MainActivity's header, toolbar search and footer for this
     * screen. It then starts the cart-then-menu load; the menu list itself appears later, once the
     * menu is available.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.frg_food_order, container, false)
        // mContext is cast to MainActivity below and is used by later network callbacks, so this
        // fragment works only inside MainActivity.
        mContext = activity!!
        (mContext as MainActivity).EnableDisableBackButton(true)
        MainActivity.headerTitle_!!.text = resName+" - Menu"
        MainActivity.footer_!!.visibility = View.GONE
        (mContext as MainActivity).HideShowToolbarSearch(true, resName+" - Menu")
        (mContext as MainActivity).SetSearchViewListener(this)
        var mbundle = arguments
        // With no arguments the flag keeps its default of false. With arguments but no fromTakeOut
        // key, Bundle.getBoolean also yields false.
        if (null != mbundle) {
            mbundle?.getBoolean("fromTakeOut")
            is_from_takeout = mbundle?.getBoolean("fromTakeOut")!!
        }


        noOfItems = rootView!!.findViewById(R.id.noOfItems)
        fPrice = rootView!!.findViewById(R.id.fPrice)
        viewCart = rootView!!.findViewById(R.id.viewCart)
        cardview_cart = rootView!!.findViewById(R.id.cardview_cart)
        rrNodata = rootView!!.findViewById<View>(R.id.rr_nodata) as RelativeLayout
        txt_nodata = rootView!!.findViewById<View>(R.id.txt_nodata) as TextView
        val tabLayout = rootView!!.findViewById<View>(R.id.result_tabs) as TabLayout
        val viewPager = rootView!!.findViewById<ViewPager>(R.id.viewpager)
        // The tab strip takes its pages and titles from whatever adapter the ViewPager holds, such
        // as the one setupViewPager builds.
        tabLayout.setupWithViewPager(viewPager)

        // A TabLayout's first child is the strip holding the tab views. Giving it a 1×1 drawable
        // as divider with SHOW_DIVIDER_MIDDLE draws a thin line between neighbouring tabs, inset
        // by dividerPadding.
        val linearLayout = tabLayout.getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(-0x777778)
        drawable.setSize(1, 1)
        linearLayout.dividerPadding = 10
        linearLayout.dividerDrawable = drawable

        // Starts the load chain: cart first, then the menu through CallMenuItemsAPI. This order
        // means the quantities already in the cart are in menuItems_new before SetMenuItemsList
        // binds the list.
        SyncCartItemsWithMenuItemsList(requireActivity())

        rootView!!.findViewById<TextView>(R.id.backOrders).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Navigation goes through BaseActivity's shared fragment slot, which must be
                // assigned before fragmentCalling runs.
                BaseActivity.fragment = OngoingFragment()
                BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
            }
        })

        rootView!!.findViewById<TextView>(R.id.viewCartItems).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Opening the cart is blocked while the bar shows a zero total. The test compares
                // the displayed text, so it depends on decoratedDecimalFormat rendering a zero
                // total as exactly this string.
                if(!fPrice!!.text.toString().equals("₹0.00")) {
                    // Take-out orders open CartItemtakoutFragment; all others open CartFragment.
                    if (is_from_takeout) {
                        BaseActivity.fragment = CartItemtakoutFragment()
                    } else {
                        BaseActivity.fragment = CartFragment()
                    }
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)
                }
            }
        })
        return rootView
    }


    /**
     * Both this overload and SavecartValues run cartValues, which uploads the whole cart rather
     * than a single entry.
     */
    fun cartValues(menuPosition: Int) {
        cartValues()
    }

    fun SavecartValues() {
        cartValues()
    }

    /**
     * Removes one cart line on the server, identified by the reservation together with the item's
     * category id and menu item id. A true status reloads the cart through getCart, so
     * menuItems_new and the bar reflect the deletion. A false status or an HTTP error shows a
     * popup and leaves the local cart as it was.
     */
    fun deleteCartItem(menuItem: MenuItem) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(requireActivity());
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("business_id", BUSINESS_ID)
        body.put("category_id", menuItem.cat_id)
        body.put("menu_id", menuItem.menuitem_id)
        body.put("session_token", session_Token)
        body.put("logout_token", Constant.USER_ID)
        // Each request body in this fragment carries the same reservation or business id, session
        // token, user id and API key fields.
        body.put("X-API-KEY", x_API_KEY)

        val call: Call<JsonObject?>? = url!!.deleteCartItem(
            body.toString(),
            content_Json
        )

        Log.d("____URL ::", call?.request()?.url().toString())

        call!!.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                responseObject: Response<JsonObject?>
            ) {

                if (responseObject.isSuccessful()) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    // The Gson tree is re-serialized into an org.json object so getBoolean can be
                    // used. getBoolean throws when the status field is absent.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    val status = jsonObject.getBoolean("status")

                    if (status) {
                        // getCart shows its own progress dialog, replaces menuItems_new and
                        // redraws the bar.
                        getCart(mContext!!)
                    } else {
                        BaseActivity.responsePopup(
                            mContext!!,
                            jsonObject.optString("message")
                        )
                    }
                } else {

                    BaseActivity.responsePopup(
                        mContext!!,
                        mContext!!.getString(R.string.ConnectionProblem)
                    )
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext!!,t.toString())
            }
        })
    }

    /**
     * Reloads the cart after a change. An empty cart reply recomputes the totals from the emptied
     * list, which hides the cart bar.
     */
    fun getCart(context:Context) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(context);
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", x_API_KEY)

        val call: Call<BMTMenuItems?>? = url!!.getCartItems_new(
            body.toString(),
            content_Json
        )

        Log.d("____URL ::", call?.request()?.url().toString())

        call!!.enqueue(object : Callback<BMTMenuItems?> {
            override fun onResponse(
                call: Call<BMTMenuItems?>,
                responseObject: Response<BMTMenuItems?>
            ) {

                if (responseObject.isSuccessful()) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    // The local cart is cleared before the status is checked. A false status
                    // therefore leaves menuItems_new empty while the bar keeps its last values
                    // until something recomputes them.
                    menuItems_new!!.clear()

                    val status = responseObject.body()!!.status

                    if (status) {

                        // A null cartItems list skips both branches, so this reply leaves the
                        // totals on the bar untouched.
                        if(responseObject.body()!!.data?.cartItems != null){
                            if(!responseObject.body()!!.data?.cartItems!!.isNullOrEmpty()) {
                                // SyncCartItems refills menuItems_new and redraws the bar itself.
                                SyncCartItems(responseObject.body()!!.data!!.cartItems)
                            }
                            else{
                                calculateCartValues()
                            }
                        }
                    } else {
                        CustomToastMessage().toastMessage(context,responseObject.body()!!.message!!)
                    }
                } else {

                    BaseActivity.responsePopup(
                        context,
                        context.getString(R.string.ConnectionProblem)
                    )
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BMTMenuItems?>, t: Throwable) {
                BaseActivity.onFailureFunction(context,t.toString())
            }
        })

    }

    /**
     * Performs the initial cart fetch from onCreateView. Unlike getCart, it hides the bar on an
     * empty list, a null list and a false status. Both its response path and its failure path end
     * in CallMenuItemsAPI, so the menu is requested even when the cart request fails.
     */
    fun SyncCartItemsWithMenuItemsList(context:Context) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(context)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", x_API_KEY)

        val call: Call<BMTMenuItems?>? = url!!.getCartItems_new(
            body.toString(),
            content_Json
        )

        Log.d("____URL ::", call?.request()?.url().toString())

        call!!.enqueue(object : Callback<BMTMenuItems?> {
            override fun onResponse(
                call: Call<BMTMenuItems?>,
                responseObject: Response<BMTMenuItems?>
            ) {

                if (responseObject.isSuccessful()) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    menuItems_new!!.clear()

                    val status = responseObject.body()!!.status
                    val message = responseObject.body()!!.message

                    if (status) {

                        if(responseObject.body()!!.data?.cartItems != null){
                            if(!responseObject.body()!!.data?.cartItems!!.isNullOrEmpty()) {
                                SyncCartItems(responseObject.body()!!.data!!.cartItems)
                            }
                            else{
                                // Hides the bar for an empty cart, whereas getCart recomputes the
                                // totals through calculateCartValues in the same case.
                                HideShowViewCart(View.GONE)
                            }
                        }else{
                            HideShowViewCart(View.GONE)
                        }
                    } else {
                        HideShowViewCart(View.GONE)
                        CustomToastMessage().toastMessage(context,responseObject.body()!!.message!!)
                    }
                }

                ProgressDialogFactory.hideProgressDialog()
                // Menu loading is chained here instead of running in parallel, so SetMenuItemsList
                // finds the cart already in menuItems_new when it copies quantities across.
                CallMenuItemsAPI()
            }

            override fun onFailure(call: Call<BMTMenuItems?>, t: Throwable) {
                BaseActivity.onFailureFunction(context,t.toString())
                HideShowViewCart(View.GONE)
                CallMenuItemsAPI()
            }
        })

    }

    private fun CallMenuItemsAPI(){
        // A screen left before the cart reply loads no menu.
        if (activity == null) return
        // The saved menu is reused only while isValidateSyncTime confirms that the stored update
        // marker equals Constant.menu_last_updated; otherwise the menu is fetched again. A
        // matching marker with no saved data, or with empty saved data, loads nothing and shows no
        // message.
        if (isValidateSyncTime(SessionManager(requireActivity()).getGetMenuItemsLastUpdated())) {
            if (SessionManager(requireActivity()).getGetMenuItemsData() != null) {
                if (!SessionManager(requireActivity()).getGetMenuItemsData()!!
                        .isEmpty()
                ) {

                    //Getting Menu data from session Manager
                    val gson = Gson()
                    // The cached string is the data part of an earlier menu reply, saved by
                    // getMenuItemsList, so it deserializes as MenuData with menu and url fields.
                    val responseObject =
                        gson.fromJson(
                            SessionManager(requireActivity()).getGetMenuItemsData(),
                            MenuData::class.java
                        )
                    // A cached menu with no menus shows the same popup as an empty network reply.
                    if (responseObject.menu != null && !responseObject.menu!!.menus.isNullOrEmpty()
                    ) {
                        SetMenuItemsList(
                            requireActivity(),
                            responseObject.menu!!.menus,
                            responseObject.url!!
                        )
                    } else {
                        BaseActivity.responsePopup(
                            requireActivity(),
                            "No menu items available!"
                        )
                    }

                }
            }
        } else {
            getMenuItemsList(Constant.reservationID.toString())
        }
    }


    /**
     * Returns true only when Constant.menu_last_updated is non-null, non-empty and equal to the
     * stored value passed in. For example, a marker of "A" against a stored "A" reuses the cache,
     * while a stored "B" or null forces a fresh fetch. The argument itself may be null.
     */
    private fun isValidateSyncTime(menu_last_updated_pref: String?): Boolean {
        if ((Constant.menu_last_updated == null)) {
            return false
        } else if ((Constant.menu_last_updated!!.length == 0)) {
            return false
        } else if (!Constant.menu_last_updated!!.equals(menu_last_updated_pref)) {
            return false
        }
        return true
    }

    /**
     * Parses both strings with the dd-MM-yyyy pattern and returns true only when the first day
     * falls strictly before the second. The same day, a later first value, a null parse result and
     * any exception all give false.
     */
    fun CompareDates( menu_last_updated: String,current_datetime: String): Boolean {
        try {

            val formatter = SimpleDateFormat("dd-MM-yyyy")
            val menu_last_updated_Date1: Date? = formatter.parse(menu_last_updated)
            val current_datetime_Date2: Date? = formatter.parse(current_datetime)
            if (menu_last_updated_Date1 != null && current_datetime_Date2 != null) {
                if (menu_last_updated_Date1.before(current_datetime_Date2)) {
                    Log.e("DATE", "Equal")
                    return true
                } else {
                    Log.e("DATE", "After/Before")
                    return false
                }
            }

        } catch (e: java.lang.Exception) {
            Log.e("DATE", e.message.toString())
            e.printStackTrace()
        }
        return false
    }

    /**
     * Flattens the server's menu, category and item tree into menuItems_new, copying the enclosing
     * menu and category ids and names onto each item so cartValues can rebuild the tree later.
     * Every topping that comes back with a cart item is marked isAdded. Since cartValues sends
     * only added toppings, each of these is sent back on the next upload.
     */
    private fun SyncCartItems(menus: List<MenuListData>) {
        menuItems_new!!.clear()

            for (m in 0 until menus.size) {

                for (c in 0 until menus[m].categories.size) {
                    for (i in 0 until menus[m].categories[c].menu_items.size) {
                        menus[m].categories[c].menu_items[i].menu_Id = menus[m].menu_id!!
                        menus[m].categories[c].menu_items[i].menu_Name = menus[m].menu_name!!
                        menus[m].categories[c].menu_items[i].cat_id = menus[m].categories[c].cat_id!!
                        menus[m].categories[c].menu_items[i].cat_name = menus[m].categories[c].cat_name

                        for (b in 0 until menus[m].categories[c].menu_items[i].menuitem_toppings.size) {
                            menus[m].categories[c].menu_items[i].menuitem_toppings[b].isAdded = true
                        }
                        menuItems_new?.add(menus[m].categories[c].menu_items[i])
                    }
                }

            }
            // Redraws the bar from the rebuilt list.
            calculateCartValues()
    }

    /**
     * Serializes the whole local cart and posts it through addToCart. Each entry in menuItems_new
     * becomes its own CartItems element holding one category with one item, so two lines from the
     * same category are sent as two separate menu entries. For example, a cart of two lines gives
     * CartItems of size two, each with one-element Categories and menu_items arrays. itemsCount
     * and itemsPrice are zeroed here and are not recomputed until addToCart succeeds.
     */
    fun cartValues() {
        itemsCount = 0
        itemsPrice = 0.0f
        var cart_jsonObject = JSONObject()

        var bodyCartItemsJsonArray = JSONArray()

        for (b in 0 until menuItems_new!!.size) {
            var bodyCartItems = JSONObject()
            bodyCartItems.put("Menu_id", menuItems_new!!.get(b)!!.menu_Id)
            bodyCartItems.put("Menu_name", menuItems_new!!.get(b)!!.menu_Name)

            var categoryJsonArray = JSONArray()
            var categoryJsonObject = JSONObject()
            categoryJsonObject.put("cat_id", menuItems_new!!.get(b)!!.cat_id)
            categoryJsonObject.put("cat_name", menuItems_new!!.get(b)!!.cat_name)

            var menuitemsJsonArray = JSONArray()
            var menuitemsJsonObj = JSONObject()
            menuitemsJsonObj.put("menuitem_id", menuItems_new!!.get(b)!!.menuitem_id)
            menuitemsJsonObj.put("menuitem_name", menuItems_new!!.get(b)!!.menuitem_name)
            menuitemsJsonObj.put("menuitem_type", menuItems_new!!.get(b)!!.menuitem_type)
            menuitemsJsonObj.put("menuitem_qty", menuItems_new!!.get(b)!!.menuitem_qty)
            menuitemsJsonObj.put("menuitem_desc", menuItems_new!!.get(b)!!.menuitem_desc)
            menuitemsJsonObj.put("menuitem_price", menuItems_new!!.get(b)!!.menuitem_price)
            menuitemsJsonObj.put("menuitem_discount", menuItems_new!!.get(b)!!.menuitem_discount)
            menuitemsJsonObj.put("kot_qty", menuItems_new!!.get(b)!!.kot_qty)

            var toppingsJsonArray = JSONArray()
            // Only toppings with isAdded set are sent, so unchosen ones never reach the server.
            if (!menuItems_new!!.get(b)!!.menuitem_toppings.isNullOrEmpty()) {
                for (indexEnable in menuItems_new!!.get(b)!!.menuitem_toppings) {
                    if (indexEnable.isAdded) {
                        var toppingsJsonObj = JSONObject()
                        toppingsJsonObj.put("topping_name", indexEnable.topping_name)
                        toppingsJsonObj.put("topping_price", indexEnable.topping_price)
                        toppingsJsonObj.put("topping_qty", indexEnable.topping_qty)
                        toppingsJsonObj.put("kot_top_qty", indexEnable.kot_top_qty)
                        toppingsJsonArray.put(toppingsJsonObj)
                    }
                }
            }

            // Image names are copied unchanged from the cart entry into a JSON array.
            var images_array = ArrayList<String>()
            if(!menuItems_new!!.get(b)!!.menuitem_images.isNullOrEmpty()) {
                for (menuitem_images in menuItems_new!!.get(b)!!.menuitem_images) {
                    images_array.add(menuitem_images)
                }
            }
            menuitemsJsonObj.put("menuitem_images", JSONArray(images_array))


            menuitemsJsonObj.put("menuitem_toppings", toppingsJsonArray)
            menuitemsJsonArray.put(menuitemsJsonObj)

            categoryJsonObject.put("menu_items", menuitemsJsonArray)
            categoryJsonArray.put(categoryJsonObject)

            bodyCartItems.put("Categories", categoryJsonArray)
            bodyCartItemsJsonArray.put(bodyCartItems)
        }
        cart_jsonObject.put("CartItems", bodyCartItemsJsonArray)

        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("cart_json", cart_jsonObject)
        body.put("session_token", session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", x_API_KEY)


        // mContext!! requires onCreateView to have run first; the upload then continues in
        // addToCart.
        addToCart(mContext!!, body.toString())

    }

    /**
     * Posts a prepared cart body. On a true status it shows the server message, redraws the bar
     * from the current menuItems_new, and then reloads through getCart, which replaces the list
     * with the server's version and redraws again. A false status or an HTTP error shows a popup
     * and keeps the local values.
     */
    fun addToCart(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = url!!.addToCart(
            body,
            content_Json
        )

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject?> {

            override fun onResponse(call: Call<JsonObject?>, responseObject: Response<JsonObject?>) {
                if (responseObject.isSuccessful) {

                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)

                    if (jsonObject.getBoolean("status")) {
                        CustomToastMessage().toastMessage(
                            myContext,
                            jsonObject.getString("message")
                        )
                        itemsCount=0
                        itemsPrice = 0.0f
                        calculateCartValues()
                        getCart(myContext)
                    } else {
                        BaseActivity.responsePopup(
                            myContext,
                            jsonObject.optString("message")
                        )
                    }

                } else {

                    BaseActivity.responsePopup(
                        myContext,
                        myContext.getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext,t.toString())
            }
        })
    }


    /**
     * Rebuilds the bar from menuItems_new. The count label shows the number of cart lines, not
     * summed quantities. The total adds each line's quantity times its price, plus each topping's
     * own quantity times its price, and topping cost is not multiplied by the item quantity. For
     * example, an item with menuitem_qty "2" and price "150" plus one topping with qty "1" and
     * price "20" gives 2 × 150 + 1 × 20 = 320. itemsCount is zeroed but not rebuilt here.
     */
    fun calculateCartValues() {
        try {
            itemsCount = 0
            itemsPrice = 0.0f

            // An empty cart hides the bar, and because the loop is then skipped, the label is set
            // to a zero total.
            if (menuItems_new.isNullOrEmpty()) {
                HideShowViewCart(View.GONE)
            } else {
                HideShowViewCart(View.VISIBLE)
            }

            noOfItems!!.text = menuItems_new!!.size.toString() + " items"

            var parsedmenuitem_qtyToppings = 0
            var parsedmenuitem_qty = 0f

            for (i in 0 until menuItems_new!!.size) {
                // A line without a price adds nothing, not even the cost of its toppings.
                if (menuItems_new!!.get(i)!!.menuitem_price != null) {
                    // The model's qty field is the fallback quantity. A non-null menuitem_qty
                    // replaces it, and toFloat throws on text that is not a number.
                    parsedmenuitem_qty = menuItems_new!!.get(i)!!.qty

                    if (menuItems_new!!.get(i)!!.menuitem_qty != null) {
                        parsedmenuitem_qty = menuItems_new!!.get(i)!!.menuitem_qty!!.toFloat()
                    }

                    itemsPrice += (parsedmenuitem_qty * menuItems_new!!.get(i)!!.menuitem_price!!.toFloat())

                    if (!menuItems_new!!.get(i)!!.menuitem_toppings.isEmpty()) {
                        for (item in menuItems_new!!.get(i)!!.menuitem_toppings) {
                            // A topping with an empty price counts as zero, and so does an empty
                            // quantity. A null quantity or price, or non-numeric text, throws
                            // instead.
                            parsedmenuitem_qtyToppings = if (item.topping_price!!.length > 0) {
                                if (item.topping_qty != "") {
                                    item.topping_qty!!.toInt()
                                } else {
                                    0
                                }
                            } else {
                                0
                            }
                            if (item.topping_price!!.length > 0)
                                itemsPrice += (parsedmenuitem_qtyToppings * item.topping_price!!.toFloat())
                        }
                    }
                }
            }
            // The formatted text written here is what the view-cart button compares against its
            // zero string.
            fPrice!!.text = BaseActivity.decoratedDecimalFormat(itemsPrice.toString())

            if (menuItems_new!!.size > 0) {
                HideShowViewCart(View.VISIBLE)

            }

        } catch (e: java.lang.Exception) {
            // A parse or null failure stops the pass before the total label is written. The label
            // keeps its previous text, although the bar's visibility has already been updated.
            e.printStackTrace()
        }
    }

    /**
     * Adds a change to the running totals instead of recomputing them. For example, calling it
     * with (1, 150f) after 2 items and 300 shows 3 items and 450. It can only show the bar, never
     * hide it, so a total that reaches zero leaves visibility to other methods.
     */
    fun showCartValues(itemCount: Int, itemPrice: Float) {
        itemsCount += itemCount
        itemsPrice += itemPrice
        noOfItems!!.text = itemsCount.toString() + " items"
        fPrice!!.text = BaseActivity.decoratedDecimalFormat(itemsPrice.toString())
        if (menuItems_new!!.size > 0) {
            HideShowViewCart(View.VISIBLE)
        }
    }

    /**
     * This is the single place that shows or hides the cart bar. It throws if called before
     * onCreateView has bound cardview_cart.
     */
    fun HideShowViewCart(visibility: Int) {
        cardview_cart!!.visibility = visibility
    }

    /**
     * Requests the business's full menu over the network, using BUSINESS_ID and the session fields
     * in the body. It caches the reply when an update marker is known and then binds the menu.
     */
    private fun getMenuItemsList(reservationID: String){
        ProgressDialogFactory.showPleaseWaitProgressDialog(requireActivity())
        val body = JSONObject()
        body.put("business_id", BUSINESS_ID)
        body.put("session_token", session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", x_API_KEY)

        val call: Call<BMTMenuItems?>? = url!!.restaurantMenuItemsList(
            body.toString(),
            content_Json
        )

        Log.d("____URL ::", call?.request()?.url().toString())

        call!!.enqueue(object : Callback<BMTMenuItems?> {
            override fun onResponse(
                call: Call<BMTMenuItems?>,
                responseObject: Response<BMTMenuItems?>
            ) {
                // A screen left before the menu reply shows nothing of it.
                if (activity == null) { ProgressDialogFactory.hideProgressDialog(); return }

                if (responseObject.isSuccessful()) {
                    // BaseActivity.BMT_Images_URL is cleared on every successful HTTP reply,
                    // before the status is examined. The displayed items get their image paths
                    // from the reply's own url in SetMenuItemsList.
                    BaseActivity.BMT_Images_URL = ""
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    val dataMenuItems = Gson().toJson(responseObject.body())

                    val status = responseObject.body()!!.status

                    if (status) {

                        // The reply's data is cached together with Constant.menu_last_updated, the
                        // marker isValidateSyncTime compares later. Without a known marker nothing
                        // is cached, and the next visit fetches again. The save happens before the
                        // menu is checked, so an empty menu is cached as well.
                        if (Constant.menu_last_updated != null) {
                            SessionManager(requireActivity())
                                .saveMenuItemsLastUpdateDate(Constant.menu_last_updated!!)
                            val s: String = Gson().toJson(responseObject.body()!!.data)
                            SessionManager(requireActivity())
                                .saveMenuItemsData(s)
                        }

                        if(responseObject.body()!!.data?.menu != null){
                            if(!responseObject.body()!!.data?.menu!!.menus.isNullOrEmpty()) {
                                SetMenuItemsList(
                                    requireActivity(),
                                    responseObject.body()?.data!!.menu!!.menus,
                                    responseObject.body()?.data!!.url!!
                                )
                                // Hides the dialog and returns early, so the no-items popup below
                                // is reached only when the menu is missing or empty.
                                ProgressDialogFactory.hideProgressDialog()
                                return
                            }
                        }

                        BaseActivity.responsePopup(
                            requireActivity(),
                            "No menu items available!"
                        )

                    } else {
                        // A false status shows the server's message as a popup.
                        BaseActivity.responsePopup(
                            requireActivity(),
                            responseObject.body()!!.message!!
                        )
                    }

                }else{
                    BaseActivity.responsePopup(
                        requireActivity(),
                        requireActivity().getString(R.string.ConnectionProblem)
                    )
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BMTMenuItems?>, t: Throwable) {
                BaseActivity.onFailureFunction(mContext!!,t.toString())
            }
        })
    }

    private fun ParseMenuItemsJSONResponse(responseObject: Response<BMTMenuItems?>) {
    }

    /**
     * Turns raw menus into the displayed category list and binds it, editing the passed objects in
     * place. Each kept category and item receives its menu's id and name, item image names become
     * full paths, and inactive toppings are removed. It then copies quantities from menuItems_new
     * onto matching items and attaches a newly built adapter.
     */
    private fun SetMenuItemsList(
        myContext: Context,
        data: List<MenuListData>,
        image_base_url: String
    ) {

        try {

            category_list_new = ArrayList()
            for (m in 0 until data.size) {

                // Menus are dropped only when their status is exactly "0".
                if (data[m].menu_status.equals("0"))
                    continue

                for (c in 0 until data[m].categories.size) {

                    // Categories are kept only on an explicit "1", so a null or any other status
                    // drops them. This is stricter than the menu test above.
                    if (!data[m].categories[c].cat_status.equals("1")) {
                        continue
                    }
                    data[m].categories[c].menu_id = data[m].menu_id!!
                    data[m].categories[c].menu_name = data[m].menu_name!!

                    for (i in 0 until data[m].categories[c].menu_items.size) {
                        data[m].categories[c].menu_items[i].menu_Id = data[m].menu_id!!
                        data[m].categories[c].menu_items[i].menu_Name = data[m].menu_name!!
                        data[m].categories[c].menu_items[i].cat_name = data[m].categories[c].cat_name
                        data[m].categories[c].menu_items[i].cat_id = data[m].categories[c].cat_id!!

                        val menuitem_images = ArrayList<String>()
                        for(b in 0 until data[m].categories[c].menu_items[i].menuitem_images.size){
                            val image_name = data[m].categories[c].menu_items[i].menuitem_images[b]
                            // For example, a base of "img" and a name of "a.jpg" become
                            // "img/a.jpg".
                            val image = "${image_base_url}/${image_name}"
                            menuitem_images.add(image)
                        }
                        // The list is cleared and refilled rather than replaced, so the item keeps
                        // the same list object.
                        data[m].categories[c].menu_items[i].menuitem_images.clear()
                        data[m].categories[c].menu_items[i].menuitem_images.addAll(menuitem_images)

                        val menuitem_toppings = ArrayList<Topping>()
                        for(b in 0 until data[m].categories[c].menu_items[i].menuitem_toppings.size){
                            // Only toppings with status "1" stay on the item, which means the cart
                            // merge below can match only those.
                            if(data[m].categories[c].menu_items[i].menuitem_toppings[b].topping_status!!.equals("1")){
                                menuitem_toppings.add(data[m].categories[c].menu_items[i].menuitem_toppings[b])
                            }
                        }
                        data[m].categories[c].menu_items[i].menuitem_toppings.clear()
                        data[m].categories[c].menu_items[i].menuitem_toppings.addAll(menuitem_toppings)

                    }
                    category_list_new?.add(data[m].categories[c])

                }

            }

            if(!category_list_new.isNullOrEmpty()){
                // Only the first category starts with is_open set; filter sets it on every
                // category it returns.
                category_list_new!![0]!!.is_open = true
            }

            // Carry the cart quantities and toppings over to the matching menu items
            for (m in 0 until menuItems_new!!.size) {
                val menu_item_cart = menuItems_new!![m]

                for (c in 0 until category_list_new!!.size) {
                    // A cart line matches a category when both the menu id and the menu name
                    // agree. All categories of that menu pass this test, and the item comparison
                    // below narrows it down.
                    if (menu_item_cart!!.menu_Id.equals(category_list_new!![c]!!.menu_id) && menu_item_cart.menu_Name.equals(
                            category_list_new!![c]!!.menu_name
                        )
                    ) {

                        for (mn_i in 0 until category_list_new!![c]!!.menu_items.size) {
                            val menu_item = category_list_new!![c]!!.menu_items[mn_i]

                            // Items match on id and name together. The cart's quantity and kot_qty
                            // then overwrite the menu item's values, including null when the cart
                            // holds none.
                            if (menu_item.menuitem_id.equals(menu_item_cart.menuitem_id) && menu_item.menuitem_name.equals(
                                    menu_item_cart.menuitem_name
                                )
                            ) {

                                menu_item.menuitem_qty = menu_item_cart.menuitem_qty
                                menu_item.kot_qty = menu_item_cart.kot_qty

                                // A non-empty quantity sets is_toppings_open; an empty one leaves
                                // the flag as it was.
                                if(!menu_item.menuitem_qty.isNullOrEmpty()){
                                    menu_item.is_toppings_open = true
                                }

                                for (i in 0 until menu_item_cart.menuitem_toppings.size) {
                                    val topping_cart = menu_item_cart.menuitem_toppings[i]
                                    for (b in 0 until menu_item.menuitem_toppings.size) {
                                        val topping =  menu_item.menuitem_toppings[b]

                                        // Toppings match by name only. A matched topping with a
                                        // cart quantity takes that quantity and is marked added.
                                        // One whose cart quantity is empty is reset to "0" and
                                        // keeps its current added flag.
                                        if(topping.topping_status!!.equals("1") && topping.topping_name!!.equals(topping_cart!!.topping_name)){
                                            if(!topping_cart.topping_qty.isNullOrEmpty()){
                                                topping.topping_qty = topping_cart.topping_qty
                                                topping.isAdded = true
                                            }
                                            else{
                                                topping!!.topping_qty = "0"
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }

                }
            }


            foodMenuHeadersAdapter = FoodMenuHeadersAdapter(myContext, this)
            // The adapter is recreated on every call, and RefreshList and filter rely on it
            // afterwards. Before the first call RefreshList does nothing and filter ends in its catch.
            foodMenuHeadersAdapter!!.addAll(category_list_new)

            ViewCompat.setNestedScrollingEnabled(rootView!!.findViewById(R.id.foodItemsRv), false)

            val layoutManager = LinearLayoutManager(activity)
            rootView!!.findViewById<RecyclerView?>(R.id.foodItemsRv).layoutManager = layoutManager
            rootView!!.findViewById<RecyclerView?>(R.id.foodItemsRv).adapter = foodMenuHeadersAdapter
            rootView!!.findViewById<RecyclerView>(R.id.foodItemsRv).setHasFixedSize(false)

            rootView!!.findViewById<RecyclerView>(R.id.foodItemsRv).isNestedScrollingEnabled = true

            // StickyRecyclerHeadersDecoration reads header data from the adapter, so it is built
            // from the same adapter instance that was just attached to the RecyclerView.
            val headersDecor = StickyRecyclerHeadersDecoration(foodMenuHeadersAdapter)
            rootView!!.findViewById<RecyclerView>(R.id.foodItemsRv).addItemDecoration(headersDecor)
            rootView!!.findViewById<RecyclerView>(R.id.foodItemsRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            })

            // An empty category list replaces the RecyclerView with the no-data views.
            if (category_list_new.isNullOrEmpty()) {
                rootView!!.findViewById<RecyclerView>(R.id.foodItemsRv).visibility = View.GONE
                rrNodata!!.visibility = View.VISIBLE
                txt_nodata!!.visibility = View.VISIBLE
            } else {
                rootView!!.findViewById<RecyclerView>(R.id.foodItemsRv).visibility = View.VISIBLE
                rrNodata!!.visibility = View.GONE
                txt_nodata!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds one FoodOrderTabsFragment page per entry, titled by its menu_name, with the text
     * "null" when the name is null. It then sets that adapter on the pager the TabLayout follows.
     * A null or empty list leaves the pager with zero pages.
     */
    private fun setupViewPager(categoriesList: List<MenuListData>?) {
        val adapter: Adapter =
            Adapter(childFragmentManager)


        if (!categoriesList.isNullOrEmpty()) {
            for (data in categoriesList!!) {
                adapter.addFragment(FoodOrderTabsFragment.newInstance(
                    "",
                    ""
                ), data!!.menu_name.toString())
            }
        }

        val viewPager = rootView!!.findViewById<ViewPager>(R.id.viewpager)
        viewPager!!.adapter = adapter
    }


    /**
     * Keeps pages and titles in two parallel lists that addFragment grows together, so position i
     * in one pairs with position i in the other. getItem hands back the stored instances rather
     * than creating new pages.
     */
    inner class Adapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager) {
        private val mFragmentList: MutableList<Fragment> =
            ArrayList()
        private val mFragmentTitleList: MutableList<String> =
            ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }


    var search_string=""

    /**
     * Empty text restores the full list; any other text narrows it through filter.
     */
    override fun onSearch(search_string: String) {
        this.search_string = search_string
        if(search_string.length==0){
            RefreshList()
        }
        else{
            Log.e("menuitem_name",search_string.toLowerCase())
            filter(this.search_string)
        }
    }

    /**
     * Cancelling shows the full list again but leaves search_string holding the last text.
     */
    override fun onSearchCancel() {
        RefreshList()
    }

    fun RefreshList() {
        // Before the menu has loaded there is no list to restore.
        if (this::foodMenuHeadersAdapter.isInitialized)
            foodMenuHeadersAdapter!!.updateList(category_list_new)
    }


    /**
     * Runs a case-insensitive substring search over category_list_new. An item is kept when its
     * own name, its category name or its menu name contains the text, so a query matching a
     * category name keeps every item in that category. Matches go into new Category copies that
     * share the original item objects. category_list_new itself is left unchanged, which is what
     * lets RefreshList restore it. For example, "pan" keeps "Paneer Tikka" and drops "Dal".
     */
    fun filter(text: String?) {

        try {

            val temp = ArrayList<Category>()

            for (category_search in category_list_new!!) {

                val temp_menuitem = ArrayList<MenuItem>()
                for (i in 0 until category_search!!.menu_items!!.size) {
                    val search_menu_item = category_search!!.menu_items!![i]
                    // A null item name, category name, menu name or query throws, and the catch
                    // then leaves the adapter showing its previous list.
                    if (search_menu_item!!.menuitem_name!!.toLowerCase().contains(text!!.toLowerCase())
                        ||
                        search_menu_item!!.cat_name!!.toLowerCase().contains(text.toLowerCase())
                        ||
                        search_menu_item!!.menu_Name!!.toLowerCase().contains(text.toLowerCase())) {
                        Log.e("menuitem_name",text.toLowerCase()+" : "+search_menu_item!!.menuitem_name!!.toLowerCase())
                        temp_menuitem.add(search_menu_item)
                    }
                }

                var category_new = Category(
                    category_search!!.cat_id,
                    temp_menuitem,
                    category_search!!.cat_name,
                    category_search!!.cat_status,
                    category_search!!.menu_name,
                    category_search!!.menu_id,
                    category_search!!.is_open,
                    category_search!!.section_title
                )

                // Categories without matches are dropped, and every category that survives is
                // opened, whatever the source category held.
                if(category_new.menu_items!!.isNotEmpty()) {
                    category_new.is_open = true
                    temp.add(category_new)
                }

            }
            foodMenuHeadersAdapter!!.updateList(temp)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
