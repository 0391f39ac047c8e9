/*
 * Shows each MenuListData entry as a payment row built from the first menu item of its first
 * category: name, quantity, unit price, line total, an optional discount line and a nested list of
 * toppings. onCreateViewHolder inflates adapter_payment rows and onBindViewHolder fills them. For
 * toppings, setDataToToppingsRV builds a TopupPaymentAdapter on each bind. delete removes an entry
 * from the list and redraws every row.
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
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.Topping

/**
 * The constructor's list is kept by reference, so whoever passed it in also sees removals made
 * through delete.
 */
class PaymentAdapter(val myContext:Context,data: MutableList<MenuListData>) : RecyclerView.Adapter<PaymentAdapter.MyViewHolder>() {

    /**
     * The empty default is replaced in init by the constructor's list, so it is not used after
     * construction.
     */
    internal var data = mutableListOf<MenuListData>()
    private val inflater:LayoutInflater = LayoutInflater.from(myContext)

    init {
        this.data = data
    }
    /**
     * position must be in 0 until data.size, otherwise removeAt throws IndexOutOfBoundsException.
     * notifyDataSetChanged rebinds every row rather than animating the single removal.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_payment,parent,false)
        return MyViewHolder(view)
    }

    /**
     * Every bind reads categories[0].menu_items[0]. A null categories list throws through !!, and
     * an empty categories or menu_items list throws IndexOutOfBoundsException.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.model = data[position]
        holder.name.text = holder.model!!.categories!![0].menu_items[0].menuitem_name
        holder.count.text = "Qty ${holder.model!!.categories!![0].menu_items[0].menuitem_qty}"
        holder.price.text = "@ ${BaseActivity.decoratedDecimalFormat(holder.model!!.categories!![0].menu_items[0].menuitem_price)}"
        holder.totalPrice.text = BaseActivity.decoratedDecimalFormat(holder.model!!.categories!![0].menu_items[0].menuitem_total)

        // The discount has three outcomes. An empty value or "0" hides the discount row. A value
        // containing "%" is shown as written, for example "10%". Any other value goes through
        // decoratedDecimalFormat. In both visible cases the deducted figure comes from
        // menuitem_disc_amt with a leading minus.
        if(holder.model!!.categories!![0].menu_items[0].menuitem_discount.isNotEmpty()) {
            if (holder.model!!.categories!![0].menu_items[0].menuitem_discount.equals("0")) {
                holder.llItemDiscount.visibility = View.GONE
            } else if (holder.model!!.categories!![0].menu_items[0].menuitem_discount.contains("%")) {
                holder.llItemDiscount.visibility = View.VISIBLE
                holder.foodItemDisctxt.text="Disc. "+ holder.model!!.categories!![0].menu_items[0].menuitem_name + " " + holder.model!!.categories!![0].menu_items[0].menuitem_discount
                holder.foodItemDiscpricetxt.text = "-"+ BaseActivity.decoratedDecimalFormat(holder.model!!.categories!![0].menu_items[0].menuitem_disc_amt)
            } else {
                holder.llItemDiscount.visibility = View.VISIBLE
                holder.foodItemDisctxt.text="Disc. "+ holder.model!!.categories!![0].menu_items[0].menuitem_name + " " + BaseActivity.decoratedDecimalFormat(holder.model!!.categories!![0].menu_items[0].menuitem_discount)
                holder.foodItemDiscpricetxt.text = "-"+ BaseActivity.decoratedDecimalFormat(holder.model!!.categories!![0].menu_items[0].menuitem_disc_amt)
            }
        }else{
            holder.llItemDiscount.visibility = View.GONE
        }
        // The toppings list is shown only when it is non-null and non-empty. Setting GONE in the
        // else branch keeps a rebound holder from showing an earlier model's toppings.
        if(holder.model!!.categories!![0].menu_items[0].menuitem_toppings != null && !holder.model!!.categories!![0].menu_items[0].menuitem_toppings!!.isEmpty()){
            holder.topupsRecyclerView.visibility = View.VISIBLE
            setDataToToppingsRV(holder.topupsRecyclerView, holder.model!!.categories!![0].menu_items[0].menuitem_toppings!!,position)
        } else {
            holder.topupsRecyclerView.visibility = View.GONE
        }

    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Creates a new adapter and layout manager on every call. Nested scrolling is switched off so
     * scroll gestures are left to the enclosing list.
     */
    private fun setDataToToppingsRV(topupsRecyclerView: RecyclerView, topupsList: java.util.ArrayList<Topping>, position: Int) {
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false);
        var topupAdapter = TopupPaymentAdapter(myContext,topupsList)
        topupsRecyclerView.layoutManager = LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false)
        topupsRecyclerView.itemAnimator = DefaultItemAnimator();
        topupsRecyclerView.adapter=topupAdapter
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.isNestedScrollingEnabled=false
        topupAdapter.notifyDataSetChanged()
    }

    /**
     * The views are looked up once per inflated row. model holds the entry from the most recent
     * bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view = itemView
        var model: MenuListData? = null
        val name: TextView = itemView.findViewById(R.id.foodItemName)
        val price:TextView=itemView.findViewById(R.id.price)
        val totalPrice:TextView=itemView.findViewById(R.id.itemstotalPrice)
        val foodItemDisctxt: TextView = itemView.findViewById(R.id.foodItemDisc)
        val foodItemDiscpricetxt: TextView = itemView.findViewById(R.id.foodItemDiscprice)
        val ll_topups_payment_cart: LinearLayout = itemView.findViewById(R.id.ll_topups_payment_cart)
        val llItemDiscount:LinearLayout=itemView.findViewById(R.id.llItemDiscount)
        val count:TextView=itemView.findViewById(R.id.count)
        val topupsRecyclerView: RecyclerView = itemView.findViewById(R.id.checkoutTopupsRecyclerView)
    }
}
