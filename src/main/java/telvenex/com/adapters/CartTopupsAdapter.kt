/*
 * Shows the toppings of one cart menu item in a RecyclerView, each row with a name, a formatted
 * price, a quantity and minus and plus controls. Rows are bound from filterList, and a click
 * changes the bound Topping's quantity string in place and updates the row's count. It then looks
 * in the CartFragment's cartItems for the entry whose first category's first menu item matches
 * menuItem by id and name. On a match the change is written into that entry and the cart is saved
 * through SavecartValues, either directly or through CallSaveCartAPI.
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
import telvenex.com.fragment.CartFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping

/**
 * menuItem is dereferenced with !! in every click path, so it must be non-null whenever a row can
 * be clicked.
 */
class CartTopupsAdapter(
        val myContext: Context, data: MutableList<Topping>,
        var menuPosition: Int,
        val cartFragment: CartFragment,
        menuItem: MenuItem
) : RecyclerView.Adapter<CartTopupsAdapter.MyViewHolder>() {
    internal var data: MutableList<Topping> = mutableListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(myContext)
    /**
     * filterList starts as a copy of data and is what getItemCount and onBindViewHolder read;
     * delete removes the same index from both, so the two lists must keep the same order.
     */
    private val filterList: MutableList<Topping>
    var menuItem: MenuItem? = menuItem

    init {
        this.data = data
        filterList = ArrayList()
        filterList.addAll(this.data)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View
        val name: TextView = itemView.findViewById(R.id.topupName)
        val price: TextView = itemView.findViewById(R.id.topupPrice)
        val count_toppings: TextView = itemView.findViewById(R.id.count_toppings)
        val minus_toppings: TextView = itemView.findViewById(R.id.minus_toppings)
        val plus_toppings: TextView = itemView.findViewById(R.id.plus_toppings)

        var model: Topping? = null
        var menuItem: MenuItem? = null

        init {
            view = itemView
        }
    }

    fun delete(position: Int) {
        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_checkout_topups_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.menuItem = menuItem
        holder.model = filterList[position]
        holder.name.text = holder.model!!.topping_name
        holder.price.text = BaseActivity.decoratedDecimalFormat(holder.model!!.topping_price!!.trim())
        // A missing or empty quantity is written back into the model as "0", so the later toInt
        // calls in DecreaseQty and IncreaseQty get a number.
        if (holder.model!!.topping_qty == null || holder.model!!.topping_qty!!.isEmpty()) {
            holder.model!!.topping_qty = "0"
        }

        holder.count_toppings.text = holder.model!!.topping_qty
        // position is captured when the row is bound, while the model is read from the holder only
        // when the click happens.
        holder.minus_toppings.setOnClickListener { DecreaseQty(holder.model!!, position, holder.count_toppings) }
        holder.plus_toppings.setOnClickListener {
            // kot_qty counts as 0 when it is null or empty, and only equality blocks the click:
            // menuitem_qty 2 with kot_qty 2 does nothing, while kot_qty 1 runs IncreaseQty.
            val item_qty = menuItem!!.menuitem_qty.toInt()
            var kot_top_qty = 0
            if (menuItem!!.kot_qty != null && !menuItem!!.kot_qty.isEmpty()) {
                kot_top_qty = menuItem!!.kot_qty.toInt()
            }
            // no more toppings once the already ordered quantity reaches the item quantity
            if (kot_top_qty == item_qty) {
            } else {
                IncreaseQty(holder.model!!, position, holder.count_toppings)
            }
        }
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * myContext must be a FragmentActivity or the cast throws.
     */
    fun fragmentCalling() {
        val fm = (myContext as FragmentActivity).supportFragmentManager
        val tx = fm.openTransaction()
        tx.replace(R.id.frame_container, BaseActivity.fragment!!)
        tx.commit()
    }

    fun totalPrice() {

    }

    /**
     * The quantity goes down only while it is above the topping's kot_top_qty, which counts as 0
     * when null or empty. Example: kot_top_qty 1 with qty 2 drops to 1, while kot_top_qty 1 with
     * qty 1 leaves it unchanged.
     */
    private fun DecreaseQty(topping: Topping, position: Int, count: TextView) {

        var qty = topping.topping_qty!!.toInt()
        var kot_top_qty = 0
        if (topping.kot_top_qty != null && !topping.kot_top_qty.isEmpty()) {
            kot_top_qty = topping.kot_top_qty.toInt()
        }

        if (kot_top_qty < qty) {

            // From 2 or more, the topping stays in the cart with one less, and it is saved only
            // when the matching cart entry already lists it by name.
            if (qty > 1) {
                qty -= 1
                count.text = qty.toString()
                topping.topping_qty = qty.toString()

                var is_exist = false
                for (i in 0 until cartFragment.cartItems.size) {
                    // This stops the outer loop after the first cart entry that holds the name;
                    // the inner break only ends the topping scan.
                    if (is_exist) break
                    if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id && menuItem!!.menuitem_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_name) {
                        for (j in 0 until cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size) {
                            if (topping.topping_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings[j].topping_name) {
                                is_exist = true
                                break
                            }
                        }
                    }
                }

                if (is_exist) {
                    CallSaveCartAPI(topping, qty)
                }

            } else if (qty > 0) {
                // Going from 1 to 0 removes the topping by name from the matching cart entry and
                // saves directly, because CallSaveCartAPI acts only on a positive quantity.
                var is_exist = false
                qty -= 1
                count.text = qty.toString()
                topping.topping_qty = qty.toString()
                for (i in 0 until cartFragment.cartItems.size) {
                    if (is_exist) break
                    if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id && menuItem!!.menuitem_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_name) {
                        for (j in 0 until cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size) {
                            if (topping.topping_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings[j].topping_name) {
                                cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.removeAt(j)
                                is_exist = true
                                break
                            }
                        }
                    }
                }

                if (is_exist) {
                    cartFragment.SavecartValues()
                }

            }

        }

    }

    /**
     * There is no upper bound here; the plus listener does the kot_qty check. isAdded marks this
     * topping so that CallSaveCartAPI leaves it out when it moves toppings.
     */
    private fun IncreaseQty(topping: Topping, position: Int, count: TextView) {
        var qty = topping.topping_qty!!.toInt()
        qty += 1
        count.text = qty.toString()
        topping.topping_qty = qty.toString()
        topping.isAdded = true

        var is_exist = false
        for (i in 0 until cartFragment.cartItems.size) {
            if (is_exist) break
            if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id && menuItem!!.menuitem_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_name) {
                // A topping not yet among the item's toppings is appended to them, so it is saved.
                if (cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size > 0) {
                    for (j in 0 until cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size) {
                        if (topping.topping_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings[j].topping_name) {
                            is_exist = true
                            break
                        }
                    }
                    if (!is_exist) {
                        cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.add(topping)
                        is_exist = true
                    }
                } else {
                    cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.add(topping)
                    is_exist = true
                    break
                }
            }
        }
        // If no cart entry matches the menu item, the new quantity stays only in the model and the
        // row.
        if (is_exist) {
            CallSaveCartAPI(topping, qty)
        }

    }

    /**
     * This matches cart entries by menuitem_id alone and puts this adapter's menuItem object in
     * place of the entry's first menu item, so the cart and the rows then share that instance.
     */
    private fun CallSaveCartAPI(topping: Topping, qty: Int) {

        if (qty > 0) {
            var is_exist = false
            for (i in 0 until cartFragment.cartItems.size) {
                if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id) {
                    cartFragment.cartItems[i].categories!![0].menu_items[0] = menuItem!!
                    is_exist = true
                    break
                }
            }

            // Without a match, the toppings of menuItem whose isAdded is false are collected, its
            // list is cleared, and they are appended to the first menu item of cartItems[0], which
            // needs cartItems to be non-empty.
            if (!is_exist) {
                val menuitem_toppings_new = ArrayList<Topping>()
                (0 until menuItem!!.menuitem_toppings.size).forEach {
                    if (!menuItem!!.menuitem_toppings[it].isAdded)
                        menuitem_toppings_new.add(menuItem!!.menuitem_toppings[it])
                }

                menuItem!!.menuitem_toppings.clear()
                cartFragment.cartItems[0].categories[0].menu_items[0].menuitem_toppings.addAll(menuitem_toppings_new)
            }
            Log.i("toppingsSize", "" + menuItem!!.menuitem_toppings.size)

            // The cart is saved for every positive qty, whether or not a matching entry was found.
            cartFragment.SavecartValues()
        }
    }

}
