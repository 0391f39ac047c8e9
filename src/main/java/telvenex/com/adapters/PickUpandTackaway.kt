/*
 * Renders each OrdersReservationModel as an order card in a RecyclerView and reports taps back to
 * its owner. The constructor copies the given list into orderList, which is the list that binding
 * and the item count read. onBindViewHolder shows or hides the detail sections from the order's
 * isClicked flag, colours the payment and confirmation views, and picks a time text. Each tappable
 * view calls the listener with the row position and a fixed action string. The owner acts on that
 * string, and the adapter never changes its own lists.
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

/**
 * The listener takes the row position and an action key: "remove_item", "expanded_view",
 * "menu_list", "final_bill", "order_done" or "remainder_order".
 */
class PickUpandTackaway(
    val myContext: Context,
    data: java.util.ArrayList<OrdersReservationModel>,
    var listener: (Int, String) -> Unit
) :
    RecyclerView.Adapter<PickUpandTackaway.MyViewHolder>(),
    MultiSelectSpinner.OnMultipleItemsSelectedListener {
    /**
     * Holds the same list object the caller passed in.
     */
    internal var data = ArrayList<OrdersReservationModel>()
    /**
     * A separate copy made at construction, so adding to or removing from the caller's list does
     * not change the row count until orderList itself is changed.
     */
    internal var orderList = ArrayList<OrdersReservationModel>()
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(myContext)
        this.data = data
        orderList = ArrayList()
        orderList.addAll(this.data)
    }

    /**
     * Looks up every child view once per holder, and the !! throws if pickup_order_view lacks any
     * of these ids.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var detailsLL: LinearLayout
        var detailsLL1: LinearLayout
        var layout_LL: LinearLayout

        var txt_userName: AppCompatTextView
        var txt_payment_type: AppCompatTextView


        var phone: TextView
        var ongng_txt_date: TextView
        var ongng_txt_time: TextView
        var img_Order_Accepted: AppCompatImageView
        var img_cancel_order: ImageView
        var vip_img: ImageView
        var menuImg: ImageView
        var confirmImg: ImageView
        var star_img: ImageView
        var dob_img: ImageView
        var txt_User_Address: TextView
        var orderItemsLL: LinearLayout
        var txt_User_Instr: TextView




        init {
            detailsLL = itemView.findViewById<LinearLayout>(R.id.detailsLL)!!
            detailsLL1 = itemView.findViewById<LinearLayout>(R.id.detailsLL1)!!
            layout_LL = itemView.findViewById<LinearLayout>(R.id.layout_LL)!!
            txt_userName = itemView.findViewById<AppCompatTextView>(R.id.txt_userName)!!
            txt_payment_type = itemView.findViewById<AppCompatTextView>(R.id.txt_payment_type)!!
            phone = itemView.findViewById<TextView>(R.id.txt_user_phone_number)!!
            ongng_txt_date = itemView.findViewById<TextView>(R.id.ongng_txt_date)!!
            ongng_txt_time = itemView.findViewById<TextView>(R.id.ongng_txt_time)!!
            img_Order_Accepted = itemView.findViewById<AppCompatImageView>(R.id.img_Order_Accepted)!!
            img_cancel_order = itemView.findViewById<ImageView>(R.id.img_cancel_order)!!
            vip_img = itemView.findViewById<ImageView>(R.id.vip_img)!!
            menuImg = itemView.findViewById<ImageView>(R.id.menuImg)!!
            confirmImg = itemView.findViewById<ImageView>(R.id.confirmImg)!!
            star_img = itemView.findViewById<ImageView>(R.id.star_img)!!
            dob_img = itemView.findViewById<ImageView>(R.id.dob_img)!!
            txt_User_Address = itemView.findViewById<TextView>(R.id.txt_User_Address)!!
            orderItemsLL = itemView.findViewById<LinearLayout>(R.id.orderItemsLL)!!
            txt_User_Instr = itemView.findViewById<TextView>(R.id.txt_User_Instr)!!

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.pickup_order_view, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The click lambdas capture the position passed to this call, and that value is what the
     * listener receives.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val order = orderList[position]

        // Any exception while binding is printed and swallowed, so a failing row can be left
        // partly bound.
        try {

            // Both branches set visibility because holders can be rebound, and a holder that was
            // expanded before must be collapsed again.
            if (order.isClicked) {
                holder.detailsLL.visibility = View.VISIBLE
                holder.detailsLL1.visibility = View.VISIBLE
                holder.orderItemsLL.visibility = View.VISIBLE

            } else {
                holder.detailsLL.visibility = View.GONE
                holder.detailsLL1.visibility = View.GONE
                holder.orderItemsLL.visibility = View.GONE
            }
            // txt_User_Instr is always hidden, and special instructions are shown in
            // txt_User_Address further down.
            holder.txt_User_Instr.setVisibility(View.GONE)
            holder.txt_userName.setText(order.name)
            // The match is exact and case-sensitive: only "verify payment" gets the red upper-case
            // warning, and any other value is shown as-is in white.
            if (order.payment_type.equals("verify payment")) {
                holder.txt_payment_type.setText("Verify Payment !".toUpperCase())
                holder.txt_payment_type.setTextColor(ContextCompat.getColor(myContext, R.color.Red))
            } else {
                holder.txt_payment_type.setText(order.payment_type)
                holder.txt_payment_type.setTextColor(
                    ContextCompat.getColor(
                        myContext,
                        R.color.WhiteColor
                    )
                )
            }

            holder.phone.setText(order.phone_no)

            holder.ongng_txt_date.setText(BaseActivity.changeDateFormat(order.booked_date))

            // "00:00:00" is replaced by a time built from MainActivity.G_Hours and G_Min. For
            // example, 9 and 5 give the string "9:5:00", which is passed to changeTimeFormat.
            if (order.in_time == "00:00:00") {
                val hour = MainActivity.G_Hours
                val minute = MainActivity.G_Min

                val pickTime = BaseActivity.changeTimeFormat("" + hour + ":" + minute +":00")
                holder.ongng_txt_time.setText(pickTime)
            } else {
                holder.ongng_txt_time.setText(BaseActivity.changeTimeFormatNew(order.in_time))
            }


            var confirmVal = order.confirmed

            // Only the string "1" counts as confirmed and turns the icon green.
            if (confirmVal.equals("1")) {
                holder.img_Order_Accepted.setColorFilter(
                    ContextCompat.getColor(
                        myContext,
                        R.color.Green
                    )
                )
            } else {
                holder.img_Order_Accepted.setColorFilter(
                    ContextCompat.getColor(
                        myContext,
                        R.color.WhiteColor
                    )
                )
            }



            // The menu icon is hidden for "Online" or "UPI" payments and for confirmed orders.
            // INVISIBLE keeps its space in the layout, so the other icons do not shift.
            if (order.payment_type.equals("Online") || order.payment_type.equals("UPI")) {
                holder.menuImg.visibility = View.INVISIBLE
            } else {
                if (confirmVal.equals("1")) {
                    holder.menuImg.visibility = View.INVISIBLE
                } else {
                    holder.menuImg.visibility = View.VISIBLE
                }
            }


            // getDrawable(int) is the deprecated Resources call without a theme.
            if (order.is_vip) {
                holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_active))
            } else {
                holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_deactivate))
            }

            holder.dob_img.visibility = View.VISIBLE

            // Only the exact value "no" hides the star, and any other value shows it.
            if (order.order_complete.equals("no")) {
                holder.star_img.visibility = View.INVISIBLE

            } else {
                holder.star_img.visibility = View.VISIBLE
            }


            // The equals("") check is already covered by isNullOrEmpty.
            if (order.special_instructions.isNullOrEmpty() || order.special_instructions.equals("")) {
                holder.txt_User_Address.visibility = View.GONE
            } else {
                holder.txt_User_Address.visibility = View.VISIBLE
                holder.txt_User_Address.text = "Instructions :- " + order.special_instructions
            }

            // Listeners are set again on every bind, replacing those from the holder's previous
            // row.
            holder.img_cancel_order.setOnClickListener {
                listener.invoke(position, "remove_item")
            }

            holder.layout_LL.setOnClickListener {
                listener.invoke(position, "expanded_view")
            }

            holder.menuImg.setOnClickListener {
                listener.invoke(position, "menu_list")
            }

            holder.confirmImg.setOnClickListener {
                listener.invoke(position, "final_bill")
            }

            holder.star_img.setOnClickListener {
                listener.invoke(position, "order_done")
            }

            holder.dob_img.setOnClickListener {
                listener.invoke(position, "remainder_order")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each position gets its own view type, so RecyclerView pools holders per position and reuses
     * a holder only for the same position. onCreateViewHolder ignores the type and always inflates
     * the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Counts orderList, not data.
     */
    override fun getItemCount(): Int {
        return orderList.size
    }

    /**
     * Both spinner selection callbacks are empty, so selections made through MultiSelectSpinner
     * have no effect on this adapter.
     */
    override fun selectedStrings(strings: List<String>) {}

    override fun selectedIndices(indices: List<Int>) {}

}
