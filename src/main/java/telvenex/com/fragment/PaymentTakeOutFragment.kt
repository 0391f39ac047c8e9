/*
 * Shows a take-out order's bill and lets the user apply reward points and a coupon before moving
 * on to payment. onCreateView binds the views and calls GenerateBill. Its response fills the item
 * and tax lists through displayList and TaxComponentList, and the totals through
 * getBillPaymentwithTaxTotal. On that first pass getBillPaymentwithTaxTotal also calls RewardsView
 * to wire the rewards and promo controls. Those controls either re-request the bill through
 * applyRewardsOverBill or applyPromocodeOverBill, whose responses redraw the totals without
 * rewiring, or, when is_cart_empty is set, compute a manual total locally through
 * ShowFinalBillCalculationManual using coupon data from applyPromocodeApplyBill4. State shared
 * between callbacks sits in fields such as promocodeAppliedData, final_calculated_amount and the
 * coupon fields, and in the widgets, which the handlers read back by id.
 */
package telvenex.com.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.PaymentTakeOutAdapter
import telvenex.com.adapters.TaxComponentAdapter
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.GenerateBillModel
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.MenusListData
import telvenex.com.pojo.PromocodeAppliedData
import telvenex.com.pojo.PromocodeAppliedModel
import telvenex.com.pojo.TaxComponent
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lives in R.id.frame_container of the host activity. Navigation away goes through
 * BaseActivity.fragment, which must be assigned before fragmentCalling or
 * BaseActivity.fragmentCalling is called.
 */
class PaymentTakeOutFragment : Fragment() {
    lateinit var btnContinue: Button
    lateinit var recyclerViewList: RecyclerView
    lateinit var adapter: PaymentTakeOutAdapter
    var cartItems: ArrayList<String> = ArrayList()

    var adapterTaxComponent: TaxComponentAdapter? = null
    var tot_rewards_amt="";var redeem_percentage="";var max_redeem_amt:Double=0.0;var promo_code=""
    /**
     * BIll_TOTAL keeps the pre-tax bill_total string from the GenerateBill response for the first
     * promo request. The coupon fields are copied from each rendered bill by
     * getBillPaymentwithTaxTotal. They keep their previous values when a later bill has no
     * qualifying coupon block.
     */
    var BIll_TOTAL="";var Coupon_desc="";var coupon_cal_type="";var coupon_disc="";var coupon_no=""
    var reward_status:Boolean?=false
    /**
     * is_cart_empty selects the manual-bill branch in the handlers, where totals are computed
     * locally from edt_bill_amount instead of being requested for the server cart. is_tip_enabled
     * matters only to isValidate, where it makes an empty tip fail.
     */
    var is_tip_enabled:Boolean=false;var is_cart_empty:Boolean=false
    /**
     * promocodeAppliedData holds the coupon result of applyPromocodeApplyBill4 on the manual path
     * and is reset to null when the promo switch is turned off there. final_calculated_amount is
     * overwritten by applyPromocodeOverBill with the bill total and by
     * ShowFinalBillCalculationManual with the manual net amount.
     */
    var promocodeAppliedData:PromocodeAppliedData?=null;var  final_calculated_amount:Double=0.0
    var CallStatus=0
    /**
     * GenerateBill is started after init so its callback finds bound views. Retrofit delivers that
     * callback later on the main thread, after this method has returned the view, which is what
     * lets the callback reach the widgets through view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.fragment_payment_take_out, container, false)
        init(view)
        GenerateBill()
        return view
    }

    /**
     * Binds the continue button and the item list. The continue button switches to
     * PaymentOptionstakeOutFragment with a back-stack entry, so Back returns to this bill.
     */
    fun init(view: View) {

        btnContinue=view.findViewById(R.id.btnContinue)
        recyclerViewList=view.findViewById(R.id.recyclerViewList)

        btnContinue.setOnClickListener {

            BaseActivity.fragment=PaymentOptionstakeOutFragment()
            fragmentCalling(true)
        }
        for (i in 0..1){
            cartItems.add(i.toString())

        }
    }

    /**
     * Replaces the content of R.id.frame_container with whatever BaseActivity.fragment holds, so
     * callers must assign it first, and a null there throws at the !!. With backtrack true the
     * transaction joins the back stack and Back restores the previous fragment; with false it does
     * not.
     */
    fun fragmentCalling(backtrack: Boolean) {

        var mFragmentTransaction = activity!!.supportFragmentManager.openTransaction()!!
        mFragmentTransaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        if(backtrack)
            mFragmentTransaction.addToBackStack(null)
        mFragmentTransaction.commit()
    }

/**
 * Attaches a watcher that trims the text with decimalLimiter after every edit, keeping at most
 * maxLimit digits after the point (two by default). When the trimmed text differs, setText fires
 * the watcher again, but that pass gets the same string back, so it stops there.
 */
fun addDecimalLimiter(editText: EditText, maxLimit: Int = 2) {
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            val str = editText.text!!.toString()
            // decimalLimiter reads the first character, so an empty field has to be skipped here.
            if (str.isEmpty()) return
            val str2 = decimalLimiter(editText, str, maxLimit)

            // The field is rewritten only on a change, and the cursor is moved to the end because
            // setText resets it. For example, typing 5 after 3.14 gives 3.145, which is rewritten
            // to 3.14 with the cursor after the 4.
            if (str2 != str) {
                editText.setText(str2)
                val pos = editText.text!!.length
                editText.setSelection(pos)
            }
        }
    })
}

