/*
 * Lists the toppings of an order in a RecyclerView, binding each topping's name and a "Qty n"
 * label from the mutable data list by position. All rows share one layout, and delete edits the
 * list in place before refreshing every row.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import telvenex.com.R
import telvenex.com.pojo.Topping

class TopupOrderItemsAdapter(val myContext: Context, internal var data: MutableList<Topping>)
    : RecyclerView.Adapter<TopupOrderItemsAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater


    /**
     * Throws if position is not in 0 until data.size; otherwise every row is rebound.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(myContext)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = inflater.inflate(R.layout.adapter_topup_order_items, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.model = data[position]

        holder.topupName.text = holder.model!!.topping_name

            // A quantity of 3 shows as "Qty 3".
            holder.topupcountPayment.text = "Qty " + holder.model!!.topping_qty

    }


    /**
     * Returning the position gives each row its own view type, so a holder is recycled only for
     * the same position.
     */
    override fun getItemViewType(position: Int): Int {

            return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var model: Topping? = null
        val view: View
        val topupName: TextView
        val Price: TextView
        val totalPrice: TextView
        val topupcountPayment: TextView


        init {

            view = itemView
            // Each lookup is cast to a non-null TextView, so the layout must hold all four ids.
            topupName = itemView.findViewById(R.id.topupNamePayment) as TextView
            totalPrice = itemView.findViewById(R.id.topupToalPricePayment) as TextView
            Price =itemView.findViewById(R.id.price) as TextView
            topupcountPayment =itemView.findViewById(R.id.topupcountPayment) as TextView

        }
    }
}
