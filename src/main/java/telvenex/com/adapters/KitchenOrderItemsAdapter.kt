/*
 * Shows the items of a kitchen order, one row per MenuListData entry, reading only the first menu
 * item of its first category. Each row shows that item's name and a quantity label. When the item
 * has toppings, the row also shows a nested vertical list that setDataToToppingsRV builds with a
 * fresh TopupOrderItemsAdapter. Rows without toppings hide the nested list so it takes up no
 * space.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import telvenex.com.R
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.Topping

class KitchenOrderItemsAdapter(
        val myContext: Context,
        internal var data: MutableList<MenuListData>) : RecyclerView.Adapter<KitchenOrderItemsAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(myContext)

    fun delete(position: Int) { //removing the row

        // notifyDataSetChanged rebinds every row, so the rows after the removed index show the
        // entries that moved up.
        data.removeAt(position)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater
                .inflate(R.layout
                        .adapter_kitchen_order_items, parent,
                        false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only categories[0].menu_items[0] is read. A null categories list or a null first
        // category throws from the !!, and an empty list throws an index error.
        holder.model = data[position]
        holder.name!!.text = holder.model!!.categories!![0]!!.menu_items[0].menuitem_name
        // For a menuitem_qty of 2 this shows "Qty 2".
        holder.count!!.text = "Qty " + holder.model!!.categories!![0]!!.menu_items[0].menuitem_qty

        // A null toppings list and an empty one both take the else branch, which hides the nested
        // list.
        if (holder.model!!.categories!![0]!!.menu_items[0].menuitem_toppings != null && !holder.model!!.categories!![0]!!.menu_items[0].menuitem_toppings!!.isEmpty()) {
            holder.topupsRecyclerView!!.visibility = View.VISIBLE
            setDataToToppingsRV(holder.topupsRecyclerView,
                    holder.model!!.categories!![0]!!.menu_items[0].menuitem_toppings!!,
                    position)
        } else {
            holder.topupsRecyclerView!!.visibility = View.GONE
        }
    }

    /**
     * Set data to Topups Recycler View
     *
     * @param rv           Recycler view
     * @param topupsList   Topups List
     * @param itemPosition Order Item Position
     */
    private fun setDataToToppingsRV(rv: RecyclerView,
                                    topupsList: ArrayList<Topping>,
                                    itemPosition: Int) {
        // Nested scrolling is off, so the inner list does not scroll by itself and drags reach the
        // outer list.
        ViewCompat.setNestedScrollingEnabled(rv, false)
        // A new adapter and layout manager are made on every bind, so the nested list always holds
        // the toppings of the row being bound, never those of an earlier row.
        val adapter = TopupOrderItemsAdapter(myContext,
                topupsList)
        val linearLayoutManager = LinearLayoutManager(myContext, RecyclerView.VERTICAL, false)
        rv.layoutManager = linearLayoutManager
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapter
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
        adapter.notifyDataSetChanged()
    }


    /**
     * Each position is its own view type, so holders are not shared between positions and one
     * row's nested list setup never shows up in another row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.foodItemName)

        val price: TextView = itemView.findViewById(R.id.price)

        val totalPrice: TextView = itemView.findViewById(R.id.itemstotalPrice)

        val foodItemDisctxt: TextView = itemView.findViewById(R.id.foodItemDisc)

        val foodItemDiscpricetxt: TextView = itemView.findViewById(R.id.foodItemDiscprice)

        val ll_topups_payment_cart: LinearLayout = itemView.findViewById(R.id.ll_topups_payment_cart)

        val llItemDiscount: LinearLayout = itemView.findViewById(R.id.llItemDiscount)

        val count: TextView = itemView.findViewById(R.id.count)

        val topupsRecyclerView: RecyclerView = itemView.findViewById(R.id.checkoutTopupsRecyclerView)

        var model: MenuListData? = null

        val view: View = itemView

    }
}
