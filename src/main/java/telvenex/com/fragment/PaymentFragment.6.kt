package telvenex.com.fragment

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import java.util.ArrayList

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {


    /**
     * Held in the companion, so this cart and total are shared by every PaymentFragment instance
     * and outlive any single fragment view.
     */
    companion object {
        private var cartItems: ArrayList<CartItem> = ArrayList()

        fun getCartItems(): ArrayList<CartItem> {
            return cartItems
        }

        /**
         * Stores the given list as is, without copying, so later changes by the caller show up
         * here.
         */
        fun setCartItems(cartItemsList: ArrayList<CartItem>) {
            cartItems = cartItemsList
        }

        /**
         * Empty until a caller sets it; readers must handle the empty string.
         */
        private var totalPrice: String = ""

        fun getTotalPrice(): String {
            return PaymentFragment.totalPrice
        }

        fun setTotalPrice(Price: String) {
            PaymentFragment.totalPrice = Price
        }

    }

    private var fragment: Fragment? = null
    private var is_cart_empty: Boolean = false

    private var rootView: View? = null


    lateinit var tv_rewardamount_label: TextView

    //Rewards Data
    private var tot_rewards_amt: String = ""
    /**
     * Builds the rewards and promo code section. A non-empty tot_rewards_amt turns the rewards
     * controls on. max_redeem_amt caps manual entry, total_bill_tax caps the reward on a cart
     * order, and bill_total is the base for promo codes on a cart order. Each call adds new text
     * watchers, while the click and check listeners replace earlier ones.
     */
    private fun RewardsView(
        tot_rewards_amt: String?,
        redeem_percentage: String?,
        max_redeem_amt: Double?,
        promo_code: String?,
        bill_total: String?,
        total_bill_tax: String?
    ) {

        // Attached even when rewards are hidden, so editing the bill amount always recalculates
        // the bill.
        rootView!!.findViewById<EditText>(R.id.edt_bill_amount).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                if (getRootView()!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().isNotEmpty()) {
                    // A typed reward counts only while the rewards switch is on; otherwise zero is
                    // used.
                    val reward_amount = if (getRootView()!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                        if (getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().isNotEmpty()) {
                            getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                .toString().toDouble()
                        } else {
                            0.0
                        }
                    } else {
                        0.0
                    }
                    // Turning the promo switch off fires its listener if it was on. That clears
                    // the code and, for an empty cart, the applied promo data, so any promo code
                    // must be applied again after the bill amount changes.
                    getRootView()!!.findViewById<Switch>(R.id.switch_use_promocode).isChecked =
                        false
                    val bill_amount =
                        getRootView()!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim()
                            .toString().toDouble()
                    // When the reward is larger than the bill, the totals shown are left
                    // unchanged. For example, bill 40 with reward 50 gives no recalculation.
                    if (bill_amount >= reward_amount) {
                        ShowFinalBillCalculationManual(getPromocodeAppliedData(), reward_amount)
                    }

                }
            }
        })

        // With no rewards total the rewards block is hidden and none of its listeners are
        // attached.
        if (!tot_rewards_amt.isNullOrEmpty()) {
            this.tot_rewards_amt = tot_rewards_amt
            rootView!!.findViewById<RelativeLayout>(R.id.rl_rewards_view).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.ll_rewardsview).visibility = View.VISIBLE
            tv_rewardamount_label.setText("Rewards:")
            rootView!!.findViewById<TextView>(R.id.tv_maxredeemableamount_label).text =
                "Redeemable Points: "
            rootView!!.findViewById<TextView>(R.id.tv_totalrewards_amount).text =
                BaseActivity.decoratedDecimalFormat(
                    tot_rewards_amt
                )


            // Prefilled before its watcher is added below, so this initial value is not clamped.
            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                .setText(max_redeem_amt.toString())
            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).addDecimalLimiter()
            rootView!!.findViewById<Switch>(R.id.switch_use_rewards).setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).isEnabled = isChecked
                    getRootView()!!.findViewById<Button>(R.id.btnApplyRewards).isEnabled = isChecked

                    // Turning rewards off puts the field back to the maximum and recalculates with
                    // a zero reward. Without a cart this goes through the manual path; with a cart
                    // it applies "0" together with the current promo code and hides the redeem
                    // row.
                    if (!isChecked) {
                        getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                            .setText(max_redeem_amt.toString())
                        if (is_cart_empty()) {
                            ShowFinalBillCalculationManual(getPromocodeAppliedData(), 0.0)
                        } else {
                            applyRewardsOverBill("0", getRootView()!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString())
                            getRootView()!!.findViewById<LinearLayout>(R.id.llRedeemAmount).visibility =
                                View.GONE

                        }
                    }
                }
            })


            // Keeps the typed reward at or below max_redeem_amt while the user types.
            rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).addTextChangedListener(object :
                TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val strEnteredVal =
                        getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                            .toString()
                    if (max_redeem_amt != null) {
                        if (strEnteredVal != "") {
                            // For example, with a maximum of 50.0 and 75 typed, the field becomes
                            // "50.0" and the cursor moves to position 4. The setText fires this
                            // watcher again, but the value then equals the maximum, so it stops
                            // there.
                            if (strEnteredVal.toDouble() > max_redeem_amt) {
                                getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                                    .setText(max_redeem_amt.toString())
                                getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually)
                                    .setSelection(max_redeem_amt.toString().trim().length)
                            }
                        }

                    } else if (strEnteredVal != "") {
                        // Clearing an already empty field would re-trigger this watcher endlessly
                        getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).setText("")
                    }


                }

                override fun afterTextChanged(s: Editable) {

                }
            })

            rootView!!.findViewById<Button>(R.id.btnApplyRewards).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().isNotEmpty()) {
                        val reward_amount: Double =
                            getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                .toString().toDouble()
                        // Without a cart the limit is the typed bill amount. With a cart the limit
                        // is total_bill_tax.
                        if (is_cart_empty()) {
                            if (getRootView()!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().isNotEmpty()) {
                                val bill_amount = getRootView()!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim()
                                    .toString().toDouble()

                                // For example, bill 100 and reward 120 shows the invalid amount
                                // popup; a reward of 100 is accepted.
                                if (bill_amount >= reward_amount) {
                                    ShowFinalBillCalculationManual(getPromocodeAppliedData(), reward_amount)
                                } else {
                                    BaseActivity.responsePopup(activity!!, "Please, Enter valid rewards amount")
                                }

                            } else {
                                BaseActivity.responsePopup(
                                    activity!!,
                                    "Please, Enter Bill amount before applying reward points"
                                )
                            }

                        } else {
                            // A zero or negative reward is never applied; the popup explains
                            // whether redeeming is blocked (maximum 0.0) or just missing.
                            if (reward_amount > 0.0) {
                                // When total_bill_tax is null or empty, pressing apply does
                                // nothing and shows no message.
                                if (!total_bill_tax.isNullOrEmpty()) {
                                    val bill_total_double: Double = total_bill_tax.toDouble()
                                    if (reward_amount <= bill_total_double) {
                                        applyRewardsOverBill(
                                            getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                                .toString(),
                                            getRootView()!!.findViewById<EditText>(R.id.edt_promocode).text.trim()
                                                .toString()
                                        )
                                    } else {
                                        BaseActivity.responsePopup(
                                            activity!!,
                                            "You can chose rewards euqal to total bill only."
                                        )
                                    }
                                }
                            } else {
                                if (max_redeem_amt == 0.0) {
                                    BaseActivity.responsePopup(activity!!, "You're not allow to redeem your reward points")
                                } else {
                                    BaseActivity.responsePopup(activity!!, "Please, Enter reward amount before applying.")
                                }

                            }
                        }
                    } else {
                        if (max_redeem_amt == 0.0) {
                            BaseActivity.responsePopup(activity!!, "You're not allow to redeem your reward points")
                        } else {
                            BaseActivity.responsePopup(activity!!, "Please, Enter reward amount before applying.")
                        }
                    }
                }
            })
        } else {
            rootView!!.findViewById<RelativeLayout>(R.id.rl_rewards_view).visibility = View.GONE
        }
        // The promo section is shown whether or not rewards are available.
        rootView!!.findViewById<RelativeLayout>(R.id.rl_promocode_view).visibility = View.VISIBLE
        rootView!!.findViewById<LinearLayout>(R.id.ll_rewardsview).visibility = View.VISIBLE

        rootView!!.findViewById<TextView>(R.id.tv_applypromocode_label).text =
            "Coupon/Promo Code:"

        rootView!!.findViewById<Switch>(R.id.switch_use_promocode)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    Log.e("CHecked", "" + isChecked)
                    getRootView()!!.findViewById<EditText>(R.id.edt_promocode).isEnabled = isChecked
                    getRootView()!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled =
                        isChecked

                    // Turning promo off clears the code and recalculates. The current reward is
                    // kept only while the rewards switch is on.
                    if (!isChecked) {
                        getRootView()!!.findViewById<EditText>(R.id.edt_promocode).setText("")
                        getRootView()!!.findViewById<TextView>(R.id.txt_coupon_success).visibility =
                            View.GONE
                        if (is_cart_empty()) {
                            setPromocodeAppliedData(null)
                            if (getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().isNotEmpty()) {
                                if (getRootView()!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                                    val reward_amount =
                                        getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                            .toString().toDouble()
                                    ShowFinalBillCalculationManual(getPromocodeAppliedData(), reward_amount)
                                } else {
                                    ShowFinalBillCalculationManual(getPromocodeAppliedData(), 0.0)
                                }
                            } else {
                                ShowFinalBillCalculationManual(getPromocodeAppliedData(), 0.0)
                            }
                        } else {
                            if (!bill_total.isNullOrEmpty()) {
                                if (getRootView()!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                                    // The rewards text is passed exactly as typed, even when the
                                    // field is empty.
                                    applyPromocodeOverBill(
                                        getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                            .toString(), "", bill_total, false
                                    )
                                } else {
                                    applyPromocodeOverBill("0", "", bill_total, false)
                                }

                            } else {
                                BaseActivity.responsePopup(activity!!, "Bill amount is not valid")
                            }

                        }
                    }
                }
            })

        rootView!!.findViewById<Button>(R.id.btnApplyPromoCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (getRootView()!!.findViewById<EditText>(R.id.edt_promocode).text.trim().isNotEmpty()) {
                    // Without a cart the promo code is checked against the typed bill amount; with
                    // a cart it is checked against bill_total.
                    if (is_cart_empty()) {
                        if (getRootView()!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().isNotEmpty()) {
                            applyPromocodeApplyBill4(
                                view!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString(),
                                getRootView()!!.findViewById<EditText>(R.id.edt_bill_amount).text.trim().toString()
                            )
                        } else {
                            BaseActivity.responsePopup(
                                activity!!,
                                "Please, Enter Bill amount before applying for Coupon/Promo Code"
                            )
                        }

                    } else {

                        if (!bill_total.isNullOrEmpty()) {

                            if (getRootView()!!.findViewById<Switch>(R.id.switch_use_rewards).isChecked) {
                                applyPromocodeOverBill(
                                    getRootView()!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim()
                                        .toString(),
                                    getRootView()!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString(),
                                    bill_total,
                                    false
                                )
                            } else {
                                applyPromocodeOverBill(
                                    "0", getRootView()!!.findViewById<EditText>(R.id.edt_promocode).text.trim()
                                        .toString(), bill_total, false
                                )
                            }

                        } else {
                            BaseActivity.responsePopup(activity!!, "Bill amount is not valid")
                        }

                    }
                } else {
                    BaseActivity.responsePopup(activity!!, "Please, Enter valid Coupon/Promo code")
                }
            }
        })
    }

}
