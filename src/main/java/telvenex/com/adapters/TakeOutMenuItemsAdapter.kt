/*
 * Renders take-out menu items as rows with a discount-tagged title, image, price, quantity stepper
 * and an expandable toppings list, and keeps the fragment's cart list `menuItems_new` in step with
 * quantity changes. `onBindViewHolder` fills a row and wires click listeners. Those listeners call
 * `IncreaseQty` or `DecreaseQty`, which rewrite the `MenuItem`'s string `menuitem_qty` and either
 * update, add or remove the matching cart entry, then the fragment's `SavecartValues` is called.
 * Cart entries are the same `MenuItem` instances held in `data`, so changes made through either
 * list show in both.
 */
package telvenex.com.adapters

import android.content.Context
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.fragment.MenuItemForTakeOurFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping
import telvenex.com.utils.Constant

class TakeOutMenuItemsAdapter(val myContext: Context, internal var data: ArrayList<MenuItem>,
                              val b2FoodOrderFragment: MenuItemForTakeOurFragment) : RecyclerView.Adapter<TakeOutMenuItemsAdapter.MyViewHolder>() {
    /**
     * Created once in `init` from `myContext` and reused for every row inflation.
     */
    private val inflater: LayoutInflater

    /**
     * An out-of-range position throws from `removeAt`; the whole list is then redrawn rather than
     * animating one removal.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(myContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_takeout_menu_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Each bind builds a fresh toppings adapter and fresh click listeners; the listeners capture
     * `menu_item` and this `position`.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val menu_item = data[position]
        // The try covers only the binding itself, so a bad quantity or null currency leaves the
        // row partly bound. Exceptions thrown later inside the click listeners are not caught
        // here.
        try {
            var title = menu_item.menuitem_name
            val menuitem_discount = menu_item.menuitem_discount
            if (!menuitem_discount.isNullOrEmpty()) {
                var discount_value = menuitem_discount
                // A value such as "10%" is shown as is, while "10" gets the currency prefix from
                // `Constant.KEY_Currency` (the `!!` throws if it is null). The result is appended
                // as a green HTML span that `Html.fromHtml` renders.
                if (!discount_value.contains("%"))
                    discount_value = Constant.KEY_Currency!! + discount_value
                title += "  <font color='green'>(Disc. $discount_value)</font>"
                holder.itemstotalDiscount.setVisibility(View.GONE)
            } else
                holder.itemstotalDiscount.setVisibility(View.GONE)
            holder.name.setText(Html.fromHtml(title))

            holder.foodItemDesc.setText(menu_item.menuitem_desc)
            holder.foodTopups.setText("TopUps")
            setDataToToppingsRV(holder.topupsRecyclerView, menu_item.menuitem_toppings, position, menu_item)

            // This is a provisional visibility for the toppings header; the quantity branch below
            // sets it again when the quantity is above zero.
            if (menu_item.menuitem_toppings.isEmpty() || !menu_item.is_toppings_open())
                holder.ll_topups.setVisibility(View.GONE)
            else
                holder.ll_topups.setVisibility(View.VISIBLE)

            if (menu_item.menuitem_images.isNotEmpty()) {
                BaseActivity.imageDownload(myContext, menu_item.menuitem_images[0], holder.image_)
            } else {
                holder.image_.setImageResource(R.drawable.no_image)
            }

            // A null quantity is stored back as "0" so the `parseInt` below and the later stepper
            // arithmetic have a number to work on.
            if (menu_item.menuitem_qty == null)
                menu_item.menuitem_qty = "0"
            holder.count_menu.setText(menu_item.menuitem_qty)
            holder.totalPrice.setText(BaseActivity.decoratedDecimalFormat(menu_item.menuitem_price))

            val qty = Integer.parseInt(menu_item.menuitem_qty)

            // A positive quantity swaps the add button for the stepper; zero shows only the add
            // button and hides all toppings UI.
            if (qty > 0) {
                holder.llAddToCartView.setVisibility(View.GONE)
                holder.llAddView.setVisibility(View.VISIBLE)

                if (menu_item.menuitem_toppings.isNotEmpty()) {
                    var kot_qty = 0
                    if (!menu_item.kot_qty.isNullOrEmpty())
                        kot_qty = Integer.parseInt(menu_item.kot_qty)

                    // The toppings header shows only while the quantity exceeds the KOT quantity.
                    // For example, kot_qty 2 and qty 3 opens it, while kot_qty 3 and qty 3 hides
                    // it.
                    if (kot_qty < qty) {
                        menu_item.set_toppings_open(true)
                        holder.ll_topups.setVisibility(View.VISIBLE)
                    } else {
                        menu_item.set_toppings_open(false)
                        holder.ll_topups.setVisibility(View.GONE)
                    }

                    if (menu_item.is_toppings_open()) {
                        menu_item.set_toppings_open(true)
                        holder.topupsRecyclerView.setVisibility(View.VISIBLE)
                    } else {
                        menu_item.set_toppings_open(true)
                        holder.topupsRecyclerView.setVisibility(View.GONE)
                    }
                } else {
                    menu_item.set_toppings_open(false)
                    holder.topupsRecyclerView.setVisibility(View.GONE)
                    holder.ll_topups.setVisibility(View.GONE)
                }
            } else {
                menu_item.set_toppings_open(false)
                holder.llAddToCartView.setVisibility(View.VISIBLE)
                holder.llAddView.setVisibility(View.GONE)
                holder.ll_topups.setVisibility(View.GONE)
                holder.topupsRecyclerView.setVisibility(View.GONE)
            }

            // The count text is updated directly without a rebind, so row visibilities are not
            // recomputed until the next bind.
            holder.plus_menu.setOnClickListener {
                IncreaseQty(menu_item, position, holder.count_menu)
                b2FoodOrderFragment.SavecartValues()
            }

            holder.minus_menu.setOnClickListener {
                // The quantity is re-read here rather than taken from the bind-time `qty`, because
                // the stepper may already have changed it. For example, qty 3 with kot_qty 3
                // ignores the tap.
                val qty = Integer.parseInt(menu_item.menuitem_qty)
                var kot_qty = 0
                if (!menu_item.kot_qty.isNullOrEmpty())
                    kot_qty = Integer.parseInt(menu_item.kot_qty)

                // Only the quantity above the KOT quantity can be decreased
                if (kot_qty < qty) {
                    DecreaseQty(menu_item, position, holder.count_menu)
                    b2FoodOrderFragment.SavecartValues()
                }
            }

            holder.llAddToCartView.setOnClickListener {

                // `qty` is the value captured when the row was bound, not the current
                // `menuitem_qty`.
                if (qty > 0) {
                    Log.i("toppingsSize", "" + menu_item.menuitem_toppings.size)
                    Log.i("cartItemssSize", "" + b2FoodOrderFragment.menuItems_new.size)
                    b2FoodOrderFragment.SavecartValues()
                } else {
                    IncreaseQty(menu_item, position, holder.count_menu)
                    // The rebind is needed so the add button is replaced by the stepper now that
                    // the quantity is 1.
                    notifyItemChanged(position)
                    b2FoodOrderFragment.SavecartValues()
                }
            }

            // The toggle reads the inner list's current visibility and records the new state on
            // the item through `set_toppings_open`.
            holder.ll_topups.setOnClickListener {
                if (holder.topupsRecyclerView.getVisibility() == View.VISIBLE) {
                    holder.topupsRecyclerView.setVisibility(View.GONE)
                    holder.imgDownArrow.setImageResource(R.mipmap.down_arrow_hash)
                    menu_item.set_toppings_open(false)
                } else {
                    holder.topupsRecyclerView.setVisibility(View.VISIBLE)
                    holder.imgDownArrow.setImageResource(R.mipmap.up_arrow_hash)
                    menu_item.set_toppings_open(true)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * For example, 5 becomes 4 and the cart entry is updated, 1 becomes 0 and the cart entry is
     * removed, and 0 returns with no change.
     */
    private fun DecreaseQty(model: MenuItem, position: Int, count: TextView) {

        val remainingQuantity = Integer.parseInt(model.menuitem_qty)
        if (remainingQuantity <= 1) {
            if (remainingQuantity <= 0)
                return
            val qty = remainingQuantity - 1
            model.set_toppings_open(false)
            count.text = qty.toString()
            model.menuitem_qty = qty.toString()

            var is_exist = false
            // A cart entry matches only when all five identifying fields are equal. Breaking right
            // after `removeAt` keeps the loop from reading shifted indices.
            for (i in b2FoodOrderFragment.menuItems_new.indices) {
                if (model.menu_Id.equals(b2FoodOrderFragment.menuItems_new[i].menu_Id) &&
                        model.menu_Name.equals(b2FoodOrderFragment.menuItems_new[i].menu_Name) &&
                        model.cat_id.equals(b2FoodOrderFragment.menuItems_new[i].cat_id) &&
                        model.cat_name.equals(b2FoodOrderFragment.menuItems_new[i].cat_name) &&
                        model.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[i].menuitem_id)) {
                    b2FoodOrderFragment.menuItems_new.removeAt(i)
                    is_exist = true
                    break
                }
            }
            if (is_exist) {
                b2FoodOrderFragment.SavecartValues()
            }

        } else {
            val qty = remainingQuantity - 1
            count.text = qty.toString()
            model.menuitem_qty = qty.toString()
            model.set_toppings_open(true)
            UpdateItemInCart(model)
        }
    }

    /**
     * There is no upper bound; the new count is written to both the view and the model before the
     * cart is synced.
     */
    private fun IncreaseQty(model: MenuItem, position: Int, count: TextView) {
        val remainingQuantity = Integer.parseInt(model.menuitem_qty)

        val qty = remainingQuantity + 1
        count.text = qty.toString()
        model.menuitem_qty = qty.toString()
        model.set_toppings_open(true)
        UpdateItemInCart(model)

    }

    /**
     * Updates the cart entry with the same five-field identity in place, or appends the item if
     * none exists.
     */
    private fun UpdateItemInCart(model: MenuItem) {
        var is_exist = false
        for (i in b2FoodOrderFragment.menuItems_new.indices) {
            if (model.menu_Id.equals(b2FoodOrderFragment.menuItems_new[i].menu_Id) &&
                    model.menu_Name.equals(b2FoodOrderFragment.menuItems_new[i].menu_Name) &&
                    model.cat_id.equals(b2FoodOrderFragment.menuItems_new[i].cat_id) &&
                    model.cat_name.equals(b2FoodOrderFragment.menuItems_new[i].cat_name) &&
                    model.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[i].menuitem_id)) {
                // The slot is replaced with this exact `model` instance, so the cart and `data`
                // share the object.
                b2FoodOrderFragment.menuItems_new[i] = model
                is_exist = true
                break
            }
        }
        if (!is_exist) {
            // Before a first insert, only toppings whose `isAdded` is false are kept. Because the
            // list is cleared and refilled in place, the removed toppings also disappear from this
            // adapter's row.
            val menuitem_toppings_new = ArrayList<Topping>()
            for (i in model.menuitem_toppings.indices) {
                if (!model.getMenuitem_toppings().get(i).isAdded) {
                    menuitem_toppings_new.add(model.getMenuitem_toppings()
                            .get(i))
                }
            }
            model.menuitem_toppings.clear()
            model.menuitem_toppings.addAll(menuitem_toppings_new)

            b2FoodOrderFragment.menuItems_new.add(model)
        }
    }

    /**
     * Returning the position makes every row its own view type, so a holder is never reused for a
     * different position and `onCreateViewHolder` runs once per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * All child views are looked up once per holder; a cast throws if a layout id refers to a view
     * of a different type.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image_: ImageView
        val name: TextView
        val itemstotalDiscount: TextView
        val foodItemDesc: TextView
        val totalPrice: TextView
        val plus_menu: LinearLayout
        val count_menu: TextView
        val minus_menu: LinearLayout
        val llAddToCartView: LinearLayout
        val llAddView: LinearLayout
        val topupsRecyclerView: RecyclerView
        val ll_topups: LinearLayout
        val imgDownArrow: ImageView
        val foodTopups: TextView


        init {
            image_ = view.findViewById<View>(R.id.foodItemImgs) as ImageView
            name = view.findViewById<View>(R.id.foodItemNames) as TextView
            itemstotalDiscount = view.findViewById<View>(R.id.itemstotalDiscounts) as TextView
            foodItemDesc = view.findViewById<View>(R.id.foodMenuItemDesc) as TextView
            totalPrice = view.findViewById<View>(R.id.itemstotalPrices) as TextView
            plus_menu = view.findViewById<View>(R.id.plus_menu) as LinearLayout
            count_menu = view.findViewById<View>(R.id.count_menu) as TextView
            minus_menu = view.findViewById<View>(R.id.minus_menu) as LinearLayout
            llAddToCartView = view.findViewById<View>(R.id.llAddToCartView) as LinearLayout
            llAddView = view.findViewById<View>(R.id.llAddView) as LinearLayout
            topupsRecyclerView = view.findViewById<View>(R.id.checkoutTopupsRecyclerViews) as RecyclerView
            ll_topups = view.findViewById<View>(R.id.ll_topups) as LinearLayout
            imgDownArrow = view.findViewById<View>(R.id.imgDownArrow) as ImageView
            foodTopups = view.findViewById<View>(R.id.foodTopups) as TextView

        }
    }

    fun fragmentCalling() {
        // The call throws unless `myContext` is a `FragmentActivity` and `BaseActivity.fragment`
        // is non-null. The transaction replaces whatever occupies `frame_container`.
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    /**
     * The item's toppings list is handed to `TakeOutMenuTopupsAdapter` by reference, along with
     * the row position, the item and the fragment. Nested scrolling is turned off so the outer
     * list does the scrolling.
     */
    private fun setDataToToppingsRV(topupsRecyclerView: RecyclerView, topupsList: ArrayList<Topping>, position: Int, menuItem: MenuItem) {
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false)
        val adapter = TakeOutMenuTopupsAdapter(myContext, topupsList, position, menuItem, b2FoodOrderFragment)
        topupsRecyclerView.setLayoutManager(LinearLayoutManager(myContext, RecyclerView.VERTICAL, false))
        topupsRecyclerView.setItemAnimator(DefaultItemAnimator())
        topupsRecyclerView.setAdapter(adapter)
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.setNestedScrollingEnabled(false)
    }
}
