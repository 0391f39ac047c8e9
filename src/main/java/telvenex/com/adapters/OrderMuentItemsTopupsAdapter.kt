/*
 * Lists the toppings of one cart item inside its order row, showing each topping's name and its
 * price multiplied by the item's quantity. The constructor copies data into filterList; the item
 * count comes from that copy while binding reads data, so both lists must keep the same length and
 * order. delete removes the same index from each before notifying the removal. cartItem supplies
 * the quantity used for every row, and menuPosition records which order row the list belongs to.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.Topping

class OrderMuentItemsTopupsAdapter(val myContext: Context, internal var data: List<Topping>, var menuPosition: Int, var cartItem: CartItem) : androidx.recyclerview.widget.RecyclerView.Adapter<OrderMuentItemsTopupsAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * A separate copy of data taken at construction; it drives getItemCount.
     */
    private val filterList = ArrayList<Topping>()


    init {
        inflater = LayoutInflater.from(myContext)
        filterList.addAll(data)
    }

    fun delete(position: Int) {
        (data as MutableList<Topping>).removeAt(position)
        // Removing the same index here keeps filterList aligned with data, or binding would read
        // past the end of data.
        filterList.removeAt(position)
        // Only the removed row is notified, so the remaining rows shift without a full rebind.
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_order__menu_items_topups, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.model = data[position]
        holder.cartItem = cartItem
        holder.name.text = holder.model!!.topping_name
        // As the popup's total counts it: the item's quantity times the topping price, and
        // nothing for a topping with an empty price.
        if (holder.model!!.topping_price.isNotEmpty()) {
            // For example qty 3 and topping_price "1.5" give 4.5 before formatting.
            holder.totalPrice.text = BaseActivity.decoratedDecimalFormat((cartItem.qty * holder.model!!.topping_price.toFloat()).toString())
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Each position becomes its own view type, so holders are only reused for the same
        // position.
        return position
    }

    override fun getItemCount(): Int {
        // The count follows filterList rather than data, which matches as long as both change only
        // through delete.
        return filterList.size
    }

    /**
     * Requires myContext to be a FragmentActivity and BaseActivity.fragment to be non-null, and
     * swaps that fragment into frame_container.
     */
    fun fragmentCalling() {
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    fun totalPrice(){

    }

    inner class  MyViewHolder internal constructor(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val view: View
        val name: TextView
        val totalPrice: TextView
        var model: Topping? = null
        var cartItem: CartItem? = null


        init {
            view = itemView
            name = itemView.findViewById<View>(R.id.topupName) as TextView
            totalPrice = itemView.findViewById(R.id.topupTotalPrice) as TextView
        }
    }

}
