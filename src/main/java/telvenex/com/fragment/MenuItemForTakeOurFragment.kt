/*
 * Shows a takeout menu screen in a list with sticky headers and keeps the order cart in step with
 * the server. Setup first fetches the cart into menuItems_new, and only then loads the menu. The
 * menu comes from the SessionManager cache when its timestamp matches Constant.menu_last_updated,
 * or else from the network. SetMenuItemsList filters the menu, merges the cart's quantities and
 * toppings into it, and binds it to the adapter. Cart edits come back through SavecartValues: they
 * are sent as nested JSON, the cart is fetched again, and calculateCartValues redraws the item
 * count, the total price and the cart card.
 */
package telvenex.com.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.TakeOutMenuHeadersAdapter
import telvenex.com.interfaces.ISearchListener
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BMTMenuItems
import telvenex.com.pojo.Category
import telvenex.com.pojo.MenuData
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.Topping
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.SessionManager
import telvenex.com.utils.Constant

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens for search through ISearchListener; all of its state is held in the fields below and
 * changed from Retrofit callbacks.
 */
class MenuItemForTakeOurFragment : Fragment(), ISearchListener {

    /**
     * Set from the host activity in onCreateView; it is cast to MainActivity there and passed to
     * addToCart, so it must be in place before any cart call.
     */
    lateinit var mContext: Context
    lateinit var foodItemsRv: RecyclerView
    lateinit var rrNodata: RelativeLayout
    lateinit var txt_nodata: TextView
    lateinit var backOrders: TextView
    lateinit var viewCartItems: TextView
    lateinit var noOfItems: TextView
    lateinit var fPrice: TextView
    /**
     * Holds the latest query passed to onSearch.
     */
    var search_string: String = ""

    /**
     * Nullable, but HideShowViewCart unwraps it with !!, so it must be bound in init before any
     * cart callback arrives.
     */
    var cardview_cart: CardView? = null
    /**
     * The filtered categories shown by the adapter; SetMenuItemsList replaces it on each call.
     */
    var category_list_new = ArrayList<Category>()
    /**
     * The cart as a flat list of items. SyncCartItems fills it; SetMenuItemsList reads it to mark
     * quantities, and cartValues and calculateCartValues read it to build the upload and the
     * totals.
     */
    var menuItems_new = ArrayList<MenuItem>()

    /**
     * Running cart totals; they are reset to zero before each pass that rebuilds them.
     */
    var itemsCount = 0
    var itemsPrice = 0f

    /**
     * Assigned only in SetMenuItemsList and handed this fragment, so it is uninitialised until a
     * menu has been rendered.
     */
    lateinit var foodMenuHeadersAdapter: TakeOutMenuHeadersAdapter

