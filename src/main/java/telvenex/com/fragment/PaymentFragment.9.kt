package telvenex.com.fragment

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.MenusListData
import telvenex.com.pojo.PromocodeAppliedData
import telvenex.com.pojo.PromocodeAppliedModel
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.jetbrains.anko.textColor

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {
    private var final_calculated_amount = 0.0
    private var fragment: Fragment? = null
    private var max_redeem_amt = 0.0
    var rootView: View? = null

    /**
     * Shared by every instance of this fragment, so the cart and total outlive any single screen.
     */
    companion object {
        var cartItems = ArrayList<CartItem>()
        var totalPrice = ""
    }

    /**
     * Posts the coupon and bill amount as one JSON string together with the session values. The
     * reply is handled in Retrofit's callback on the main thread.
     */
    private fun applyPromocodeApplyBill4(promo_code: String?, bill_amount: String?) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID)
        jsonObject.put("promo_code", promo_code)
        jsonObject.put("bill_amount", bill_amount)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.getUrl().generateBill4(jsonObject.toString(), BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<PromocodeAppliedModel?> {
            override fun onResponse(call: Call<PromocodeAppliedModel?>, responseObject: Response<PromocodeAppliedModel?>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    JSONObject(Gson().toJson(responseObject.body()))
                    if (responseObject.body()!!.status) {
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).textColor = resources.getColor(R.color.Green)
                        rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = "Congratulations! Coupon Applied Successfully"
                        promocodeAppliedData = responseObject.body()!!.data
                        var reward_amount = 0.0
                        // The reward is read from the field only while the rewards switch is on.
                        // Otherwise 0.0 is passed, so only the coupon affects the total.
                        if ((rootView!!.findViewById(R.id.switch_use_rewards) as Switch).isChecked) reward_amount = rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().toString().toDouble()
                        ShowFinalBillCalculationManual(promocodeAppliedData, reward_amount)
                    } else {
                        // The inline coupon message appears only when a code was typed, but the
                        // popup below is shown either way.
                        if (promo_code!!.isNotEmpty()) {
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = responseObject.body()!!.message
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).textColor = resources.getColor(R.color.Red)
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                        }
                        BaseActivity.responsePopup(activity!!, responseObject.body()!!.message)
                    }
                } else {
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))
                }
                // Hidden after both the success and error branches of a received response.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<PromocodeAppliedModel?>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

    /**
     * Recomputes the manual bill from the entered amount, the optional reward and the optional
     * coupon, and toggles each summary row to match.
     */
    private fun ShowFinalBillCalculationManual(promocodeAppliedData: PromocodeAppliedData?, reward_amount: Double) {
        final_calculated_amount = rootView!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().toString().toDouble()
        if (reward_amount > 0) {
            final_calculated_amount = final_calculated_amount - reward_amount
            rootView!!.findViewById<TextView>(R.id.redeemedAmountManual).text = BaseActivity.decoratedDecimalFormat(reward_amount.toString())
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmountManual).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.llRedeemAmountManual).visibility = View.GONE
        }
        if (promocodeAppliedData != null) {
            // A server-accepted coupon replaces the local result: the total restarts from the
            // discounted bill, and the reward is subtracted once more. For example, bill 100,
            // discounted 90 and reward 10 give 80.
            final_calculated_amount = promocodeAppliedData.getBill_amount_after_disc()!! - reward_amount
            rootView!!.findViewById<TextView>(R.id.couponDiscountManual).text = BaseActivity.decoratedDecimalFormat(promocodeAppliedData.getCoupon_disc_amount().toString())
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDiscManual).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.llCouponDiscManual).visibility = View.GONE
        }
        // The final-total row is shown only when a reward or a coupon lowers the bill.
        if (reward_amount > 0 || promocodeAppliedData != null) {
            rootView!!.findViewById<LinearLayout>(R.id.ll_final_billamount).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.txt_total_billamount_manual).text = BaseActivity.decoratedDecimalFormat(final_calculated_amount.toString())
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.ll_final_billamount).visibility = View.GONE
        }
    }

    private fun CalculateRewardsAmountFromSubTotal(billDetails: MenusListData, reward_amount: Double) {
        // A null or empty bill total leaves every view as it was.
        if (billDetails.getBill_total() != null && billDetails.getBill_total()!!.isNotEmpty()) {
            val sub_total_amount = billDetails.getBill_total().toString().toDouble()
            // A reward equal to the subtotal is still accepted. For example, subtotal 50 and
            // reward 20 show 30.
            if (reward_amount <= sub_total_amount) {
                val calculate_amount = sub_total_amount - reward_amount
                rootView!!.findViewById<TextView>(R.id.txt_sub_total).text = BaseActivity.decoratedDecimalFormat(calculate_amount.toString())
                // The same reward is taken off the final total, while the with-tax total below is
                // shown unchanged.
                val total_amount = billDetails.getBill_total_final()!!.toDouble() - reward_amount
                rootView!!.findViewById<TextView>(R.id.txt_total).text = BaseActivity.decoratedDecimalFormat(total_amount.toString())
                rootView!!.findViewById<TextView>(R.id.txt_bill_total_with_tax).text = BaseActivity.decoratedDecimalFormat(billDetails.getBill_total_with_tax().toString())
            } else {
                // Reward exceeds the subtotal: cap the entered amount at the maximum redeemable
                rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText(billDetails.getMax_redeem_amt()!!.toString())
                // Moves the cursor to the end of the replaced text so typing continues after it.
                rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setSelection(billDetails.getMax_redeem_amt()!!.toString().trim().length)
            }
        }
    }
}
