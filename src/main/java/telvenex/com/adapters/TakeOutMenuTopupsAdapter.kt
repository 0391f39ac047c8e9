/*
 * Shows the toppings of one menu item as rows with a name, a price and a minus/plus counter, and
 * keeps the hosting fragment's cart list menuItems_new in step with each change. Rows are bound
 * from filterList, a copy of data made at construction. The click handlers rewrite the Topping's
 * topping_qty string in place, then look for the cart entry that matches menuItem on its menu,
 * category and item ids and names. Increases add the topping to that entry when it is absent;
 * decreases stop at the kitchen-ticket quantity and remove the topping when it reaches zero. A
 * change whose cart entry is found ends with the fragment's SavecartValues.
 */
package telvenex.com.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.fragment.MenuItemForTakeOurFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping
import java.util.ArrayList

class TakeOutMenuTopupsAdapter (val myContext:Context, data:MutableList<Topping>,var menuPosition:Int,menuItem: MenuItem,val b2FoodOrderFragment: MenuItemForTakeOurFragment) : RecyclerView.Adapter<TakeOutMenuTopupsAdapter.MyViewHolder>(){

    /**
     * Holds the caller's list itself rather than a copy, so removals here also change the caller's
     * list.
     */
    internal var data:MutableList<Topping> = mutableListOf()
    private val inflater:LayoutInflater
    /**
     * Filled from data in init, so both lists share the same indexes; delete depends on this to
     * remove the same row from each.
     */
    private val filterList:MutableList<Topping> = ArrayList()
    var menuItem: MenuItem? = menuItem

    init {
        inflater=LayoutInflater.from(myContext)
        this.data=data
        filterList.addAll(this.data)
    }


    /**
     * Removes the row from data and from filterList, which the bound rows come from.
     */
    fun delete(position:Int) {

        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_checkout_topups_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position:Int) {
        holder.menuItem=menuItem
        // Rows are drawn from filterList, so any index used on data must stay aligned with it.
        holder.model=filterList[position]
        holder.name.text=holder.model!!.topping_name
        if(holder.model!!.topping_price!=null){
            holder.price.text=BaseActivity.decoratedDecimalFormat(holder.model!!.topping_price!!.trim())
        }
        // Puts a "0" on the model itself, so the Integer.parseInt calls in DecreaseQty and
        // IncreaseQty always get digits for a newly bound topping.
        if(holder.model!!.topping_qty==null || holder.model!!.topping_qty!!.isEmpty()) {
            holder.model!!.topping_qty="0"
        }
        holder.count_toppings.text=holder.model!!.topping_qty
        // The lambdas capture this bind's position and the same count view, so the counter text
        // changes without rebinding the row.
        holder.minus_toppings.setOnClickListener {
            DecreaseQty(holder.model!!,position,holder.count_toppings)
        }
        holder.plus_toppings.setOnClickListener {
            IncreaseQty(holder.model!!,position,holder.count_toppings)
        }
    }

    /**
     * Gives every position its own view type, so a holder is only reused for the same row index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return filterList.size
    }
    /**
     * Swaps the activity's frame_container for BaseActivity.fragment; myContext must be a
     * FragmentActivity or the cast throws.
     */
    fun fragmentCalling(){
        val transaction:FragmentTransaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    inner class MyViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        var model : Topping?=null
        var menuItem: MenuItem?=null
        val view = itemView
        val name = itemView.findViewById<TextView>(R.id.topupName)
        val price = itemView.findViewById<TextView>(R.id.topupPrice)
        val count_toppings = itemView.findViewById<TextView>(R.id.count_toppings)
        val minus_toppings = itemView.findViewById<TextView>(R.id.minus_toppings)
        val plus_toppings = itemView.findViewById<TextView>(R.id.plus_toppings)


    }