    /**
     * Sets up the host's header, footer and search bar for this screen, and registers this
     * fragment as the search listener before init starts the network loads.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_menu_item_for_take_our, container, false)
        // Throws if the fragment has no activity; every later MainActivity cast depends on this
        // value.
        mContext = activity ?: throw NullPointerException()
        (mContext as MainActivity).EnableDisableBackButton(true)
        // Writes to the shared static views that MainActivity exposes, so these changes outlive
        // this fragment.
        MainActivity.headerTitle_.text = "Test - Menu"
        MainActivity.footer_.visibility = View.VISIBLE
        (mContext as MainActivity).HideShowToolbarSearch(true, FoodOrderFragment.resName + " - Menu")
        (mContext as MainActivity).manageBotttomView(false)

        (mContext as MainActivity).SetSearchViewListener(this)

        // Called last, so that the toolbar and search listener are set before the first request
        // goes out.
        init(view)

        return view
    }

    /**
     * Binds the views, starts the cart-then-menu sync, and wires the two footer buttons.
     */
    private fun init(view: View) {
        this.foodItemsRv = view.findViewById<View>(R.id.foodItemsRv) as RecyclerView
        this.rrNodata = view.findViewById<View>(R.id.rrNodata) as RelativeLayout
        this.txt_nodata = view.findViewById<View>(R.id.txt_nodata) as TextView
        this.fPrice = view.findViewById<View>(R.id.fPrice) as TextView

        this.noOfItems = view.findViewById<View>(R.id.noOfItems) as TextView

        this.cardview_cart = view.findViewById<View>(R.id.cardview_cart) as CardView?

        this.backOrders = view.findViewById<View>(R.id.backOrders) as TextView
        this.viewCartItems = view.findViewById<View>(R.id.viewCartItems) as TextView

        // Starts the chain SyncCartItemsWithMenuItemsList, then CallMenuItemsAPI, then
        // SetMenuItemsList; each step runs from the previous step's callback.
        SyncCartItemsWithMenuItemsList(activity!!)

        // Switches to OngoingFragment through the static BaseActivity.fragment slot, which
        // fragmentCalling then reads.
        backOrders.setOnClickListener {
            BaseActivity.fragment = OngoingFragment()
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
        }

        viewCartItems.setOnClickListener {

            // Opens the cart only when the shown total isn't the literal text "$0.00", so this
            // check relies on the exact text decoratedDecimalFormat produces for a zero total.
            if (fPrice.text.toString() != "$0.00") {
                BaseActivity.fragment = CartItemtakoutFragment()
                BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)
            }

        }


    }

    /**
     * Fetches the server cart before the menu loads. Once the callback finishes, whether the call
     * succeeded or not, it always runs CallMenuItemsAPI, so the menu can show cart quantities
     * already stored in menuItems_new.
     */
    fun SyncCartItemsWithMenuItemsList(context: Context) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(context)

        // The session values and the API key travel inside the JSON body, not as headers; getCart
        // builds the same body.
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        val call = ServiceBaseAPI.url.getCartItems_new(body.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<BMTMenuItems> {

            override fun onResponse(call: Call<BMTMenuItems>, responseObject: Response<BMTMenuItems>) {

                // With a non-2xx reply nothing below runs: menuItems_new keeps its contents and
                // the cart card keeps its visibility.
                if (responseObject.isSuccessful) {

                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    // Cleared before the status checks, so a failed status or an empty cart leaves
                    // no stale items to merge into the menu.
                    menuItems_new.clear()

                    if (responseObject.body()!!.status) { //success

                        // set Cart Items List here
                        if (responseObject.body()!!.data != null) {
                            if (responseObject.body()!!.data!!.cartItems != null) {
                                // The inner null check repeats the one above; only a non-empty
                                // list reaches SyncCartItems, and every other case hides the cart
                                // card.
                                if (responseObject.body()!!.data!!.cartItems != null && responseObject.body()!!.data!!.cartItems!!.isNotEmpty()) {
                                    SyncCartItems(responseObject.body()!!.data!!.cartItems!!)
                                } else HideShowViewCart(View.GONE)

                            } else HideShowViewCart(View.GONE)

                        } else HideShowViewCart(View.GONE)

                    } else {
                        HideShowViewCart(View.GONE)
                        // The !! on message throws if a failed status comes without a message, and
                        // CallMenuItemsAPI below is then skipped.
                        CustomToastMessage().toastMessage(activity!!, responseObject.body()!!.message!!)
                    }

                }

                // Hides the dialog before the menu step, which opens its own dialog when it goes
                // to the network.
                ProgressDialogFactory.hideProgressDialog()

                // Sync Menu Items API call
                CallMenuItemsAPI()

            }

            // A transport failure still loads the menu, but with the cart hidden and no cart
            // quantities merged.
            override fun onFailure(call: Call<BMTMenuItems>, t: Throwable) {
                BaseActivity.onFailureFunction(context, t.toString())

                HideShowViewCart(View.GONE)
                // Sync Menu Items API call
                CallMenuItemsAPI()
            }
        })
    }

    //using Gson fetch MenuItems from Preferences
    private fun CallMenuItemsAPI() {
        // Chooses the cache or the network. Example: Constant.menu_last_updated "X" matching a
        // stored value "X" reads the cached JSON, and any mismatch or a null calls
        // getMenuItemsList.
        val context: Context = activity!!
        val session = SessionManager(context)

        if (isValidateSyncTime(session.getMenuItemsLastUpdated)) {

            // When the cached string is null or empty, no request is made and nothing is rendered,
            // so the list keeps whatever it showed before.
            if (session.getMenuItemsData != null) {
                val length = session.getMenuItemsData!!.length

                if (length > 0) {
                    val gson2Java = Gson()
                    // Parses the cached data object that getMenuItemsList saved with Gson, so the
                    // two must keep the same MenuData shape.
                    val responseObject: MenuData = gson2Java.fromJson(session.getMenuItemsData, MenuData::class.java)

                    if (responseObject.menu != null) {
                        if (responseObject.menu!!.menus != null && responseObject.menu!!.menus!!.isNotEmpty())
                            // The !! on url throws if the cached data has menus but no url.
                            SetMenuItemsList(activity!!, responseObject.menu!!.menus!!, responseObject.url!!)
                        else BaseActivity.responsePopup(activity!!, "No menu items available!")
                    } else BaseActivity.responsePopup(activity!!, "No menu items available!")
                }
            }

        } else {
            getMenuItemsList(Constant.reservationID.toString())
        }
    }

    /**
     * Loads the full menu for Constant.BUSINESS_ID. On success it writes the cache that
     * CallMenuItemsAPI reads on later visits, then renders it.
     */
    private fun getMenuItemsList(reservationID: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)

        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        val call = ServiceBaseAPI.url.restaurantMenuItemsList(body.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<BMTMenuItems> {

            override fun onResponse(call: Call<BMTMenuItems>, responseObject: Response<BMTMenuItems>) {

                if (responseObject.isSuccessful) {

                    BaseActivity.BMT_Images_URL = ""

                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    val response = Gson().toJson(responseObject.body())

                    // The status must be true before the cache is written or the menu shown; a
                    // false status shows the server's message instead.
                    if (responseObject.body()!!.status) { //Success


                        // Save MenuItems Data to SharedPreference here
                        if (Constant.menu_last_updated != null) {
                            // Stores the timestamp and the data together; only the data object is
                            // saved, which is the MenuData form CallMenuItemsAPI parses. This runs
                            // even when the menus list turns out empty.
                            val session = SessionManager(activity!!)
                            session.saveMenuItemsLastUpdateDate(Constant.menu_last_updated!!)
                            val json: String = Gson().toJson(responseObject.body()!!.data)
                            session.saveMenuItemsData(json)
                        }

                        if (responseObject.body()!!.data != null) {
                            if (responseObject.body()!!.data!!.menu != null) {
                                if (responseObject.body()!!.data!!.menu!!.menus != null && responseObject.body()!!.data!!.menu!!.menus!!.isNotEmpty())
                                    SetMenuItemsList(activity!!, responseObject.body()!!.data!!.menu!!.menus!!, responseObject.body()!!.data!!.url!!)
                                else BaseActivity.responsePopup(activity!!, "No menu items available!")
                            } else BaseActivity.responsePopup(activity!!, "No menu items available!")
                        } else BaseActivity.responsePopup(activity!!, "No menu items available!")

                    } else BaseActivity.responsePopup(activity!!, responseObject.body()!!.message!!)

                } else BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))

                // Runs after every onResponse branch; the onFailure path below has no
                // hideProgressDialog call of its own.
                ProgressDialogFactory.hideProgressDialog()

            }

            override fun onFailure(call: Call<BMTMenuItems>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * True only when the global timestamp is non-null, non-empty and equal to the stored one; a
     * null stored value with a set global value gives false and leads to a fetch.
     */
    private fun isValidateSyncTime(menu_last_updated_pref: String?): Boolean {
        return when {
            Constant.menu_last_updated == null -> false
            Constant.menu_last_updated!!.isEmpty() -> false
            Constant.menu_last_updated!! != menu_last_updated_pref -> false
            else -> true
        }
    }

    /**
     * Turns the raw menus into the rendered category list and overlays the cart state. Items are
     * changed in place: each item gets its menu and category identity, full image URLs and only
     * its active toppings. Any exception, such as a null id unwrapped with !!, ends the whole
     * method at the catch, so nothing new is rendered.
     */
    private fun SetMenuItemsList(myContext: Context, data: List<MenuListData>, image_base_url: String) {
        try {
            category_list_new = ArrayList()
            for (i in data.indices) {
                // Menus whose status is "0" are skipped, and only categories whose status is
                // exactly "1" are kept; the status checks are not the same for the two levels.
                if (data[i].menu_status == "0") continue
                for (j in data[i].categories.indices) {
                    val category: Category = data[i].categories!![j]
                    if (category.cat_status != "1") {
                        continue
                    }

                    var modifiedImage = ""
                    // These copied ids are what the cart merge below and cartValues use to find
                    // where an item belongs.
                    category.menu_id = data[i].menu_id!!
                    category.menu_name = data[i].menu_name!!

                    for (k in category.menu_items.indices) {
                        category.menu_items!![k].menu_Id = data[i].menu_id!!
                        category.menu_items!![k].menu_Name = data[i].menu_name!!
                        category.menu_items!![k].cat_name = category.cat_name
                        category.menu_items!![k].cat_id = category.cat_id!!

                        val newImages = ArrayList<String>()
                        for (l in category.menu_items!![k].menuitem_images.indices) {
                            val new_url = category.menu_items!![k].menuitem_images!![l]
                            // Prefixes each stored path with the base URL and a slash. Example:
                            // base "B" and path "p.jpg" give "B/p.jpg". A list that was already
                            // prefixed would get a second prefix.
                            modifiedImage = "$image_base_url/$new_url"
                            newImages.add(modifiedImage)
                        }
                        category.menu_items!![k].menuitem_images.clear()
                        category.menu_items!![k].menuitem_images.addAll(newImages)

                        val newTopping = ArrayList<Topping>()
                        for (topping in category.menu_items!![k].menuitem_toppings.indices) {
                            // Only toppings whose status is "1" survive, so the cart merge and the
                            // adapter never see inactive ones.
                            if (category.menu_items!![k].menuitem_toppings.get(topping).topping_status == "1") {
                                newTopping.add(category.menu_items!![k].menuitem_toppings.get(topping))
                            }
                        }
                        category.menu_items!![k].menuitem_toppings.clear()
                        category.menu_items!![k].menuitem_toppings.addAll(newTopping)

                    }

                    category_list_new.add(category)

                }
            }

            // Opens the first category so something is expanded on first display.
            if (category_list_new.isNotEmpty()) category_list_new.get(0).set_open(true)

            // Merges cart quantities into the menu. A cart item matches a menu item only when the
            // menu id and name, and the item id and name, are all equal; category is not checked.
            // A cart entry with no match is left out of the list without any notice.
            for (menu_item_cart in menuItems_new.indices) {

                for (list_category in category_list_new.indices) {
                    if (menuItems_new.get(menu_item_cart).menu_Id.equals(category_list_new.get(list_category).menu_id) &&
                            menuItems_new.get(menu_item_cart).menu_Name.equals(category_list_new.get(list_category).menu_name)) {

                        for (menu_item_list in category_list_new.get(list_category).menu_items!!.indices) {
                            if (category_list_new.get(list_category).menu_items!!.get(menu_item_list).menuitem_id.equals(menuItems_new.get(menu_item_cart).menuitem_id)
                                    && category_list_new.get(list_category).menu_items!!.get(menu_item_list).menuitem_name.equals(menuItems_new.get(menu_item_cart).menuitem_name)) {
                                // Copied even when null; kot_qty is copied only when the cart has
                                // one, so the menu's own value stays otherwise.
                                category_list_new.get(list_category).menu_items!!.get(menu_item_list).menuitem_qty = menuItems_new.get(menu_item_cart).menuitem_qty

                                if(menuItems_new.get(menu_item_cart).kot_qty != null) {
                                    category_list_new.get(list_category).menu_items!!.get(menu_item_list).kot_qty = menuItems_new.get(menu_item_cart).kot_qty
                                }

                                // Items with a non-empty quantity start with their toppings
                                // expanded.
                                if (category_list_new.get(list_category).menu_items!!.get(menu_item_list).menuitem_qty != null &&
                                        category_list_new.get(list_category).menu_items!!.get(menu_item_list).menuitem_qty!!.isNotEmpty())
                                    category_list_new.get(list_category).menu_items!!.get(menu_item_list).set_toppings_open(true)

                                // Toppings
                                for (menu_item_toppings_cart in menuItems_new[menu_item_cart].menuitem_toppings.indices) {
                                    val toppings_cart = menuItems_new[menu_item_cart].menuitem_toppings.get(menu_item_toppings_cart)
                                    for (menu_item_toppings in category_list_new.get(list_category).menu_items!![menu_item_list].menuitem_toppings.indices) {
                                        val topping: Topping = category_list_new.get(list_category).menu_items!![menu_item_list].menuitem_toppings[menu_item_toppings]
                                        if (topping.topping_status == "1") {
                                            // Toppings match by name alone. Example: a cart
                                            // topping with qty "2" sets qty "2" and isAdded; with
                                            // an empty or null qty the menu topping's qty becomes
                                            // "0" and isAdded keeps its old value.
                                            if (topping.topping_name == toppings_cart.topping_name) {
                                                if (toppings_cart.topping_qty != null && !toppings_cart.topping_qty!!.isEmpty()) {
                                                    topping.topping_qty = toppings_cart.topping_qty
                                                    topping.isAdded = true
                                                } else topping.topping_qty = "0"

                                            }
                                        }
                                    }//topping
                                }//toppings

                            }
                        }


                    }
                }
            }

            // A new adapter is made each time, since category_list_new was replaced above.
            foodMenuHeadersAdapter = TakeOutMenuHeadersAdapter(myContext, this@MenuItemForTakeOurFragment)
            foodMenuHeadersAdapter.addAll(category_list_new)
            // Nested scrolling is turned off and then on again a few lines later, so the last
            // assignment is the one that takes effect.
            ViewCompat.setNestedScrollingEnabled(foodItemsRv, false)
            foodItemsRv.layoutManager = LinearLayoutManager(activity)
            foodItemsRv.adapter = foodMenuHeadersAdapter
            foodItemsRv.setHasFixedSize(false)
            foodItemsRv.isNestedScrollingEnabled = true

            // Sticky category headers come from the adapter's header methods, which this
            // decoration calls.
            val headersDecor = StickyRecyclerHeadersDecoration(foodMenuHeadersAdapter)
            foodItemsRv.addItemDecoration(headersDecor)

            // Only logs scroll-state changes; no paging or loading depends on it.
            foodItemsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Log.e("newState", "SCROLL_STATE_FLING")
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        Log.e("newState", "SCROLL_STATE_TOUCH_SCROLL")
                    } else {
                        Log.e("newState", "Do Something")
                    }
                }
            })

            // An empty filtered list shows the no-data view in place of the RecyclerView.
            if (category_list_new.isEmpty()) {
                foodItemsRv.visibility = View.GONE
                rrNodata.visibility = View.VISIBLE
                txt_nodata.visibility = View.VISIBLE
            } else {
                foodItemsRv.visibility = View.VISIBLE
                rrNodata.visibility = View.GONE
                txt_nodata.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Public entry that only calls cartValues; it uploads the whole of menuItems_new as the new
     * cart.
     */
    fun SavecartValues() {
        cartValues()
    }

    /**
     * Serialises menuItems_new into the CartItems JSON and sends it. Each cart item gets its own
     * menu, category and item wrapper, and items from the same menu are not grouped. Example: two
     * items make a CartItems array of two entries, each holding one category with one menu item.
     */
    fun cartValues() {

        // Cart Json Object
        itemsCount = 0 // initialize
        itemsPrice = 0.0f // initialize

        val cart_jsonObject = JSONObject()
        val bodyCartItemsJsonArray = JSONArray()
        // An empty cart still sends a request, with an empty CartItems array.
        for (i in menuItems_new.indices) { // Loop 1 Start
            val bodyCartItems = JSONObject()
            bodyCartItems.put("Menu_id", menuItems_new[i].menu_Id)
            bodyCartItems.put("Menu_name", menuItems_new[i].menu_Name)

            val categoryJsonArray = JSONArray()
            val categoryJsonObject = JSONObject()
            categoryJsonObject.put("cat_id", menuItems_new[i].cat_id)
            categoryJsonObject.put("cat_name", menuItems_new[i].cat_name)

            val menuitemsJsonArray = JSONArray()
            val menuitemsJsonObject = JSONObject()
            menuitemsJsonObject.put("menuitem_id", menuItems_new[i].menuitem_id)
            menuitemsJsonObject.put("menuitem_name", menuItems_new[i].menuitem_name)
            menuitemsJsonObject.put("menuitem_type", menuItems_new[i].menuitem_type)
            menuitemsJsonObject.put("menuitem_qty", menuItems_new[i].menuitem_qty)
            menuitemsJsonObject.put("menuitem_desc", menuItems_new[i].menuitem_desc)
            menuitemsJsonObject.put("menuitem_price", menuItems_new[i].menuitem_price)
            menuitemsJsonObject.put("menuitem_discount", menuItems_new[i].menuitem_discount)
            menuitemsJsonObject.put("kot_qty", menuItems_new[i].kot_qty)

            val toppingsJsonArray = JSONArray()
            if (menuItems_new[i].menuitem_toppings.isNotEmpty()) {
                // Loop 2 Start
                for (toppings in menuItems_new[i].menuitem_toppings){
                    // Menu Toppings
                    if (toppings.isAdded) {
                        val toppingsJsonObj = JSONObject()
                        toppingsJsonObj.put("topping_name", toppings.topping_name)
                        toppingsJsonObj.put("topping_price", toppings.topping_price)
                        toppingsJsonObj.put("topping_qty", toppings.topping_qty)
                        toppingsJsonObj.put("kot_top_qty", toppings.kot_top_qty)
                        toppingsJsonArray.put(toppingsJsonObj)

                    }
                }
            }

            val images_array = ArrayList<String>()
            if (menuItems_new[i].menuitem_images.isNotEmpty()) {
                // Image URLs are sent as held, without adding or removing a base URL prefix.
                for (images in menuItems_new[i].menuitem_images){
                    val new_url: String = images
                    images_array.add(new_url)
                }
            }

            menuitemsJsonObject.put("menuitem_images", JSONArray(images_array))
            menuitemsJsonObject.put("menuitem_toppings", toppingsJsonArray)

            menuitemsJsonArray.put(menuitemsJsonObject)
            categoryJsonObject.put("menu_items", menuitemsJsonArray)
            categoryJsonArray.put(categoryJsonObject)
            bodyCartItems.put("Categories", categoryJsonArray)

            bodyCartItemsJsonArray.put(bodyCartItems)

        } // Loop 1 End

        cart_jsonObject.put("CartItems", bodyCartItemsJsonArray)

        // Prepare request object here
        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        // Holds the nested object itself, not a string, so in the final body it is serialised as
        // nested JSON.
        body.put("cart_json", cart_jsonObject)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        addToCart(mContext, body.toString())

    }

    /**
     * Posts the cart. On a true status it recomputes totals from the local list for quick
     * feedback, then calls getCart to replace the list with the server's version.
     */
    fun addToCart(myContext: Context, body: String) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.url.addToCart(body, BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    // Turns the Gson JsonObject back into text and then an org.json object, so
                    // that getBoolean and getString can be used; getString throws if message is
                    // missing.
                    val response = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + response)

                    if (response.getBoolean("status")) {
                        CustomToastMessage().toastMessage(myContext, response.getString("message"))
                        itemsCount = 0
                        itemsPrice = 0.0f
                        calculateCartValues()
                        // Started while this call's dialog is still open; getCart opens its own
                        // dialog, and the hideProgressDialog below runs right after.
                        getCart(activity!!)
                    } else BaseActivity.responsePopup(myContext, response.optString("message"))

                } else
                    BaseActivity.responsePopup(myContext, myContext.getString(R.string.ConnectionProblem))

                ProgressDialogFactory.hideProgressDialog()
            }

            // A transport failure leaves the local cart as it is and does not refresh it.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Fetches the cart again after an upload. Unlike the first sync, it never loads the menu.
     */
    @Throws(JSONException::class)
    fun getCart(context: Context) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(context)

        val body = JSONObject()
        body.put("res_id", Constant.reservationID.toString())
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)

        val call = ServiceBaseAPI.url.getCartItems_new(body.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<BMTMenuItems> {

            override fun onResponse(call: Call<BMTMenuItems>, responseObject: Response<BMTMenuItems>) {

                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    // Cleared before the checks. An empty or missing cart leaves the list empty,
                    // and calculateCartValues does not run, so the shown price and card keep their
                    // earlier state.
                    menuItems_new.clear()

                    if (responseObject.body()!!.status) { //success

                        // set Cart Items List here
                        if (responseObject.body()!!.data != null) {

                            if (responseObject.body()!!.data!!.cartItems != null) {
                                if (responseObject.body()!!.data!!.cartItems != null && responseObject.body()!!.data!!.cartItems!!.isNotEmpty()) {
                                    SyncCartItems(responseObject.body()!!.data!!.cartItems!!)
                                }
                            }
                        }

                    } else CustomToastMessage().toastMessage(activity!!, responseObject.body()!!.message!!)

                } else BaseActivity.responsePopup(activity!!, context.getString(R.string.ConnectionProblem))

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BMTMenuItems>, t: Throwable) {
                BaseActivity.onFailureFunction(context, t.toString())
            }
        })
    }

    /**
     * Flattens menus, then categories, then items, into menuItems_new, stamping each item with its
     * menu and category ids, then recomputes the totals. The items added are the server objects
     * themselves, not copies.
     */
    private fun SyncCartItems(menus: List<MenuListData>) {

        menuItems_new.clear()

        // Loop 1 Start
        for (menulist in menus.indices) {

            // Loop 2 Start
            for (categorieslist in menus.get(menulist).categories.indices) {

                for (menuItems in menus.get(menulist).categories.get(categorieslist).menu_items!!.indices) {
                    menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems].menu_Id = menus.get(menulist).menu_id!!
                    menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems].menu_Name = menus.get(menulist).menu_name!!
                    menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems].cat_id = menus.get(menulist).categories.get(categorieslist).cat_id!!
                    menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems].cat_name = menus.get(menulist).categories.get(categorieslist).cat_name

                    // Loop 4 Start
                    for (toppings in menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems].menuitem_toppings.indices) {
                        // Every topping in a server cart item is marked added, so the next
                        // cartValues sends all of them back.
                        menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems].menuitem_toppings.get(toppings).isAdded = true
                    } // Loop 4 End

                    menuItems_new.add(menus.get(menulist).categories.get(categorieslist).menu_items!![menuItems])
                }
            } /*Loop 2 End*/
        } /*Loop 1 End*/

        calculateCartValues()

    }

    /**
     * Recomputes the total price and the item label from menuItems_new. Example: price "5.50" with
     * menuitem_qty "2" adds 11.0; one topping at "1.25" with qty "3" adds 3.75; the total is
     * 14.75.
     */
    fun calculateCartValues() {
        try {

            itemsCount = 0 //initialize
            itemsPrice = 0.0f //initialize

            if (menuItems_new.isEmpty()) HideShowViewCart(View.GONE)
            else HideShowViewCart(View.VISIBLE)

            // The count is the number of distinct cart entries, not the sum of quantities;
            // itemsCount stays zero.
            noOfItems!!.setText(menuItems_new.size.toString() + " items")


            for (i in menuItems_new.indices) { // Loop 1 Start

                if (menuItems_new.get(i).menuitem_price != null) {
                    menuItems_new.get(i).qty // Loop1 quantity

                    // Falls back to the qty field when menuitem_qty is null; a non-numeric
                    // menuitem_qty throws, and the catch then leaves fPrice unchanged.
                    var quantity1 = menuItems_new.get(i).qty
                    if (menuItems_new.get(i).menuitem_qty != null) {
                        quantity1 = menuItems_new.get(i).menuitem_qty!!.toFloat()
                    }
                    val priceForEach = menuItems_new.get(i).menuitem_price!!.toFloat()

                    itemsPrice = itemsPrice + (priceForEach * quantity1)

                    // A topping with no price adds nothing
                    var parsedmenuitem_qtyToppings = 0
                    val arrayOfToppings = menuItems_new.get(i).menuitem_toppings
                    if (arrayOfToppings.isNotEmpty()) { // Loop 2 Start
                        for (j in arrayOfToppings.indices) {
                            val p = arrayOfToppings.get(j).topping_price
                            // A null topping_price throws here, and an empty one skips that
                            // topping. An empty topping_qty counts as 0, and a null one throws.
                            if (!p!!.isEmpty()) {
                                val tp = arrayOfToppings.get(j).topping_qty
                                parsedmenuitem_qtyToppings = if (tp != "") tp!!.toInt() else 0

                            itemsPrice += parsedmenuitem_qtyToppings * java.lang.Float.parseFloat(arrayOfToppings.get(j).topping_price!!)
                            }
                        }
                    } // Loop 2 end
                }

            } // Loop 1 end

            // The float total goes through decoratedDecimalFormat, whose output the viewCartItems
            // check compares against "$0.00".
            fPrice.text = BaseActivity.decoratedDecimalFormat(itemsPrice.toString())
            if (menuItems_new.size > 0) HideShowViewCart(View.VISIBLE)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The one place that changes the cart card's visibility; callers pass View.GONE or
     * View.VISIBLE.
     */
    fun HideShowViewCart(visibility: Int) {
        cardview_cart!!.visibility = visibility
    }

    /**
     * Only records the query.
     */
    override fun onSearch(search_string: String) {
        this.search_string = search_string
    }

    override fun onSearchCancel() {
        // Not necessary
    }

}
