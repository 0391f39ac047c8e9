/*
 * Shows the toppings of one takeout cart menu item as rows with a name, a formatted price and a
 * quantity counter with minus and plus buttons. Rows are drawn from a private copy of the topping
 * list, but each button press changes the Topping object itself. It then searches
 * cartFragment.cartItems for the entry whose first category's first menu item has the same id and
 * name as menuItem. Increases add the topping to that entry if it is missing, and a decrease to
 * zero removes it from that entry. Both paths end in cartFragment.SavecartValues, and the
 * quantities already sent to the kitchen (kot_qty on the item, kot_top_qty on the topping) limit
 * what the buttons may do.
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
import telvenex.com.fragment.CartItemtakoutFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping

/**
 * data is the caller's list. menuItem is the item that owns these toppings, and every quantity
 * change compares it by id and name against the cart entries.
 */
class CartTopupsTakeoutAdapter(val myContext: Context, internal var data: MutableList<Topping>, var menuPosition: Int, val cartFragment: CartItemtakoutFragment, menuItem: MenuItem) : RecyclerView.Adapter<CartTopupsTakeoutAdapter.MyViewHolder>() {
    var menuItem: MenuItem? = menuItem
    private val inflater: LayoutInflater
    /**
     * Copied once from data at construction; getItemCount and binding read this copy, so later
     * changes to data are not reflected in it. delete removes the row from both.
     */
    private val filterList = ArrayList<Topping>()

    init {
        inflater = LayoutInflater.from(myContext)
        filterList.addAll(data)
    }

    /**
     * Removes the same index from both the caller's list and the display copy, so both must still
     * hold the same toppings in the same order. A position outside the range throws
     * IndexOutOfBoundsException.
     */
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
        // The price is trimmed of spaces and control characters (anything at or below ' ') before
        // formatting, and a null price throws here.
        holder.price.text = BaseActivity.decoratedDecimalFormat(
                holder.model!!.topping_price!!.trim { it <= ' ' })

        val model = holder.model!!

