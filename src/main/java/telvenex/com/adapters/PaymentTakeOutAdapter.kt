/*
 * Backs a RecyclerView of takeout payment rows. The number of rows follows the size of the mutable
 * data list, but every bound row shows the same fixed text rather than fields of its MenuListData.
 * Each holder looks up its child views once when the row is inflated. Calling delete changes the
 * list that was passed in and then refreshes every visible row.
 */
package telvenex.com.adapters

import android.annotation.SuppressLint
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

class PaymentTakeOutAdapter(
    val myContext: Context,
    internal var data: MutableList<MenuListData>
) : RecyclerView.Adapter<PaymentTakeOutAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(myContext)
    }

    /**
     * The position must be between 0 and data.size - 1, or removeAt throws. With three items,
     * delete(1) leaves two items, getItemCount returns 2, and every visible row is rebound.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The row is inflated with the parent's layout params and is not attached, since the
        // RecyclerView attaches it.
        val itemView = inflater.inflate(R.layout.adapter_payment, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // Placeholder values shown for every row
        holder.name.setText("Mashroom pakoda")
        // The two strings are joined, so the row reads "10 Qty".
        holder.count.setText("10"+" Qty")
        holder.price.setText("$25.00")
        holder.foodItemDiscpricetxt.setText("$10.00")
        holder.totalPrice.setText("$1125.00")
        holder.foodItemDisctxt.setText("Good Food with Spicy")

    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position as the view type means holders are only reused for the same
        // index.
        return position
    }

    override fun getItemCount(): Int {
        // Because the count comes from data, delete shrinks the list by one row even though every
        // row's text is the same.
        return data.size
    }

    private fun setDataToToppingsRV(topupsRecyclerView: RecyclerView, toppings: ArrayList<Topping>, position: Int) {
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView,false)
        val adapter = TopupPaymentAdapter(myContext, toppings)
        topupsRecyclerView.layoutManager = LinearLayoutManager(myContext, RecyclerView.VERTICAL, false)
        topupsRecyclerView.itemAnimator = DefaultItemAnimator()
        topupsRecyclerView.adapter = adapter
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.setNestedScrollingEnabled(false)
        adapter.notifyDataSetChanged()


    }


    /**
     * Finds all nine child views once per row. The discount layout, topping container and nested
     * RecyclerView are found here but left unchanged by onBindViewHolder.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var model: MenuListData? = null
        val name: TextView=itemView.findViewById(R.id.foodItemName)
        val price: TextView=itemView.findViewById(R.id.price)
        val totalPrice :TextView=itemView.findViewById(R.id.itemstotalPrice)
        val foodItemDisctxt:TextView=itemView.findViewById(R.id.foodItemDisc)
        val foodItemDiscpricetxt:TextView=itemView.findViewById(R.id.foodItemDiscprice)
        val ll_topups_payment_cart:LinearLayout=itemView.findViewById(R.id.ll_topups_payment_cart)
        val llItemDiscount:LinearLayout=itemView.findViewById(R.id.llItemDiscount)
        val count:TextView=itemView.findViewById(R.id.count)
        val topupsRecyclerView: RecyclerView =itemView.findViewById(R.id.checkoutTopupsRecyclerView)

    }
}
