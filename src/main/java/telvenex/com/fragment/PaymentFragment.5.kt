package telvenex.com.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.epson.epos2.printer.ReceiveListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.adapters.PaymentAdapter
import telvenex.com.adapters.TaxComponentAdapter
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.MenusListData
import telvenex.com.pojo.TaxComponent

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {
    var rootView: View? = null
    private var adapter: PaymentAdapter? = null
    private var adapterTaxComponent: TaxComponentAdapter? = null
    private var Coupon_desc: String = ""
    private var coupon_cal_type: String = ""
    private var coupon_disc: String = ""
    private var coupon_no: String = ""
    companion object {
        /**
         * Held in the companion object, so one list is shared by every PaymentFragment instance
         * and outlives any single fragment.
         */
        private var cartItems: ArrayList<CartItem> = ArrayList<CartItem>()
    }

    /**
     * Does nothing while the fragment has no activity. Otherwise rootView must already be set.
     */
    private fun displayList(cartItems: List<MenuListData?>) {
        if (activity != null) {
            adapter = PaymentAdapter(activity!!, cartItems)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).itemAnimator = DefaultItemAnimator()
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).adapter = adapter
            rootView!!.findViewById<RecyclerView>(R.id.recyclerViewList).setHasFixedSize(true)
            adapter!!.notifyDataSetChanged()
            rootView!!.findViewById<LinearLayout>(R.id.ll).visibility = View.VISIBLE

        }
    }

    private fun TaxComponentList(taxComponent: List<TaxComponent?>) {

        // Like displayList, this is skipped when the fragment has no activity.
        if (activity != null) {
            adapterTaxComponent = TaxComponentAdapter(activity!!, taxComponent)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).itemAnimator = DefaultItemAnimator()
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).adapter = adapterTaxComponent
            rootView!!.findViewById<RecyclerView>(R.id.recyclerTaxList).setHasFixedSize(true)
            adapterTaxComponent!!.notifyDataSetChanged()

        }
    }

    // Binds bill totals, redeem, discount and coupon rows; refreshes the rewards view on request.
    fun getBillPaymentwithTaxTotal(billDetails: MenusListData,reward_refresh:Boolean) {
        rootView!!.findViewById<TextView>(R.id.txt_sub_total).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_total.toString())

        // The redeem row shows only for a non-null, non-zero amount. Both null and exactly 0.0
        // hide it.
        if(billDetails.accepted_redeem_amt!=null && billDetails.accepted_redeem_amt!=0.0)
        {
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.redeemedAmount).text = BaseActivity.decoratedDecimalFormat(billDetails.accepted_redeem_amt.toString())
        }
        else
        {
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility = View.GONE
        }

        // bill_disc must be non-null. An empty string hides the row without parsing. Any other
        // value must parse as a Double, and only a value above zero shows the row.
        if(billDetails.bill_disc!!.length>0 && billDetails.bill_disc?.toDouble()!! >0)
        {
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDisc).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.couponDiscount).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_disc.toString())
        }
        else
        {
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDisc).visibility = View.GONE
        }

        // Coupon fields are copied only when coupon_disc and coupon_cal_type are both non-empty.
        // Otherwise the values from an earlier call stay in place.
        if(billDetails.coupon!=null && billDetails.coupon?.coupon_disc!=null && billDetails.coupon?.coupon_cal_type!=null && billDetails.coupon?.coupon_disc!!.length > 0 &&  billDetails.coupon?.coupon_cal_type!!.length > 0)
        {
            // The comparison ignores case. For example, "Percentage" with disc "10" gives "Coupon
            // Disc. 10%". Other types leave the label text unchanged.
            if(billDetails.coupon?.coupon_cal_type?.lowercase() == "percentage")
            {
                rootView!!.findViewById<TextView>(R.id.txt_coupon_label).text = "Coupon Disc. "+billDetails.coupon?.coupon_disc!!+"%"
            }
            // A null description or number keeps the previously stored value instead of clearing
            // it.
            if(billDetails.coupon?.coupon_desc!=null)
                Coupon_desc = (billDetails?.coupon!!?.coupon_desc!!).toString()
            coupon_cal_type = (billDetails?.coupon!!?.coupon_cal_type!!)
            coupon_disc = (billDetails?.coupon!!?.coupon_disc!!)
            if(billDetails.coupon?.coupon_no!=null )
                coupon_no = billDetails?.coupon!!?.coupon_no.toString()
        }

        rootView!!.findViewById<TextView>(R.id.txt_total).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_total_final.toString())
        rootView!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text = BaseActivity.decoratedDecimalFormat(billDetails.bill_total_with_tax.toString())

        // Passing false updates only the totals and leaves the rewards view as it was.
        if(reward_refresh) {
            RewardsView(
                billDetails.tot_rewards_amt,
                billDetails.redeem_percentage,
                billDetails.max_redeem_amt,
                billDetails.promo_code,
                billDetails.bill_total.toString(),
                billDetails.bill_total_with_tax.toString()
            )
        }
    }


}