    /**
     * The kitchen ticket quantity (kot_top_qty) is the floor. With qty 3 and kot 1 the count
     * becomes 2 and the cart is saved. With qty 2 and kot 2 nothing changes. A missing or empty
     * kot value counts as 0.
     */
    private fun DecreaseQty(topping: Topping, position:Int,count: TextView) {
        var qty = Integer.parseInt(topping.topping_qty!!)
        var kot_qty = 0
        if (topping.kot_top_qty != null && topping.kot_top_qty!!.isNotEmpty())
            kot_qty = Integer.parseInt(topping.kot_top_qty!!)
        // The quantity can't drop below what is already on the kitchen order ticket
        if (kot_qty < qty) {
            // A count above 1 only lowers the number, and the topping stays in the cart entry.
            if (qty > 1) {
                qty--
                count.text = qty.toString()
                topping.topping_qty = qty.toString()
                var is_exist = false
                // Finds the cart entry equal to menuItem on all six id and name fields that
                // already lists this topping by name. The outer loop stops on the next pass once
                // one is found.
                for (i in 0 until b2FoodOrderFragment.menuItems_new.size) {
                    if (is_exist)
                        break
                    if (menuItem!!.menu_Id == b2FoodOrderFragment.menuItems_new[i].menu_Id
                        && menuItem!!.menu_Name!! == b2FoodOrderFragment.menuItems_new[i].menu_Name
                        && menuItem!!.cat_id == b2FoodOrderFragment.menuItems_new[i].cat_id
                        && menuItem!!.cat_name!! == b2FoodOrderFragment.menuItems_new[i].cat_name
                        && menuItem!!.menuitem_id == b2FoodOrderFragment.menuItems_new[i].menuitem_id
                        && menuItem!!.menuitem_name!! == b2FoodOrderFragment.menuItems_new[i].menuitem_name
                    ) {
                        for (s in 0 until b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.size) {
                            if (topping.topping_name!! == b2FoodOrderFragment.menuItems_new[i].menuitem_toppings[s].topping_name) {
                                is_exist = true
                                break
                            }
                        }
                    }
                }
                // Saves only when the topping is already in the cart. A topping that was never
                // added is only changed on screen and on the model.
                if (is_exist) {
                    CallSaveCartAPI(topping, qty)
                }
            } else if (qty <= 0) {
                return
            } else {
                // The count is exactly 1 here, so this step takes it to 0 and drops the topping
                // from the matching cart entry rather than keeping a zero line.
                var is_exist = false
                qty--
                count.text = qty.toString()
                topping.topping_qty = qty.toString()
                for (i in 0 until b2FoodOrderFragment.menuItems_new.size) {
                    if (is_exist)
                        break
                    if (menuItem!!.menu_Id == b2FoodOrderFragment.menuItems_new[i].menu_Id
                        && menuItem!!.menu_Name!! == b2FoodOrderFragment.menuItems_new[i].menu_Name
                        && menuItem!!.cat_id == b2FoodOrderFragment.menuItems_new[i].cat_id
                        && menuItem!!.cat_name!! == b2FoodOrderFragment.menuItems_new[i].cat_name
                        && menuItem!!.menuitem_id == b2FoodOrderFragment.menuItems_new[i].menuitem_id
                        && menuItem!!.menuitem_name!! == b2FoodOrderFragment.menuItems_new[i].menuitem_name
                    ) {
                        for (s in 0 until b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.size) {
                            if (topping.topping_name!! == b2FoodOrderFragment.menuItems_new[i].menuitem_toppings[s].topping_name) {
                                // Removing inside the loop is safe only because the inner loop
                                // breaks right after.
                                b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.removeAt(s)
                                is_exist = true
                                break
                            }
                        }
                    }
                }
                // This path calls SavecartValues directly, since CallSaveCartAPI skips any qty
                // that is not above 0.
                if (is_exist) {
                    b2FoodOrderFragment.SavecartValues()
                }
            }
        }
    }
    /**
     * There is no upper limit. The topping is marked isAdded and attached to the matching cart
     * entry if needed. If no entry matches menuItem, the count still goes up but nothing is saved.
     */
    private fun IncreaseQty(topping: Topping, position:Int,count: TextView) {
        var qty = Integer.parseInt(topping.topping_qty!!)
        qty++
        count.text=qty.toString()
        topping.topping_qty = qty.toString()
        topping.isAdded=true
        var is_exist=false
        for (i in 0 until b2FoodOrderFragment.menuItems_new.size) {
            if (is_exist) { break }
            if(menuItem!!.menu_Id == b2FoodOrderFragment.menuItems_new[i].menu_Id
                && menuItem!!.menu_Name!! == b2FoodOrderFragment.menuItems_new[i].menu_Name
                && menuItem!!.cat_id == b2FoodOrderFragment.menuItems_new[i].cat_id
                && menuItem!!.cat_name!! == b2FoodOrderFragment.menuItems_new[i].cat_name
                && menuItem!!.menuitem_id == b2FoodOrderFragment.menuItems_new[i].menuitem_id
                && menuItem!!.menuitem_name!! == b2FoodOrderFragment.menuItems_new[i].menuitem_name
            ){
                // If the entry has no toppings yet, the topping is added at once; otherwise it is
                // added only when no topping of the same name is there.
                if (b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.size > 0) {
                    for (s in 0 until b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.size) {
                        if (topping.topping_name!! ==
                            b2FoodOrderFragment.menuItems_new[i].menuitem_toppings[s].topping_name
                        ) {
                            is_exist = true
                            break
                        }
                    }
                    if (!is_exist) {
                        // Stores this same Topping object, so later changes to its topping_qty
                        // also show in the cart entry.
                        b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.add(topping)
                        is_exist = true
                        break
                    }
                } else {
                    b2FoodOrderFragment.menuItems_new[i].menuitem_toppings.add(topping)
                    is_exist = true
                    break
                }
            }
        }
        if(is_exist) {
            CallSaveCartAPI(topping, qty)
        }
    }


