/*
 * Shows the toppings of one menu item as rows, each with a name, a formatted price, a count, and
 * minus and plus buttons. Each press keeps the cart in FoodOrderFragment.menuItems_new in step.
 * Counts are stored as strings in each Topping's topping_qty and changed in place, so the row
 * text, the Topping and any cart entry holding the same object all change together. A press first
 * changes the count, then finds the cart entry whose menu and category fields equal this adapter's
 * menuItem, and adds or removes the topping there by name. Finally it saves through
 * CallSaveCartAPI, or calls SavecartValues directly when a count reaches zero.
 */
package telvenex.com.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping

/**
 * menuItem is the item whose toppings are listed, and b2FoodOrderFragment owns the cart list that
 * every quantity change edits.
 */
class MenuTopupsAdapter(val myContext: Context, data: MutableList<Topping>, var menuPosition: Int, menuItem: MenuItem, val b2FoodOrderFragment: FoodOrderFragment) :
    RecyclerView.Adapter<MenuTopupsAdapter.MyViewHolder>() {

    /**
     * The init block replaces this with the caller's own list, not a copy, so delete also removes
     * rows from the list the caller passed in.
     */
    internal var data: MutableList<Topping> = emptyList<Topping>().toMutableList()

    var menuItem: MenuItem? = menuItem

    private val inflater: LayoutInflater

    /**
     * This is the list the adapter displays. It is filled once from data in init, so items added
     * to data later are not shown.
     */
    private val filterList: MutableList<Topping> = mutableListOf()

    init {
        inflater = LayoutInflater.from(myContext)
        this.data = data
        filterList.addAll(data)
    }


    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position and never rebinds it to another row's topping.
     */
    override  fun getItemViewType(position: Int): Int = position

    override  fun getItemCount(): Int = filterList.size

    override  fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.adapter_checkout_topups_item, parent, false))
    }

    override  fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.menuItem = menuItem

        holder.model = this.filterList[position]
        // Rows without a topping_price keep whatever price text the layout starts with.
        holder.name.text = holder.model!!.topping_name
        if (holder.model!!.topping_price!= null) {
            holder.price.text = BaseActivity.decoratedDecimalFormat(holder.model!!.topping_price!!.trim())

        }

        // A missing or empty count is written back into the Topping as "0", so toInt in
        // IncreaseQty and DecreaseQty gets a number.
        if (holder.model!!.topping_qty == null || holder.model!!.topping_qty!!.isEmpty())
            holder.model!!.topping_qty = "0"

        holder.count_toppings.text = holder.model!!.topping_qty



        // The listeners read holder.model when clicked, so they act on the topping bound last.
        holder.minus_toppings.setOnClickListener {
            DecreaseQty(holder.model!!, position, holder.count_toppings)
        }

        holder.plus_toppings.setOnClickListener {
            IncreaseQty(holder.model!!, position, holder.count_toppings)
        }
    }

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var menuItem: MenuItem? = null
        var model: Topping? = null
        val name: TextView = view.findViewById(R.id.topupName)
        val price: TextView = view.findViewById(R.id.topupPrice)
        val count_toppings : TextView = view.findViewById(R.id.count_toppings)
        val minus_toppings : TextView = view.findViewById(R.id.minus_toppings)
        val plus_toppings : TextView = view.findViewById(R.id.plus_toppings)
    }

    /**
     * Removes the row from data and from filterList, which getItemCount and onBindViewHolder read.
     */
    fun delete(position: Int) {
        // Both lists are indexed by the same position, which only lines up while filterList still
        // mirrors data item for item.
        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Puts BaseActivity.fragment into frame_container. It needs myContext to be a FragmentActivity
     * and BaseActivity.fragment to be set, or the cast or the !! throws.
     */
    fun fragmentCalling() {
        (myContext as FragmentActivity).supportFragmentManager.openTransaction().replace(R.id.frame_container, BaseActivity.fragment!!).commit()
    }


    private fun DecreaseQty(model: Topping, position: Int, count_toppings: TextView) {

        var Qty = model.topping_qty!!.toInt()
        var cur_Qty = 0

        // A missing or empty kot_top_qty counts as 0. Example: with kot_top_qty "2" and
        // topping_qty "3", one press lowers the count to 2. At 2 the guard below stops any further
        // decrease.
        if (model.kot_top_qty != null && model.kot_top_qty!!.isNotEmpty())
            cur_Qty = model.kot_top_qty!!.toInt()

        // The quantity cannot be lowered to or below kot_top_qty
        if (cur_Qty < Qty) {

            // Counts of 2 or more only drop by one. The topping stays in the cart entry, which is
            // saved again with the new count.
            if (Qty > 1) {
                Qty -= 1
                count_toppings.text = Qty.toString()
                model.topping_qty = Qty.toString()

                var cartMenuItemAvailable = false
                for (a in 0 until b2FoodOrderFragment.menuItems_new.size) {
                    // The flag is checked here to leave the outer loop, because the inner break
                    // only ends the toppings loop.
                    if (cartMenuItemAvailable)
                        break

                    // A cart entry matches when all six menu and category fields are equal.
                    // Toppings inside it are matched by topping_name alone.
                    if (menuItem!!.menu_Id.equals(b2FoodOrderFragment.menuItems_new[a].menu_Id) && menuItem!!.menu_Name.equals(b2FoodOrderFragment.menuItems_new[a].menu_Name) && menuItem!!.cat_id.equals(b2FoodOrderFragment.menuItems_new[a].cat_id) && menuItem!!.cat_name.equals(b2FoodOrderFragment.menuItems_new[a].cat_name) && menuItem!!.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_id) && menuItem!!.menuitem_name.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_name)) {
                        for (b in 0 until b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.size) {
                            if (model.topping_name.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_toppings[b].topping_name)) {
                                cartMenuItemAvailable = true
                                break
                            }
                        }
                    }
                }

                if (cartMenuItemAvailable) {
                    CallSaveCartAPI(model, Qty)
                }

            } else if (Qty > 0) {
                var cartMenuItemAvailable = false
                Qty -= 1
                count_toppings.text = Qty.toString()
                model.topping_qty = Qty.toString()

                // Quantity dropped to zero: remove the topping from the matching cart item
                for (a in 0 until b2FoodOrderFragment.menuItems_new.size) {
                    if (cartMenuItemAvailable)
                        break

                    if (menuItem!!.menu_Id.equals(b2FoodOrderFragment.menuItems_new[a].menu_Id) && menuItem!!.menu_Name.equals(b2FoodOrderFragment.menuItems_new[a].menu_Name) && menuItem!!.cat_id.equals(b2FoodOrderFragment.menuItems_new[a].cat_id) && menuItem!!.cat_name.equals(b2FoodOrderFragment.menuItems_new[a].cat_name) && menuItem!!.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_id) && menuItem!!.menuitem_name.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_name)) {
                        for (b in 0 until b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.size) {
                            if (model.topping_name.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_toppings[b].topping_name)) {
                                b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.removeAt(b)
                                cartMenuItemAvailable = true
                                break

                            }
                        }
                    }
                }

                if (cartMenuItemAvailable) {
                    // Saves straight away, since CallSaveCartAPI does nothing for a count of 0.
                    b2FoodOrderFragment.SavecartValues()

                }


            }
        }
    }

    private fun IncreaseQty(model: Topping, position: Int, count_toppings: TextView) {

        var Qty = model.topping_qty!!.toInt()
        Qty += 1
        count_toppings.text = Qty.toString()
        model.topping_qty = Qty.toString()
        // isAdded marks the topping as chosen. CallSaveCartAPI uses this flag when it builds a new
        // cart entry.
        model.isAdded = true

        var cartMenuItemAvailable = false
        for (a in 0 until b2FoodOrderFragment.menuItems_new.size) {
            if (cartMenuItemAvailable)
                break
            if (menuItem!!.menu_Id.equals(b2FoodOrderFragment.menuItems_new[a].menu_Id) && menuItem!!.menu_Name.equals(b2FoodOrderFragment.menuItems_new[a].menu_Name) && menuItem!!.cat_id.equals(b2FoodOrderFragment.menuItems_new[a].cat_id) && menuItem!!.cat_name.equals(b2FoodOrderFragment.menuItems_new[a].cat_name) && menuItem!!.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_id) && menuItem!!.menuitem_name.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_name)) {
                // The topping is added to the matching cart entry when that entry has no toppings
                // or none with this name. An existing topping keeps its place, and its count
                // changed in place above.
                if (b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.size > 0) {
                    var toppingsAvailable = false
                    for (b in 0 until b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.size) {
                        if (model.topping_name.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_toppings[b].topping_name)) {
                            cartMenuItemAvailable = true
                            toppingsAvailable = true
                            break
                        }
                    }
                    if (!toppingsAvailable) {
                        b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.add(model)
                        cartMenuItemAvailable = true
                        break
                    }
                } else {
                    b2FoodOrderFragment.menuItems_new[a].menuitem_toppings.add(model)
                    cartMenuItemAvailable = true
                    break
                }
            }
        }

        // When no cart entry matches, nothing is saved and only the row's count and the Topping
        // change.
        if (cartMenuItemAvailable) {
            CallSaveCartAPI(model, Qty)
        }

    }

    private fun CallSaveCartAPI(model: Topping, Qty: Int) {
        // Only positive counts are saved here. The zero case is saved by DecreaseQty itself.
        if (Qty > 0) {

            var cartMenuItemAvailable = false

            for (a in 0 until b2FoodOrderFragment.menuItems_new.size) {
                // This lookup compares five fields and leaves out menuitem_name, unlike the
                // six-field checks in IncreaseQty and DecreaseQty.
                if (menuItem!!.menu_Id.equals(b2FoodOrderFragment.menuItems_new[a].menu_Id) && menuItem!!.menu_Name.equals(b2FoodOrderFragment.menuItems_new[a].menu_Name) && menuItem!!.cat_id.equals(b2FoodOrderFragment.menuItems_new[a].cat_id) && menuItem!!.cat_name.equals(b2FoodOrderFragment.menuItems_new[a].cat_name) && menuItem!!.menuitem_id.equals(b2FoodOrderFragment.menuItems_new[a].menuitem_id)) {
                    // The cart entry is replaced by this adapter's menuItem instance, so later
                    // topping edits to menuItem show in the cart without another lookup.
                    b2FoodOrderFragment.menuItems_new[a] = menuItem!!
                    cartMenuItemAvailable = true
                    break
                }
            }

            // Not in the cart yet: keep only toppings not flagged as added, then add the item
            if (!cartMenuItemAvailable) {
                // Example: toppings A with isAdded true and B with isAdded false leave only B on
                // the item before it is appended.
                val items = ArrayList<Topping>()
                for (a in 0 until menuItem!!.menuitem_toppings.size) {
                    if (!menuItem!!.menuitem_toppings[a].isAdded)
                        items.add(menuItem!!.menuitem_toppings[a])
                }
                // The list is cleared and refilled in place, so anything already holding
                // menuItem's toppings list sees the filtered contents.
                menuItem!!.menuitem_toppings.clear()
                menuItem!!.menuitem_toppings.addAll(items)
                b2FoodOrderFragment.menuItems_new.add(menuItem!!)
            }

            Log.i("toppingsSize", "" + menuItem!!.menuitem_toppings.size)
            Log.i("cartItemssSize", "" + b2FoodOrderFragment.menuItems_new.size)
            // Persists the whole cart list after the entry has been replaced or appended.
            b2FoodOrderFragment.SavecartValues()

        }
    }

}
