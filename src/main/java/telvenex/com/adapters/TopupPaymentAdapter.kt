/*
 * Lists toppings for payment in a RecyclerView, binding name, unit price, quantity and a line
 * total per row from the mutable data list. Prices arrive as text, are trimmed, and go through
 * BaseActivity.decoratedDecimalFormat for display; the line total is recomputed as a Float on
 * every bind.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.Topping

class TopupPaymentAdapter(val myContext: Context, internal var data: MutableList<Topping>)
    : RecyclerView.Adapter<TopupPaymentAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater


    /**
     * Throws for a position outside the list; otherwise redraws all rows.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(myContext)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = inflater.inflate(R.layout.adapter_topup_payment, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.model = data[position]

        holder.topupName.text = holder.model!!.topping_name

            holder.Price.text = "@ " + BaseActivity.decoratedDecimalFormat(holder.model!!.topping_price.toString().trim().toString())
            holder.topupcountPayment.text = "Qty " + holder.model!!.topping_qty
            // Line total: quantity times unit price
            val subtot = holder.model!!.topping_qty.toFloat() * holder.model!!.topping_price.trim().toString().toFloat()
            // For example, quantity 2 and price " 1.50" give 3.0 before formatting; a price that
            // is not a number makes toFloat throw NumberFormatException.
            holder.totalPrice.text = BaseActivity.decoratedDecimalFormat(subtot.toString())

    }


    /**
     * Each position is its own view type, so holders are reused only at the same position.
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
            // The casts are non-null, so the layout must contain all four ids.
            topupName = itemView.findViewById(R.id.topupNamePayment) as TextView
            totalPrice = itemView.findViewById(R.id.topupToalPricePayment) as TextView
            Price =itemView.findViewById(R.id.price) as TextView
            topupcountPayment =itemView.findViewById(R.id.topupcountPayment) as TextView

        }
    }
}