    /**
     * Writes menuItem into the fragment's cart and saves it. A qty of 0 or less does nothing.
     */
    private fun CallSaveCartAPI(topping: Topping, qty:Int){
        if(qty>0) {
            var is_exist=false
            for(i in 0 until b2FoodOrderFragment.menuItems_new.size){
                // This match leaves out menuitem_name, unlike the lookups in DecreaseQty and
                // IncreaseQty, so two entries that differ only by that name count as the same
                // here.
                if(menuItem!!.menu_Id == b2FoodOrderFragment.menuItems_new[i].menu_Id
                    && menuItem!!.menu_Name!! == b2FoodOrderFragment.menuItems_new[i].menu_Name
                    && menuItem!!.cat_id == b2FoodOrderFragment.menuItems_new[i].cat_id
                    && menuItem!!.cat_name!! == b2FoodOrderFragment.menuItems_new[i].cat_name
                    && menuItem!!.menuitem_id == b2FoodOrderFragment.menuItems_new[i].menuitem_id)
                {
                    // Replaces the cart entry with the adapter's own menuItem object, so the cart
                    // then shares its topping list.
                    b2FoodOrderFragment.menuItems_new[i]=menuItem!!
                    is_exist = true
                    break
                }
            }
            // When no entry matches, toppings marked isAdded are taken out of menuItem before it
            // is appended. For example, toppings A(isAdded) and B leave only B.
            if (!is_exist) {
                val menuitem_toppings_new= arrayListOf<Topping>()
                for (i in 0 until menuItem!!.menuitem_toppings.size) {
                    if (!menuItem!!.menuitem_toppings[i].isAdded) {
                        menuitem_toppings_new.add(menuItem!!.menuitem_toppings[i])
                    }
                }
                // Clears and refills the same list so that any holder of
                // menuItem.menuitem_toppings sees the filtered contents.
                menuItem!!.menuitem_toppings.clear()
                menuItem!!.menuitem_toppings.addAll(menuitem_toppings_new)
                b2FoodOrderFragment.menuItems_new.add(menuItem!!)
            }
            Log.i("toppingsSize", "" + menuItem!!.menuitem_toppings.size)
            Log.i("cartItemssSize", "" + b2FoodOrderFragment.menuItems_new.size)
            // Runs after the cart list is changed, so the save sees the replaced or appended
            // entry.
            b2FoodOrderFragment.SavecartValues()
        }
    }
}
