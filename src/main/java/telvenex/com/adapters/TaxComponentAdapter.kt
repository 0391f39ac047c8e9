/*
 * Shows a list of tax components in a RecyclerView, one row per entry of the mutable data list,
 * which delete edits in place. Each bind takes its item by position, builds a "name rate%" label
 * or hides it when the name is empty, and shows the formatted tax amount only when it is nonzero.
 * fragmentCalling swaps BaseActivity.fragment into the activity's frame container.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.TaxComponent

class TaxComponentAdapter(val myContext: Context, internal var data: MutableList<TaxComponent>)
    : RecyclerView.Adapter<TaxComponentAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater


    /**
     * Removes the item and redraws every row; a position outside 0 until data.size throws.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(myContext)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = inflater.inflate(R.layout.adapter_tax_component, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.model = data[position]

        var per:String
        // An empty tax name hides the whole label, so the rate is not shown either.
        if(holder.model!!.tax_name.length==0){
            holder.name.visibility = View.GONE
        }else{
            holder.name.visibility = View.VISIBLE
            // Append a percent sign unless the rate already carries one
            if (holder.model!!.tax_per.contains("%")){
                per=holder.model!!.tax_per
            }else{
                per=holder.model!!.tax_per+"%"
            }

            // For example, name "VAT" with rate "5" or "5%" both give "VAT 5%".
            holder.name.text = holder.model!!.tax_name+" "+per
        }

        // The comparison is exact, so only an amount of precisely 0.0 hides the total.
        if(holder.model!!.tax_amt != 0.0){
            holder.totalPrice.visibility = View.VISIBLE
            holder.totalPrice.text = BaseActivity.decoratedDecimalFormat(holder.model!!.tax_amt.toString())
        }else{
            holder.totalPrice.visibility = View.GONE
        }

    }


    /**
     * Each position gets its own view type, so holders are reused only for the same position;
     * onCreateViewHolder ignores the type and inflates one layout.
     */
    override fun getItemViewType(position: Int): Int {

            return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun fragmentCalling() {
        // Needs the context to be a FragmentActivity and BaseActivity.fragment to be non-null, or
        // the cast or the !! throws.
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var model: TaxComponent? = null
        val view: View
        val name: TextView
        val price: TextView
        val totalPrice: TextView
        val count: TextView
        val topupsRecyclerView:RecyclerView?

        init {

            view = itemView
            name = itemView.findViewById(R.id.foodItemName) as TextView
            price = itemView.findViewById(R.id.price) as TextView
            totalPrice = itemView.findViewById(R.id.itemstotalPrice) as TextView
            count =itemView.findViewById(R.id.count) as TextView
            // Cast to a nullable type, so a layout without this view leaves it null instead of
            // throwing like the TextView lookups.
            topupsRecyclerView =itemView.findViewById(R.id.checkoutTopupsRecyclerView) as RecyclerView?
        }
    }
}