        // A null or blank quantity is written back to the shared Topping as "0", so the toInt
        // calls in DecreaseQty and IncreaseQty can parse it later.
        if (model.topping_qty == null || model.topping_qty!!.isEmpty()) {
            model.topping_qty = "0"
        }
        holder.count_toppings.text = model.topping_qty
        // Each press acts on holder.model and sets the counter text directly, without notifying
        // the adapter.
        holder.minus_toppings.setOnClickListener {
            DecreaseQty(
                    holder.model!!, position, holder.count_toppings)
        }
        holder.plus_toppings.setOnClickListener {
            // For example, menuitem_qty "2" with kot_qty "2" leaves the count unchanged, while
            // kot_qty "1", or a blank one read as 0, lets IncreaseQty run. A non-numeric
            // menuitem_qty throws NumberFormatException.
            val item_qty = menuItem!!.menuitem_qty!!.toInt()
            var kot_top_qty = 0
            if (menuItem!!.kot_qty != null) {
                if (!menuItem!!.kot_qty!!.isEmpty()) {
                    kot_top_qty = menuItem!!.kot_qty!!.toInt()
                }
            }
            // Toppings can only be added while the item quantity is above the quantity already sent to the kitchen
            if (kot_top_qty == item_qty) {

            } else {
                IncreaseQty(
                        holder.model!!, position, holder.count_toppings)
            }
        }
    }


    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Puts BaseActivity.fragment into frame_container. myContext must be a FragmentActivity and
     * the fragment must be set, otherwise the cast or the !! throws.
     */
    fun fragmentCalling() {
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set on every bind, so the click listeners act on the topping currently shown.
         */
        var model: Topping? = null
        var menuItem: MenuItem? = null
        val view: View
        val name: TextView
        val price: TextView
        val count_toppings: TextView
        val minus_toppings: TextView
        val plus_toppings: TextView

        init {
            this.view = itemView
            name = itemView.findViewById(R.id.topupName)
            price = itemView.findViewById(R.id.topupPrice)
            count_toppings = itemView.findViewById(R.id.count_toppings)
            minus_toppings = itemView.findViewById(R.id.minus_toppings)
            plus_toppings = itemView.findViewById(R.id.plus_toppings)


        }


    }

    fun totalPrice() {
    }

    /**
     * Trace: qty 3 with kot_top_qty 1 becomes 2, and the cart is saved through CallSaveCartAPI if
     * the topping name is found in the matching cart entry. qty 1 with kot_top_qty 0 becomes 0,
     * the topping is removed from that entry and the cart is saved directly. qty 1 with
     * kot_top_qty 1 changes nothing.
     */
    private fun DecreaseQty(topping: Topping, position: Int, count: TextView) {

        var out_side_kot_qty: Boolean

        // Binding has already set topping_qty to at least "0". A null or blank kot_top_qty counts
        // as 0.
        var qty = topping.topping_qty!!.toInt()
        var kot_top_qty = 0
        if (topping.kot_top_qty != null) {
            if (!topping.kot_top_qty!!.isEmpty()) {
                kot_top_qty = topping.kot_top_qty!!.toInt()
            }
        }
        // Quantities already sent to the kitchen cannot be reduced
        out_side_kot_qty = kot_top_qty < qty

        if (out_side_kot_qty) {
            if (qty > 1) {
                qty--;
                count.text = qty.toString()
                topping.topping_qty = qty.toString()

                // The flag is reused to record whether the topping appears in a cart entry with
                // the same menu item id and name, and only then is the cart saved.
                out_side_kot_qty = false
                for (i in 0 until cartFragment.cartItems.size) {
                    if (out_side_kot_qty) {
                        break;
                    }

                    if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id) {
                        if (menuItem!!.menuitem_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_name) {
                            for (j in 0 until cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size) {
                                if (topping.topping_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings[j].topping_name) {
                                    out_side_kot_qty = true;
                                    break
                                }
                            }
                        }
                    }
                }

                if (out_side_kot_qty) {

                    CallSaveCartAPI(topping, qty)

                }
            } else {
                // Here the count drops to zero, so the topping is taken out of the matching entry
                // rather than saved with a zero quantity. CallSaveCartAPI would do nothing for qty
                // 0.
                var notify = false
                if (qty > 0) {
                    qty--
                    count.text = qty.toString()
                    topping.topping_qty = qty.toString()


                    for (i in 0 until cartFragment.cartItems.size) {
                        if (notify) {
                            break;
                        }

                        if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id) {
                            if (menuItem!!.menuitem_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_name) {
                                for (i1 in 0 until cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size) {
                                    if (topping.topping_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings[i1].topping_name) {
                                        // Removing by index and breaking at once keeps the inner
                                        // loop from reading past the shortened list.
                                        cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.removeAt(i1);
                                        notify = true;
                                        break
                                    }
                                }
                            }
                        }
                    }

                    if (notify) {
                        cartFragment.SavecartValues();
                    }
                }
            }
        }
    }

    /**
     * Raises the count by one with no upper bound here and sets isAdded, which CallSaveCartAPI
     * uses to leave this topping out when it moves toppings off menuItem. Only the first cart
     * entry matching menuItem by id and name is changed, because notify stops the outer loop.
     */
    private fun IncreaseQty(topping: Topping, position: Int, count: TextView) {

        var qty = topping.topping_qty!!.toInt()
        qty++
        count.text = qty.toString()
        topping.topping_qty = qty.toString()
        topping.isAdded = true

        var notify = false

        for (i in 0 until cartFragment.cartItems.size) {

            if (notify) {
                break;
            }
            if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id) {
                if (menuItem!!.menuitem_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_name) {

                    // A topping not yet in the matching entry is appended to its toppings, so it
                    // is saved.
                    if (cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size > 0) {

                        for (j in 0 until cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.size) {
                            if (topping.topping_name == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings[j].topping_name) {
                                notify = true
                                break
                            }
                        }
                        if (!notify) {
                            cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.add(topping)
                            notify = true
                        }
                    } else {
                        cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_toppings.add(topping);
                        notify = true;
                        break
                    }
                }
            }
        }

        if (notify) {

            CallSaveCartAPI(topping, qty)

        }
    }


    /**
     * Saves the cart only when qty is positive. When no cart entry has menuItem's id, the toppings
     * of menuItem not marked isAdded are copied into the first cart entry's first menu item, and
     * menuItem's own list is cleared.
     */
    private fun CallSaveCartAPI(topping: Topping, qty: Int) {
        if (qty > 0) {
            var notify = false
            // Only the id is compared here, not the name as in the quantity handlers.
            for (i in 0 until cartFragment.cartItems.size) {
                if (menuItem!!.menuitem_id == cartFragment.cartItems[i].categories[0].menu_items[0].menuitem_id) {
                    notify = true;
                    break
                }
            }

            if (!notify) {
                val menuitem_toppings_new = ArrayList<Topping>()
                for (i in 0 until menuItem!!.menuitem_toppings.size) {
                    if (!menuItem!!.menuitem_toppings[i].isAdded) {
                        menuitem_toppings_new.add(menuItem!!.menuitem_toppings[i])
                    }
                }

                // The copy is taken first because clearing menuItem's list would otherwise lose
                // the toppings being moved.
                menuItem!!.menuitem_toppings.clear()
                cartFragment.cartItems[0].categories[0].menu_items[0].menuitem_toppings.addAll(menuitem_toppings_new)
            }

            Log.i("toppingsSize", "" + menuItem!!.menuitem_toppings.size)

            cartFragment.SavecartValues();

        }

    }
}