/**
 * Subtracts a reward from both displayed totals when it is no larger than the pre-tax bill_total.
 * For example, bill_total 100, bill_total_final 118 and reward 20 show a sub total of 80 and a
 * total of 98, while the with-tax line stays as sent. A reward above bill_total instead resets the
 * manual reward field to max_redeem_amt and leaves the totals as they were.
 */
private fun CalculateRewardsAmountFromSubTotal(billDetails: MenusListData, reward_amount: Double){
        if(!billDetails.bill_total.isNullOrEmpty()){

            val sub_total_amount=billDetails.bill_total.toString().toDouble()
            // The reward is compared with bill_total, not with bill_total_final, so the cap
            // excludes tax.
            if(reward_amount<=sub_total_amount){

                val calculate_amount=sub_total_amount-reward_amount
                view!!.findViewById<TextView>(R.id.txt_sub_total).text= BaseActivity.decoratedDecimalFormat(calculate_amount.toString())

                val total_amount=billDetails.bill_total_final!!.toDouble()- reward_amount
                view!!.findViewById<TextView>(R.id.txt_total).text= BaseActivity.decoratedDecimalFormat(total_amount.toString())
                view!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text= BaseActivity.decoratedDecimalFormat(billDetails.bill_total_with_tax.toString())

            }
            else{
                view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText(billDetails.max_redeem_amt!!.toString())
                view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setSelection(billDetails.max_redeem_amt!!.toString().trim().length)
            }
        }
}
    /**
     * Returns string cut to at most MAX_DECIMAL digits after the point, for example 12.345 with 2
     * gives 12.34. The caller must pass a non-empty string, because the first character is read
     * unconditionally.
     */
    fun decimalLimiter(editText:EditText,string: String, MAX_DECIMAL: Int): String {

        var str = string
        // A leading point gets a 0 in front, so .5 becomes 0.5 before counting.
        if (str[0] == '.') str = "0$str"
        val max = str.length

        var rFinal = ""
        var after = false
        var up = 0
        var decimal = 0
        val decimalCount = str.count { it == '.' }
        // With two or more points, the last character is dropped and the result is returned
        // without the digit check, so 1.2. becomes 1.2. This removes the newest point only when it
        // was typed at the end of the text.
        if (decimalCount > 1) {
            return  str.dropLast(1)
        }
        var t: Char

        // Copies characters until a digit after the point would exceed MAX_DECIMAL, then returns
        // what was copied so far. Tracing 3.145 with 2: the 3 is copied, the point sets after, the
        // 1 and the 4 raise decimal to 2, and the 5 makes it 3, so 3.14 is returned.
        for (i in 0 until max) {
            t = str[i]
            if (t != '.' && !after) {
                up++
            } else if (t == '.') {
                after = true
            } else {
                decimal++
                if (decimal > MAX_DECIMAL)
                    return rFinal
            }
            rFinal = rFinal + t
        }

        return rFinal
    }

    /**
     * Posts body to checkBillNo. When the status is true, it opens PaymentOptionsFragment with
     * billamount and tipAmount as arguments and a back-stack entry. A false status shows the msg
     * text in a popup.
     */
    private fun checkBillNoRequest(myContext: Context, body: String, billamount: String, billnumber: String,
                                   tipAmount: String
    ){
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call= ServiceBaseAPI.url.checkBillNo(body, BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::",  body)
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    // Serialising the body with Gson and parsing it as a JSONObject lets status
                    // and msg be read by key.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        val mBundle = Bundle()
                        mBundle.putString("billamount", billamount)
                        mBundle.putString("tipAmount", tipAmount)
                        BaseActivity.fragment = PaymentOptionsFragment()
                        BaseActivity.fragment!!.arguments = mBundle

                        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)
                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.optString("msg"))
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }
    fun isValidate(billamount: String, billnumber: String, tipAmount: String): Boolean {
        when {
            is_cart_empty&&(billamount.isEmpty()||billamount.toDouble() == 0.0) -> {
                BaseActivity.responsePopup(activity!!,  resources.getString(R.string.alert_enter_bill_amount))
                return false
            }
            // A tip of 0 passes here; only an empty tip is rejected.
            is_tip_enabled -> when{
                tipAmount.isEmpty() -> {
                    BaseActivity.responsePopup(activity!!, resources.getString(R.string.alert_enter_tip_amount))
                    return  false
                }
                else-> return  true
            }
            else-> return true
        }
    }
    /**
     * Requests the bill for Constant.reservationID and renders it. Only a response with status
     * true and at least one cart item is drawn; otherwise the server message goes to a popup. The
     * progress dialog opened here is closed at the end of onResponse.
     */
    private fun GenerateBill( ) {
        /*
        session_token :
        logout_token :
        X-API-KEY :
        res_id
         */
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        // The session_token, logout_token (filled with Constant.USER_ID) and X-API-KEY values
        // travel inside the JSON body. The body is sent as a string together with
        // BaseActivity.content_Json.
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.generateBill(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(call: Call<GenerateBillModel>, responseObject: Response<GenerateBillModel>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    // Status is checked before any billdata access. A successful HTTP reply with
                    // status false only produces a popup.
                    if(responseObject!!.body()!!.status) {
                        if(responseObject!!.body()!!.billdata!=null
                            && responseObject!!.body()!!.billdata!!.cartItems!=null && !responseObject!!.body()!!.billdata!!.cartItems.isNullOrEmpty()){
                            // Shows the cart bill layout and hides the manual billing block, the
                            // same visibility set that applyRewardsOverBill and
                            // applyPromocodeOverBill apply.
                            view!!.findViewById<RelativeLayout>(R.id.rrMain).visibility=View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility=View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility=View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility=View.GONE
                            displayList(responseObject!!.body()!!.billdata!!.cartItems!!)
                            BIll_TOTAL=responseObject!!.body()!!.billdata!!.bill_details!!.bill_total.toString()
                            // A code already in edt_promocode is reapplied to the new bill with no
                            // reward and with isFromOnResume true, which keeps
                            // applyPromocodeOverBill from raising popups. RewardsView, which
                            // registers the promo switch listener, runs later in this callback, so
                            // setting isChecked here reaches no listener on this fresh view. The
                            // promo response arrives after getBillPaymentwithTaxTotal below has
                            // run, so its totals replace the ones drawn here.
                            if (!view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim().isEmpty()) {
                                view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).isEnabled =
                                    true
                                view!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled =
                                    true
                                view!!.findViewById<Switch>(R.id.switch_use_promocode).isChecked =
                                    true
                                applyPromocodeOverBill(
                                    "0",
                                    view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim(),
                                    BIll_TOTAL,
                                    true
                                )
                            }
                            else{view!!.findViewById<Switch>(R.id.switch_use_promocode).isChecked=false}
                            // The tax list is rebuilt only when the response carries tax
                            // components; otherwise the earlier list stays.
                            if (responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component!=null
                                && !responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component.isNullOrEmpty()) {
                                TaxComponentList(responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component!!)
                            }
                            // Passing true makes this first render also wire the rewards and promo
                            // controls through RewardsView. The reprice responses pass false, so
                            // those listeners are not added a second time.
                            getBillPaymentwithTaxTotal(responseObject!!.body()!!.billdata!!.bill_details!!,true)
                        }
                        else{
                            BaseActivity.responsePopup(activity!!, responseObject!!.body()!!.message)
                        }
                    }
                    else{
                        BaseActivity.responsePopup(activity!!, responseObject!!.body()!!.message)
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }
    /**
     * Builds a new PaymentTakeOutAdapter for the returned items on each call, replacing the
     * previous one. The activity check skips rendering when the callback arrives after the
     * fragment has left its activity. The list is cast to MutableList because the adapter
     * constructor takes one.
     */
    private fun displayList(cartItems: List<MenuListData>) {
        if (activity != null) {
            adapter = PaymentTakeOutAdapter(activity!!, cartItems as MutableList<MenuListData>)
            recyclerViewList.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            recyclerViewList.itemAnimator = DefaultItemAnimator()
            recyclerViewList.adapter = adapter
            recyclerViewList.setHasFixedSize(true)
            adapter.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
             }
    }
    /**
     * Follows the same pattern as displayList for the tax breakdown in R.id.recyclerTaxList,
     * keeping the adapter in adapterTaxComponent.
     */
    private fun TaxComponentList(taxComponent: List<TaxComponent>) {
        if (activity != null) {
            adapterTaxComponent = TaxComponentAdapter(activity!!, taxComponent as MutableList<TaxComponent>)
            view!!.findViewById<RecyclerView>(R.id.recyclerTaxList).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            view!!.findViewById<RecyclerView>(R.id.recyclerTaxList).itemAnimator = DefaultItemAnimator()
            view!!.findViewById<RecyclerView>(R.id.recyclerTaxList).adapter = adapterTaxComponent
            view!!.findViewById<RecyclerView>(R.id.recyclerTaxList).setHasFixedSize(true)
            adapterTaxComponent!!.notifyDataSetChanged()
        }
    }
    /**
     * Copies one bill_details object into the summary rows: sub total, redeemed reward, coupon
     * discount, total and total with tax. The reward and discount rows are hidden when their
     * amount is missing or zero, so a bill without them clears rows left by an earlier render.
     * reward_refresh decides whether RewardsView runs.
     */
    fun getBillPaymentwithTaxTotal(billDetails:MenusListData,reward_refresh: Boolean){
        view!!.findViewById<TextView>(R.id.txt_sub_total).text= BaseActivity.decoratedDecimalFormat(billDetails.bill_total.toString())

        // A reward of 0.0 counts as none, so a bill repriced after rewards were switched off hides
        // the redeem row.
        if(billDetails.accepted_redeem_amt!=null && billDetails.accepted_redeem_amt != 0.0){
            view!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility=View.VISIBLE
            view!!.findViewById<TextView>(R.id.redeemedAmount).text= BaseActivity.decoratedDecimalFormat(billDetails.accepted_redeem_amt.toString())
        }
        else{
            view!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility=View.GONE

        }
        // bill_disc is a string that is parsed only after the empty check. An empty value hides
        // the row, and so does 0 or a negative amount.
        if(billDetails.bill_disc!!.isNotEmpty() && billDetails.bill_disc!!.toDouble()>0){
            view!!.findViewById<LinearLayout>(R.id.llCouponDisc).visibility=View.VISIBLE
            view!!.findViewById<TextView>(R.id.couponDiscount).text= BaseActivity.decoratedDecimalFormat(billDetails.bill_disc.toString())
        }
        else{
            view!!.findViewById<LinearLayout>(R.id.llCouponDisc).visibility=View.GONE
        }
        // Coupon details are taken only when coupon_disc and coupon_cal_type are both present and
        // non-empty.
        if(billDetails.coupon!=null && billDetails.coupon!!.coupon_disc!=null
            && billDetails.coupon!!.coupon_disc!!.isNotEmpty() && billDetails.coupon!!.coupon_cal_type!=null && billDetails.coupon!!.coupon_cal_type!!.isNotEmpty()){
            // Only percentage coupons relabel the row, for example coupon_disc 10 gives Coupon
            // Disc. 10%. The type is lowercased first, so PERCENTAGE also matches. Other types
            // keep the current label.
            if(billDetails.coupon!!.coupon_cal_type!!.toLowerCase()=="percentage")
            {
                view!!.findViewById<TextView>(R.id.txt_coupon_label).text="Coupon Disc. "+billDetails.coupon!!.coupon_disc+"%"
            }

            if(billDetails.coupon!!.coupon_desc!=null)
            {
                Coupon_desc=billDetails.coupon!!.coupon_desc.toString()
            }
            coupon_cal_type=billDetails.coupon!!.coupon_cal_type!!
            coupon_disc=billDetails.coupon!!.coupon_disc!!
            if(billDetails.coupon!!.coupon_no!=null)
            {
                coupon_no=billDetails.coupon!!.coupon_no.toString()
            }
        }

        // bill_total_final and bill_total_with_tax are shown as sent; the cart path does no local
        // arithmetic on the totals.
        view!!.findViewById<TextView>(R.id.txt_total).text= BaseActivity.decoratedDecimalFormat(billDetails.bill_total_final.toString())
        view!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text= BaseActivity.decoratedDecimalFormat(billDetails.bill_total_with_tax.toString())
       // The reward limits, promo code and both totals of this bill are handed to RewardsView,
       // whose listeners keep using these values after later renders.
       if(reward_refresh)RewardsView(billDetails.tot_rewards_amt,billDetails.redeem_percentage,billDetails.max_redeem_amt,billDetails.promo_code,billDetails.bill_total.toString(),billDetails.bill_total_with_tax.toString())
    }
    /**
     * Wires the bill amount field, the rewards controls and the promo controls. The rewards
     * controls are wired only when the bill carries a reward balance. The parameters are captured
     * by the listeners, so max_redeem_amt, bill_total and total_bill_tax stay at the values of the
     * bill that called this method.
     */
    private fun RewardsView(tot_rewards_amt: String?, redeem_percentage: String?,max_redeem_amt: Double?,promo_code: String?,bill_total:String?,total_bill_tax:String?) {
        // Every edit that leaves a non-empty manual bill amount recomputes the local total. The
        // reward from its field is included when the rewards switch is on and the field is filled.
        view!!.findViewById<EditText>(R.id.edt_bill_amount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(!view!!.findViewById<EditText>(R.id.edt_bill_amount).text!!.toString().trim().isEmpty()) {
                    var reward_amount:Double=0.0

                    if(view!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked){
                        if(!view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().isEmpty()){reward_amount=view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().toDouble()}
                    }

                    // Turning the promo switch off drops any coupon when the bill amount changes.
                    // If the switch was on, its listener clears edt_promocode and, on the manual
                    // path, sets promocodeAppliedData to null before the line below reads it. If
                    // the switch was already off, no listener runs.
                    view!!.findViewById<Switch>(R.id.switch_use_promocode).isChecked=false
                    val bill_amount=view!!.findViewById<EditText>(R.id.edt_bill_amount).text!!.toString().trim().toDouble()
                    // A reward larger than the bill leaves the previous total on screen. For
                    // example, a bill of 10 with a reward of 20 skips the call, while a bill of 50
                    // with a reward of 20 shows 30.
                    if(bill_amount>=reward_amount)
                    ShowFinalBillCalculationManual(promocodeAppliedData,reward_amount)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // A null or empty reward balance hides the rewards block, and none of its listeners are
        // set.
        if(!tot_rewards_amt.isNullOrEmpty()){
            this.tot_rewards_amt=tot_rewards_amt
            view!!.findViewById<RelativeLayout>(R.id.rl_rewards_view).visibility=View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_rewardsview).visibility=View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_rewardamount_label).text="Rewards:"
            view!!.findViewById<TextView>(R.id.tv_maxredeemableamount_label).text="Redeemable Points: "
            view!!.findViewById<TextView>(R.id.tv_totalrewards_amount).text= BaseActivity.decoratedDecimalFormat(tot_rewards_amt.toString())
            // The manual field starts at max_redeem_amt, so the largest allowed reward is offered
            // by default. This runs before the watchers below are added, so it triggers neither of
            // them.
            view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText(max_redeem_amt.toString())
            // Limits the reward to two decimals; the cap on its size is handled by the separate
            // watcher below.
            addDecimalLimiter(view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually))
            // The reward field and apply button follow the switch. Turning the switch off restores
            // the field to max_redeem_amt and removes the reward. On a manual bill this is done
            // locally through ShowFinalBillCalculationManual; otherwise the bill is requested
            // again with a redeem amount of 0 and the current promo code.
            view!!.findViewById<Switch>(R.id.switch_use_rewards).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).isEnabled=isChecked
                    view!!.findViewById<Button>(R.id.btnApplyRewards).isEnabled=isChecked
                    if(!isChecked){
                        view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText(max_redeem_amt.toString())
                        if(is_cart_empty){
                            ShowFinalBillCalculationManual(promocodeAppliedData, 0.0)
                        }else{
                            applyRewardsOverBill("0", view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim())
                            // The redeem row is hidden at once, and the bill redrawn by
                            // applyRewardsOverBill sets it again from its accepted_redeem_amt.
                            view!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility=View.GONE
                        }
                    }
                }
            })
            view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Caps the entered reward at max_redeem_amt. The setText re-enters this
                    // watcher with a value equal to the cap, which is not greater than it, so the
                    // second pass changes nothing. Without a cap the field is cleared, and the
                    // pass that setText("") starts finds it empty and stops.
                    val strEnteredVal = view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)!!.text!!.toString().trim()
                    if(max_redeem_amt!=null) {
                        if (strEnteredVal != "") {
                            val num = strEnteredVal.toDouble()
                            // cap the entered amount at the maximum redeemable amount
                            if (num > max_redeem_amt) {
                                view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText(max_redeem_amt.toString())
                                view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setSelection(max_redeem_amt.toString().trim().length)
                            }
                        }
                    }
                    else if (strEnteredVal != ""){
                        view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText("")}
                }
            })
            // Validates the entered reward before applying it. A manual bill requires a bill
            // amount at least as large as the reward. A cart bill sends a positive reward up to
            // total_bill_tax together with the current promo code: with 120.5, a reward of 100 is
            // sent and 130 gets a popup. A zero reward gives the not-allowed popup when
            // max_redeem_amt is 0.0, and the enter-amount popup otherwise.
            view!!.findViewById<Button>(R.id.btnApplyRewards).setOnClickListener(View.OnClickListener {
                if(!view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().isEmpty()) {
                    var reward_amount = view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().toDouble()
                    if(is_cart_empty){
                        if(!view!!.findViewById<EditText>(R.id.edt_bill_amount).text!!.toString().trim().isEmpty()){
                            val bill_amount=view!!.findViewById<EditText>(R.id.edt_bill_amount).text!!.toString().trim().toDouble()
                            if(bill_amount>=reward_amount)ShowFinalBillCalculationManual(promocodeAppliedData,reward_amount)
                            else BaseActivity.responsePopup(activity!!,"Please, Enter valid rewards amount")
                        }else{BaseActivity.responsePopup(activity!!,"Please, Enter Bill amount before applying reward points")}
                    }else{
                        if(reward_amount>0){
                            // When total_bill_tax is null or empty, the click does nothing and
                            // shows no popup.
                            if(!total_bill_tax.isNullOrEmpty()){
                                if(reward_amount <= total_bill_tax.toDouble()){applyRewardsOverBill(view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim(), view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim())}
                                else{BaseActivity.responsePopup(activity!!,"You can chose rewards euqal to total bill only.")}
                            }
                        }
                        else if (max_redeem_amt==0.0){
                            BaseActivity.responsePopup(activity!!,"You're not allow to redeem your reward points")
                        }
                        else{BaseActivity.responsePopup(activity!!,"Please, Enter reward amount before applying.")}
                    }
                }
                else{
                // An empty field gets the same two messages as a zero reward. A null
                // max_redeem_amt is not equal to 0.0, so it gets the enter-amount message.
                if (max_redeem_amt==0.0){
                    BaseActivity.responsePopup(activity!!,"You're not allow to redeem your reward points")
                }
                else{BaseActivity.responsePopup(activity!!,"Please, Enter reward amount before applying.")}
                }
            })
        }
        else{
            view!!.findViewById<RelativeLayout>(R.id.rl_rewards_view).visibility=View.GONE
        }
        // The promo block is shown whether or not the bill has rewards. ll_rewardsview is made
        // visible here too, so it shows even when the rewards block is hidden.
        view!!.findViewById<RelativeLayout>(R.id.rl_promocode_view).visibility=View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_rewardsview).visibility=View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_applypromocode_label).text="Coupon/Promo Code:"
        // The code field and apply button follow the switch. Turning the switch off clears the
        // code and message and reprices without a coupon. On a manual bill this is done locally
        // with the current reward. On a cart bill the captured bill_total is posted with an empty
        // promo code and the reward field value, or 0 when rewards are off.
        view!!.findViewById<Switch>(R.id.switch_use_promocode).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                Log.e("CHecked",""+isChecked)
                view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).isEnabled=isChecked
                view!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled=isChecked
                if(!isChecked){
                    view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).setText("")
                    view!!.findViewById<TextView>(R.id.txt_coupon_success).visibility=View.GONE
                    if(is_cart_empty){
                        promocodeAppliedData=null
                        if(!view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().isEmpty() && view!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked){
                            val reward_amount = view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().toDouble()
                            ShowFinalBillCalculationManual(promocodeAppliedData, reward_amount)
                        }
                        else{
                            ShowFinalBillCalculationManual(promocodeAppliedData, 0.0)
                        }
                    }else{
                        // This return leaves only onCheckedChanged; the switch stays off and no
                        // request is sent.
                        if(bill_total.isNullOrEmpty()){
                            BaseActivity.responsePopup(activity!!,"Bill amount is not valid")
                            return
                        }
                        if(view!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked){
                            applyPromocodeOverBill(view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim(), "",bill_total,false)
                        }
                        else {
                            applyPromocodeOverBill("0", "",bill_total,false)
                        }
                    }
                }
            }
        })
        // Applies a non-empty code. A manual bill sends the code and the entered bill amount to
        // applyPromocodeApplyBill4, whose discounted amount feeds the local total. A cart bill is
        // repriced through applyPromocodeOverBill with the captured bill_total and the reward
        // field value when rewards are on, else 0.
        view!!.findViewById<Button>(R.id.btnApplyPromoCode).setOnClickListener(View.OnClickListener {
            if(!view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim().isEmpty()) {
                if(is_cart_empty){
                    if(!view!!.findViewById<EditText>(R.id.edt_bill_amount).text!!.toString().trim().isEmpty()){
                        applyPromocodeApplyBill4(view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim(),view!!.findViewById<EditText>(R.id.edt_bill_amount).text!!.toString().trim())
                    }else{BaseActivity.responsePopup(activity!!,"Please, Enter Bill amount before applying for Coupon/Promo Code")}
                }else{
                    if(bill_total.isNullOrEmpty()){
                        BaseActivity.responsePopup(activity!!,"Bill amount is not valid")
                        return@OnClickListener
                    }
                    if(view!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked){
                        applyPromocodeOverBill(view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim(),view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text?.trim().toString() ,bill_total,false)
                    }
                    else {
                        applyPromocodeOverBill("0", view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).text!!.toString().trim(),bill_total,false)
                    }
                }
            }
            else{
                BaseActivity.responsePopup(activity!!,"Please, Enter valid Coupon/Promo code")
            }
        })
    }

    /**
     * Reprices the cart bill with a redeem amount and promo code through generateBill2, then
     * redraws items, taxes and totals with reward_refresh false. A redeem amount of 0 is how the
     * rewards switch removes a reward. Drawing requires status true and a non-empty cart, as in
     * GenerateBill.
     */
    private fun applyRewardsOverBill(accepted_redeem_amt: String, promo_code: String) {
        /*
         * req_params : accepted_redeem_amt, promo_code, res_id
         */

        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("accepted_redeem_amt", accepted_redeem_amt)
        body.put("promo_code", promo_code)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.generateBill2(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(call: Call<GenerateBillModel>, responseObject: Response<GenerateBillModel>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    if(responseObject!!.body()!!.status) {
                        if(responseObject!!.body()!!.billdata!=null
                            && responseObject!!.body()!!.billdata!!.cartItems!=null && !responseObject!!.body()!!.billdata!!.cartItems.isNullOrEmpty()){
                            // reward_status is set by every drawn reprice, including one sent with
                            // a redeem amount of 0.
                            reward_status=true
                            view!!.findViewById<RelativeLayout>(R.id.rrMain).visibility=View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility=View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility=View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility=View.GONE
                            displayList(responseObject!!.body()!!.billdata!!.cartItems!!)
                            if (responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component!=null
                                && !responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component.isNullOrEmpty()) {
                                TaxComponentList(responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component!!)
                            }
                            getBillPaymentwithTaxTotal(responseObject!!.body()!!.billdata!!.bill_details!!,false)
                        }
                        else{
                            BaseActivity.responsePopup(activity!!, responseObject!!.body()!!.message)
                        }
                    }
                    else{
                        BaseActivity.responsePopup(activity!!, responseObject!!.body()!!.message)
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Only logs. The bill is requested in onCreateView, so a resume that reuses the existing view
     * does not refresh it.
     */
    override fun onResume() {
        super.onResume()
        Log.e("On Resume","On Resume")
    }
    /**
     * Reprices the cart bill with a redeem amount, promo code and bill_amount through
     * generateBill3. final_calculated_amount is set to bill_total before sending, so bill_total
     * must parse as a number. isFromOnResume true, as passed by GenerateBill, silences the popups
     * and re-enables the code field and its button.
     */
    private fun applyPromocodeOverBill(accepted_redeem_amt: String, promo_code: String,bill_total: String,isFromOnResume:Boolean) {

        /*
        * req_params : accepted_redeem_amt, promo_code, bill_amount, res_id
        */

        final_calculated_amount=bill_total.toDouble()
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("accepted_redeem_amt", accepted_redeem_amt)
        body.put("promo_code", promo_code)
        body.put("bill_amount", bill_total)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.generateBill3(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(call: Call<GenerateBillModel>, responseObject: Response<GenerateBillModel>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))

                    // Unlike the other cart requests, this one draws the bill whenever it has cart
                    // items, before status is read. Status then decides only the coupon message
                    // and popup.
                    if( responseObject!!.body()!!.billdata != null && responseObject!!.body()!!.billdata!!.cartItems != null && !responseObject!!.body()!!.billdata!!.cartItems.isNullOrEmpty()){
                        view!!.findViewById<RelativeLayout>(R.id.rrMain).visibility=View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility=View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility=View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility=View.GONE
                        displayList(responseObject!!.body()!!.billdata!!.cartItems!!)
                        if (responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component!=null
                            && !responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component.isNullOrEmpty()) {
                            TaxComponentList(responseObject!!.body()!!.billdata!!.bill_details!!.tax_Component!!)
                        }
                        getBillPaymentwithTaxTotal(responseObject!!.body()!!.billdata!!.bill_details!!,false)
                    }else {
                        if(!isFromOnResume)
                            BaseActivity.responsePopup(
                                activity!!,
                                responseObject!!.body()!!.message
                            )
                    }
                    val status = responseObject!!.body()!!.status
                    if(isFromOnResume){
                        view!!.findViewById<AppCompatEditText>(R.id.edt_promocode).isEnabled=true
                        view!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled=true
                    }
                    // With a non-empty code, the message row turns green on status true, or red
                    // with the server message on false. An empty code, as sent when the switch is
                    // turned off, leaves the row as the switch listener left it, which is hidden.
                    if (status) {
                        if(promo_code.isNotEmpty()){
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).visibility=View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Green))
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).text = "Congratulations! Coupon Applied Successfully"

                        }
                    }
                    else{
                        if(promo_code.isNotEmpty()){
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).text = responseObject!!.body()!!.message
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Red))
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).visibility=View.VISIBLE
                        }
                        // A rejected code still gets a popup unless this is the automatic reapply
                        // from GenerateBill.
                        if(!isFromOnResume)
                        BaseActivity.responsePopup(activity!!, responseObject!!.body()!!.message)
                    }
                }
                else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Checks a code against a manual bill amount through generateBill4. On status true, the
     * returned data is kept in promocodeAppliedData and the local total is recomputed, using the
     * reward from its field when the rewards switch is on. Otherwise the message row turns red and
     * a popup shows the server message.
     */
    private fun applyPromocodeApplyBill4(promo_code: String,bill_amount: String) {
        /*
        * req_params : promo_code, bill_amount, res_id, session_token, logout_token,X-API-KEY
        */

        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val body = JSONObject()
        body.put("res_id", Constant.reservationID)
        body.put("promo_code", promo_code)
        body.put("bill_amount", bill_amount)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.generateBill4(body.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<PromocodeAppliedModel> {
            override fun onResponse(call: Call<PromocodeAppliedModel>, responseObject: Response<PromocodeAppliedModel>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                        if (responseObject!!.body()!!.status) {
                        view!!.findViewById<TextView>(R.id.txt_coupon_success).visibility=View.VISIBLE
                        view!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Green))
                        view!!.findViewById<TextView>(R.id.txt_coupon_success).text = "Congratulations! Coupon Applied Successfully"
                        promocodeAppliedData=responseObject!!.body()!!.data
                            var reward_amount:Double=0.0
                            if(view!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked){
                                if(!view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().isEmpty()){reward_amount=view!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text!!.toString().trim().toDouble()}
                            }
                            ShowFinalBillCalculationManual(promocodeAppliedData,reward_amount)
                    } else {
                        if(promo_code.isNotEmpty()){
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).text = responseObject!!.body()!!.message
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Red))
                            view!!.findViewById<TextView>(R.id.txt_coupon_success).visibility=View.VISIBLE
                        }
                       BaseActivity.responsePopup(activity!!, responseObject!!.body()!!.message)
                    }
                }
                else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PromocodeAppliedModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Computes the manual-bill total from edt_bill_amount, which must hold a number. A positive
     * reward is subtracted and shown. With coupon data, the total becomes bill_amount_after_disc
     * minus the reward instead. For example, a bill of 100 with a reward of 10 and
     * bill_amount_after_disc 90 gives 80; without the coupon it gives 90; with neither, the final
     * row is hidden.
     */
    private fun ShowFinalBillCalculationManual(promocodeAppliedData:PromocodeAppliedData?, reward_amount: Double){
        final_calculated_amount=view!!.findViewById<EditText>(R.id.edt_bill_amount)!!.text!!.toString().trim().toDouble()
        if(reward_amount>0){
            final_calculated_amount-=reward_amount
            view!!.findViewById<TextView>(R.id.redeemedAmountManual).text= BaseActivity.decoratedDecimalFormat(reward_amount.toString())
            view!!.findViewById<LinearLayout>(R.id.llRedeemAmountManual).visibility=View.VISIBLE
        }
        else{
            view!!.findViewById<LinearLayout>(R.id.llRedeemAmountManual).visibility=View.GONE
        }


        if(promocodeAppliedData!=null){
            // This replaces the reward-only result above rather than subtracting from it, so the
            // reward is taken off once, after the server's discount.
            final_calculated_amount=promocodeAppliedData.bill_amount_after_disc!!-reward_amount
            view!!.findViewById<TextView>(R.id.couponDiscountManual).text= BaseActivity.decoratedDecimalFormat(promocodeAppliedData.coupon_disc_amount.toString())
            view!!.findViewById<LinearLayout>(R.id.llCouponDiscManual).visibility=View.VISIBLE
        }
        else{
            view!!.findViewById<LinearLayout>(R.id.llCouponDiscManual).visibility=View.GONE
        }

        if(reward_amount>0 || promocodeAppliedData!=null){
            view!!.findViewById<LinearLayout>(R.id.ll_final_billamount).visibility=View.VISIBLE
            view!!.findViewById<TextView>(R.id.txt_total_billamount_manual).text= BaseActivity.decoratedDecimalFormat(final_calculated_amount.toString())
        }
        else{view!!.findViewById<LinearLayout>(R.id.ll_final_billamount).visibility=View.GONE}
    }

    /**
     * Posts body to ongoingOrderComplete. On status true it refreshes the tables list and the
     * reservation counters, then shows AllSuccessFragment without a back-stack entry, so Back does
     * not undo that replacement. A false status puts the response's error field in a toast.
     */
    private fun completeReservationRequest(myContext: Context, body: String){
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call= ServiceBaseAPI.url.ongoingOrderComplete(body, BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::",  body)

        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        // updateTablesList is called on a newly created HomeFragment with the
                        // given context, not on an instance that is on screen.
                        HomeFragment().updateTablesList(myContext, "")
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv,
                            MainActivity.ongoingCountTv, MainActivity.takeOutCount_,
                            "")
                        BaseActivity.fragment = AllSuccessFragment()
                        BaseActivity.fragmentCalling(activity!!, fragmentManager!!, false)
                    } else {
                        CustomToastMessage().toastMessage(myContext, jsonObject.getString("error"))
                    }
                } else {
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

}
