/*
 * Shows an order's cart items as RecyclerView rows, each with the menu name, quantity and line
 * total, plus a nested vertical list of that item's toppings. onCreateViewHolder inflates the row
 * layout, and MyViewHolder looks up its views once. onBindViewHolder reads the CartItem at the
 * position, fills the texts and passes the toppings, position and item to setDataToToppingsRV,
 * which attaches a new OrderMuentItemsTopupsAdapter to the row's inner list. delete removes an
 * item from the data list and redraws every row.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.Topping

/**
 * data is the list shown directly; delete removes from it in place through a cast, so the list the
 * caller passed in shrinks as well.
 */
class OrderMenuItemsAdapter(val myContext: Context, internal var data: List<CartItem>) : androidx.recyclerview.widget.RecyclerView.Adapter<OrderMenuItemsAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater

    fun delete(position: Int) {
        (data as MutableList<CartItem>).removeAt(position)
        // Rebinding every row also rebuilds each row's toppings adapter, since binding creates a
        // fresh one.
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(myContext)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_order__menu_items, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.model = data[position]
        holder.name.text = holder.model!!.menu_name
        holder.count.text = holder.model!!.qty.toString()

        // The line total is quantity times unit price as a float, for example qty 2 and price
        // "3.5" give 7.0, whose string is then formatted.
        holder.totalPrice.text = BaseActivity.decoratedDecimalFormat((holder.model!!.qty * holder.model!!.price.toFloat()).toString())
        setDataToToppingsRV(holder.topupsRecyclerView, holder.model!!.menuitem_toppings as ArrayList<Topping>, position,holder.model!!)

    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Needs myContext to be a FragmentActivity and BaseActivity.fragment to be set, and swaps that
     * fragment into frame_container.
     */
    fun fragmentCalling() {
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    inner class  MyViewHolder internal constructor(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val view: View
        val name: TextView
        val totalPrice: TextView
        val count: TextView
        val topupsRecyclerView: androidx.recyclerview.widget.RecyclerView
        var model: CartItem? = null


        init {
            view = itemView
            name = itemView.findViewById<View>(R.id.foodItemName) as TextView
            totalPrice = itemView.findViewById(R.id.itemstotalPrice) as TextView
            count = itemView.findViewById<View>(R.id.count) as TextView
            topupsRecyclerView = itemView.findViewById(R.id.checkoutTopupsRecyclerView) as androidx.recyclerview.widget.RecyclerView
        }

    }
    /***  Method used to set data to add Final Order toppings RV */
    private fun setDataToToppingsRV(topupsRecyclerView: androidx.recyclerview.widget.RecyclerView, topupsList: ArrayList<Topping>, position: Int, cartItem: CartItem) {
        // Nested scrolling is turned off so the inner list does not scroll on its own inside the
        // outer list.
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false)
        // A new adapter is built on every bind, so the toppings shown always match the cart item
        // just bound to this holder.
        val adapterOrder = OrderMuentItemsTopupsAdapter(myContext, topupsList,position,cartItem)
        topupsRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(myContext, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        topupsRecyclerView.itemAnimator = DefaultItemAnimator()
        topupsRecyclerView.adapter = adapterOrder
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.isNestedScrollingEnabled = false
        adapterOrder.notifyDataSetChanged()

    }

}
