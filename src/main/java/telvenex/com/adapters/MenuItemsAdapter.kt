/*
 * Binds a list of menu items to rows that show name, discount, description, price, an image, a
 * quantity counter and an expandable list of toppings. Plus, minus and add taps change the item's
 * quantity string on the model, then mirror the change into the fragment's menuItems_new cart list
 * and call SavecartValues on the fragment. Cart entries are matched to a row by five fields: menu
 * id, menu name, category id, category name and item id. Each item's is_toppings_open flag and its
 * kot quantity decide whether the toppings panel shows. The toppings themselves go to a nested
 * MenuTopupsAdapter.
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
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping
import telvenex.com.utils.Constant

/**
 * data is held by reference and its MenuItem objects are changed in place, so quantity and
 * toppings changes are visible to whoever else holds those objects.
 */
class MenuItemsAdapter( val myContext: Context, internal var data: ArrayList<MenuItem>, val b2FoodOrderFragment: FoodOrderFragment ) :
    RecyclerView.Adapter<MenuItemsAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater

    /**
     * position must be within data; the whole list is redrawn rather than one removal being
     * animated.
     */
    fun delete(position: Int) {
        data!!.removeAt(position)
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(myContext)
    }

    /**
     * myContext must be a FragmentActivity and BaseActivity.fragment must be non-null, otherwise
     * the cast or the !! throws.
     */
    fun fragmentCalling() {
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemsAdapter.MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_menu_item, parent, false)
        return MyViewHolder(view)
    }


    /**
     * Any exception during binding is caught and printed, which leaves the rest of that row's
     * views as they were when it was last bound.
     */
    override fun onBindViewHolder(holder: MenuItemsAdapter.MyViewHolder, position: Int) {
        val menu_item_ = data!![position]
        try {
            var title = menu_item_!!.getMenuitem_name()
            var discount_value: String = ""
            // A non-empty discount is appended to the title as green HTML, which is why
            // Html.fromHtml renders the name below.
            if (menu_item_!!.getMenuitem_discount() != null && menu_item_!!.getMenuitem_discount()
                    .length != 0
            )
            {
                discount_value = menu_item_!!.getMenuitem_discount()
                // A value without "%" is treated as an amount, so "5" becomes the currency key
                // followed by 5, while "10%" is shown as is.
                if (!discount_value.contains("%"))
                    discount_value = Constant.KEY_Currency!! + discount_value
                title = "$title  <font color='green'>(Disc. $discount_value)</font>"
                holder.itemstotalDiscount.visibility = View.GONE

            } else {
                holder.itemstotalDiscount.visibility = View.GONE
            }

            holder.name.text = Html.fromHtml(title)
            holder.foodItemDesc.text = menu_item_!!.getMenuitem_desc()
            holder.foodTopups.text = "TopUps"

            setDataToToppingsRV(
                holder.topupsRecyclerView,
                menu_item_!!.getMenuitem_toppings(),
                position,
                menu_item_!!
            )

            // This first visibility pass depends only on the stored flag; the quantity check below
            // can override it.
            if (menu_item_!!.getMenuitem_toppings().isNotEmpty()) {
                if (menu_item_!!.is_toppings_open()) {
                    holder.ll_topups.visibility = View.VISIBLE
                } else {
                    holder.ll_topups.visibility = View.GONE
                }
            } else {
                holder.ll_topups.visibility = View.GONE
            }

            if (menu_item_!!.getMenuitem_images().isNotEmpty()) {
                BaseActivity.imageDownload(myContext, menu_item_!!.getMenuitem_images()[0], holder.image_)
            } else {
                holder.image_.setImageResource(R.drawable.no_image)
            }

            // A missing quantity is written back to the model as "0", so later toInt calls here
            // and in the click handlers see a number.
            if (menu_item_!!.getMenuitem_qty() == null)
                menu_item_!!.setMenuitem_qty("0")

            holder.count_menu.text = menu_item_!!.getMenuitem_qty()
            holder.totalPrice.text = BaseActivity.decoratedDecimalFormat(menu_item_!!.getMenuitem_price())

            // The quantity must parse as an Int; this value is captured by the add-to-cart
            // listener below and is not refreshed if the quantity changes later.
            var qty = menu_item_!!.getMenuitem_qty()!!.toInt()

            if (qty > 0)
            {
                holder.llAddToCartView.visibility = View.GONE
                holder.llAddView.visibility = View.VISIBLE

                if (menu_item_!!.getMenuitem_toppings().isNotEmpty())
                {

                    var kot_qty = 0
                    // kot quantity is an optional numeric string, and empty or null counts as 0.
                    if (menu_item_!!.getKot_qty() != null && menu_item_!!.getKot_qty().length != 0) {
                        kot_qty = menu_item_!!.getKot_qty().toInt()
                    }

                    // The toppings panel opens only while more units are in the cart than the kot
                    // quantity, e.g. qty 3 with kot 2 shows it, while qty 2 with kot 2 hides it.
                    if (kot_qty < qty ) {
                        menu_item_!!.is_toppings_open = true
                        holder.ll_topups.visibility = View.VISIBLE
                    } else {
                        menu_item_!!.is_toppings_open = false
                        holder.ll_topups.visibility = View.GONE
                    }

                    if (menu_item_!!.is_toppings_open()) {
                        menu_item_!!.is_toppings_open = true
                        holder.topupsRecyclerView.visibility = View.VISIBLE
                    } else {
                        menu_item_!!.is_toppings_open = true
                        holder.topupsRecyclerView.visibility = View.GONE
                    }
                } else {
                    menu_item_!!.is_toppings_open = false
                    holder.topupsRecyclerView.visibility = View.GONE
                    holder.ll_topups.visibility = View.GONE
                }

            } else {
                menu_item_!!.is_toppings_open = false
                holder.llAddToCartView.visibility = View.VISIBLE
                holder.llAddView.visibility = View.GONE
                holder.ll_topups.visibility = View.GONE
                holder.topupsRecyclerView.visibility = View.GONE
            }

            holder.plus_menu.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    IncreaseQty(menu_item_!!, position, holder.count_menu)
                    b2FoodOrderFragment.SavecartValues()
                }
            })

            // Decrease is refused once qty reaches the kot quantity, so with kot 2 a tap at qty 3
            // drops it to 2 and further taps do nothing.
            holder.minus_menu.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val qty = menu_item_!!.getMenuitem_qty()!!.toInt()

                    var kot_qty = 0
                    if (menu_item_!!.getKot_qty() != null && menu_item_!!.getKot_qty().length != 0) {
                        kot_qty = menu_item_!!.getKot_qty().toInt()
                    }

                    if (kot_qty < qty) {
                        DecreaseQty(menu_item_!!, position, holder.count_menu)
                        b2FoodOrderFragment.SavecartValues()
                    }
                }
            })

            holder.llAddToCartView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {

                    // Uses the qty read at bind time, so this tap acts on the state the row was
                    // last drawn with.
                    if (qty > 0)
                    {
                        Log.i("toppingsSize", ""+menu_item_!!.getMenuitem_toppings().size)
                        Log.i("cartItemssSize", ""+b2FoodOrderFragment.menuItems_new.size)

                        b2FoodOrderFragment.SavecartValues()

                    } else {

                        // Going from 0 to 1 adds the item to the cart, and notifyItemChanged
                        // rebinds the row so it swaps to the counter view.
                        IncreaseQty(menu_item_!!, position, holder.count_menu)
                        notifyItemChanged(position)
                        b2FoodOrderFragment.SavecartValues()
                    }
                }
            })

            // Toggles only the nested list and arrow icon and records the choice in
            // is_toppings_open, so a later rebind keeps it.
            holder.ll_topups.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View)
                {
                    if (holder.topupsRecyclerView.getVisibility() == View.VISIBLE){
                        holder.topupsRecyclerView.visibility = View.GONE
                        holder.imgDownArrow.setImageResource(R.mipmap.down_arrow_hash)
                        menu_item_!!.is_toppings_open = false
                    }
                    else{
                        holder.topupsRecyclerView.visibility = View.VISIBLE
                        holder.imgDownArrow.setImageResource(R.mipmap.up_arrow_hash)
                        menu_item_!!.is_toppings_open = true
                    }
                }
            })

        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * The first group of views is looked up in init and the rest in property initializers; all of
     * them run once per holder at construction.
     */
    inner class MyViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View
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
        val topupsRecyclerView = itemView.findViewById<RecyclerView>(R.id.checkoutTopupsRecyclerView)
        val ll_topups = itemView.findViewById<LinearLayout>(R.id.ll_topups)
        val imgDownArrow = itemView.findViewById<ImageView>(R.id.imgDownArrow)
        val foodTopups = itemView.findViewById<TextView>(R.id.foodTopups)


        init {
            view = itemView!!
            image_ = itemView.findViewById<View>(R.id.foodItemImg) as ImageView
            name = itemView.findViewById<View>(R.id.foodItemName) as TextView
            itemstotalDiscount = itemView.findViewById<View>(R.id.itemstotalDiscount) as TextView
            foodItemDesc = itemView.findViewById<View>(R.id.foodMenuItemDesc) as TextView
            totalPrice = itemView.findViewById<View>(R.id.itemstotalPrice) as TextView
            plus_menu = itemView.findViewById<View>(R.id.plus_menu) as LinearLayout
            count_menu = itemView.findViewById<View>(R.id.count_menu) as TextView
            minus_menu = itemView.findViewById<View>(R.id.minus_menu) as LinearLayout
            llAddToCartView = itemView.findViewById<View>(R.id.llAddToCartView) as LinearLayout
            llAddView = itemView.findViewById<View>(R.id.llAddView) as LinearLayout

        }
    }

    /**
     * Three cases: qty 0 or less does nothing, qty 1 drops to 0 and removes the matching cart
     * entry, and anything higher decrements and updates the entry.
     */
    private fun DecreaseQty(model: MenuItem, position: Int, count: TextView) {

        var qty = model.getMenuitem_qty()!!.toInt()
        if (qty <= 1) {
            // A zero quantity has nothing to remove, so the cart and counter stay untouched.
            if (qty <= 0) {

            } else {
                var is_exist = false
                qty--
                model.is_toppings_open = false
                count.text = qty.toString()
                model.setMenuitem_qty(qty.toString())

                val size = b2FoodOrderFragment.menuItems_new.size
                // Stops at the first entry matching on all five fields, so at most one cart entry
                // is removed.
                for (i in 0 until size) {
                    if (model.menu_Id.equals(b2FoodOrderFragment.menuItems_new[i].menu_Id)
                        && model.menu_Name.equals(b2FoodOrderFragment.menuItems_new[i].menu_Name)
                        && model.cat_id.equals(b2FoodOrderFragment.menuItems_new[i].cat_id)
                        && model.cat_name.equals(b2FoodOrderFragment.menuItems_new[i].cat_name)
                        && model.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[i].menuitem_id)
                    ) {
                        b2FoodOrderFragment.menuItems_new.removeAt(i)
                        is_exist = true
                        break
                    }
                }
                // SavecartValues runs here only if an entry was actually removed; callers in this
                // class also call it after every decrease.
                if (is_exist) {
                    b2FoodOrderFragment.SavecartValues()
                }
            }
        } else {
            // Above 1, the entry stays in the cart and is overwritten with the updated model.
            qty--
            count.text = qty.toString()
            model.setMenuitem_qty(qty.toString())
            model.is_toppings_open = true
            UpdateItemInCart(model)
        }
    }

    /**
     * No upper bound is applied; the incremented string is written to the model and the counter
     * text, then merged into the cart.
     */
    private fun IncreaseQty(model: MenuItem, position: Int, count: TextView) {

            var qty = model.getMenuitem_qty()!!.toInt()
            qty++
            count.text = qty.toString()
            model.setMenuitem_qty(qty.toString())
            model.is_toppings_open = true
            UpdateItemInCart(model)
    }

    /**
     * Replaces the first cart entry whose five identifying fields match the model; if none
     * matches, the model itself is appended.
     */
    private fun UpdateItemInCart(model: MenuItem) {
        var is_exist = false

        val size = b2FoodOrderFragment.menuItems_new.size
        for (i in 0 until size) {
            if (model.menu_Id.equals(b2FoodOrderFragment.menuItems_new[i].menu_Id)
                && model.menu_Name.equals(b2FoodOrderFragment.menuItems_new[i].menu_Name)
                && model.cat_id.equals(b2FoodOrderFragment.menuItems_new[i].cat_id)
                && model.cat_name.equals(b2FoodOrderFragment.menuItems_new[i].cat_name)
                && model.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[i].menuitem_id)
            ) {
                // The cart slot then holds the same object as the adapter row, so later row edits
                // also show in the cart.
                b2FoodOrderFragment.menuItems_new[i] = model
                is_exist = true
                break
            }
        }

        if (!is_exist) {

            // a new cart entry keeps only the toppings that are not marked as added
            val menuitem_toppings_new = java.util.ArrayList<Topping>()

            // Example: toppings A (added) and B (not added) leave only B on the new entry.
            val size1 = model.menuitem_toppings.size
            for (j in 0 until size1) {
                if (!model.menuitem_toppings[j].isAdded) {
                    menuitem_toppings_new.add(model.menuitem_toppings[j])
                }
            }

            // The model's own topping list is rewritten in place, so the adapter row loses the
            // filtered toppings too, because the same object goes into the cart.
            model.menuitem_toppings.clear()
            model.menuitem_toppings.addAll(menuitem_toppings_new)
            b2FoodOrderFragment.menuItems_new.add(model)
        }
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data!!.size
    }

    /**
     * Runs on every bind and builds a fresh MenuTopupsAdapter with the item's topping list, row
     * position, model and fragment.
     */
    private fun setDataToToppingsRV(
        topupsRecyclerView: RecyclerView,
        topupsList: ArrayList<Topping>,
        position: Int,
        menuItem: MenuItem
        ) {
        // Nested scrolling is turned off so the inner list doesn't take scroll gestures from the
        // outer menu list.
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false)
        val adapter = MenuTopupsAdapter(myContext, topupsList, position, menuItem, b2FoodOrderFragment)
        topupsRecyclerView.setLayoutManager(LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false))
        topupsRecyclerView.setItemAnimator(DefaultItemAnimator())
        topupsRecyclerView.setAdapter(adapter)
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.setNestedScrollingEnabled(false)
    }

}
