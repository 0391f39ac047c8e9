/*
 * Binds reservation orders to rows of a RecyclerView, inflating one pickup_order_view layout per
 * row. The constructor copies the given list into orderList, and only orderList drives
 * getItemCount and onBindViewHolder. Binding sets text, colours, icons and visibility from each
 * order's fields. Each tappable view sends its row position and an action tag such as
 * "remove_item" or "order_done" to the listener lambda, so the host decides what every tap does.
 * The MultiSelectSpinner callbacks have empty bodies.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.multispinner.MultiSelectSpinner

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.pojo.OrdersReservationModel

class DeliveryAdapter(
    val myContext: Context,
    data: ArrayList<OrdersReservationModel>,
    var listener: (position: Int, type: String) -> Unit
) :
    RecyclerView.Adapter<DeliveryAdapter.MyViewHolder>(),
    MultiSelectSpinner.OnMultipleItemsSelectedListener {
    private val inflater: LayoutInflater
    /**
     * Keeps the list passed to the constructor; rows are never read from it.
     */
    internal var data = ArrayList<OrdersReservationModel>()
    /**
     * Rows are read from this list, which init fills once with the same elements as data, so
     * adding to or removing from data later does not change what is shown.
     */
    internal var orderList = ArrayList<OrdersReservationModel>()

    init {
        inflater = LayoutInflater.from(myContext)
        this.data = data
        this.orderList = ArrayList()
        orderList.addAll(this.data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.pickup_order_view, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val order = orderList[position]

        try {

            // isClicked is compared with true so that only an explicit true expands the row; false
            // or null collapses all three detail sections together.
            if(order.isClicked == true){
                holder.detailsLL.visibility = View.VISIBLE
                holder.detailsLL1.visibility = View.VISIBLE
                holder.orderItemsLL.visibility = View.VISIBLE
            } else {
                holder.detailsLL.visibility = View.GONE
                holder.detailsLL1.visibility = View.GONE
                holder.orderItemsLL.visibility = View.GONE
            }

            holder.txt_userName.text = order.name

            // Only the exact value "verify payment" is replaced, shown as "VERIFY PAYMENT !" in
            // red; any other payment type is shown as given in white.
            if (order.payment_type == "verify payment") {
                holder.txt_payment_type.text = "Verify Payment !".uppercase()
                holder.txt_payment_type.setTextColor(ContextCompat.getColor(myContext, R.color.Red))
            } else {
                holder.txt_payment_type.text = order.payment_type
                holder.txt_payment_type.setTextColor(ContextCompat.getColor(myContext, R.color.WhiteColor))
            }

            holder.phone.text = order.phone_no

            //Time Handling pick order list
            if (order.in_time == "00:00:00") {
                // A stored time of "00:00:00" falls back to the global hour and minute from
                // MainActivity, joined as hour:minute:00 before changeTimeFormat formats it, e.g.
                // values 14 and 30 give "14:30:00".
                val hour = MainActivity.G_Hours.toString()
                val minute = MainActivity.G_Min.toString()
                val pickTime = BaseActivity.changeTimeFormat("${hour}:${minute}:00")
                holder.ongng_txt_time.text = pickTime
            } else {
                holder.ongng_txt_time.text = BaseActivity.changeTimeFormatNew(order.in_time)
            }

            holder.ongng_txt_date.text = BaseActivity.changeDateFormat(order.booked_date)

            if(order.address.isNullOrEmpty()){
                holder.txt_User_Address.visibility = View.GONE
            } else {
                holder.txt_User_Address.visibility = View.VISIBLE
                holder.txt_User_Address.text = "Address :- ${order.address}"
            }

            if(order.special_instructions.isNullOrEmpty() || order.special_instructions == ""){
                holder.txt_User_Instr.visibility = View.GONE
            } else {
                holder.txt_User_Instr.visibility = View.VISIBLE
                holder.txt_User_Instr.text = "Instructions :- ${order.special_instructions}"
            }

            // The accepted icon is tinted green only when confirmed is exactly "1"; any other
            // value, null included, tints it white.
            if (order.confirmed == "1") {
                holder.img_Order_Accepted.setColorFilter(ContextCompat.getColor(myContext, R.color.Green))
            } else {
                holder.img_Order_Accepted.setColorFilter(ContextCompat.getColor(myContext, R.color.WhiteColor))
            }


            // The menu icon is hidden for Online and UPI payments and for confirmed orders, e.g. a
            // "Cash" order with confirmed "0" shows it; INVISIBLE keeps its space so the row
            // layout does not shift.
            if(order.payment_type == "Online" || order.payment_type == "UPI") {
                holder.menuImg.visibility = View.INVISIBLE
            }
            else {
                if(order.confirmed == "1") {
                    holder.menuImg.visibility = View.INVISIBLE
                } else {
                    holder.menuImg.visibility = View.VISIBLE
                }
            }

            if (order.is_vip) {
                holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_active))
            } else {
                holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_deactivate))
            }

            // show dob image
            holder.dob_img.visibility = View.VISIBLE

            // Only the exact value "no" hides the star; any other value, null included, shows it
            // and so makes it tappable.
            if (order.order_complete == "no") {
                holder.star_img.visibility = View.INVISIBLE
            } else {
                holder.star_img.visibility = View.VISIBLE
            }

            // Each lambda captures the position from this bind, so the listener receives the row
            // index as it was when bound, together with an action tag that the host switches on.
            holder.img_cancel_order.setOnClickListener { listener.invoke(position, "remove_item") }

            holder.layout_LL.setOnClickListener { listener.invoke(position, "expanded_view") }

            holder.txt_User_Address.setOnClickListener { listener.invoke(position, "map_view") }

            holder.menuImg.setOnClickListener { listener.invoke(position, "menu_list") }

            holder.confirmImg.setOnClickListener { listener.invoke(position, "final_bill") }

            holder.star_img.setOnClickListener { listener.invoke(position, "order_done") }

            holder.dob_img.setOnClickListener { listener.invoke(position, "remainder_order") }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    /**
     * Looks up every child view once, when the holder is created; each !! throws if
     * pickup_order_view lacks that id.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderItemsLL = itemView.findViewById<LinearLayout>(R.id.orderItemsLL)!!
        var detailsLL = itemView.findViewById<LinearLayout>(R.id.detailsLL)!!
        var detailsLL1 = itemView.findViewById<LinearLayout>(R.id.detailsLL1)!!
        var layout_LL = itemView.findViewById<LinearLayout>(R.id.layout_LL)!!
        var txt_userName = itemView.findViewById<AppCompatTextView>(R.id.txt_userName)!!
        var txt_payment_type = itemView.findViewById<AppCompatTextView>(R.id.txt_payment_type)!!
        var phone = itemView.findViewById<TextView>(R.id.txt_user_phone_number)!!
        var ongng_txt_date = itemView.findViewById<TextView>(R.id.ongng_txt_date)!!
        var ongng_txt_time = itemView.findViewById<TextView>(R.id.ongng_txt_time)!!
        var txt_User_Address = itemView.findViewById<TextView>(R.id.txt_User_Address)!!
        var txt_User_Instr = itemView.findViewById<TextView>(R.id.txt_User_Instr)!!
        var confirmImg = itemView.findViewById<ImageView>(R.id.confirmImg)!!
        var img_Order_Accepted = itemView.findViewById<AppCompatImageView>(R.id.img_Order_Accepted)!!
        var img_cancel_order = itemView.findViewById<ImageView>(R.id.img_cancel_order)!!
        var vip_img = itemView.findViewById<ImageView>(R.id.vip_img)!!
        var menuImg = itemView.findViewById<ImageView>(R.id.menuImg)!!
        var star_img = itemView.findViewById<ImageView>(R.id.star_img)!!
        var dob_img = itemView.findViewById<ImageView>(R.id.dob_img)!!
    }

    override fun selectedIndices(indices: List<Int>) {

    }

    override fun selectedStrings(strings: List<String>) {

    }
}
