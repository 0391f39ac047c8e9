package telvenex.com.fragment

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.GenerateBillModel
import telvenex.com.pojo.MenuListData
import telvenex.com.pojo.TaxComponent
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.services.ServiceUrls
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {

    var rootView: View? = null
    private var fragment: Fragment? = null

    var reward_status: Boolean? = false

    /**
     * Sends the reservation, accepted redeem amount and promo code to generateBill2; a usable
     * reply shows the bill, tip and main layouts and hides manual billing.
     */
    private fun applyRewardsOverBill(newTotalPrice: String?, promoCode: String?) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val params = JSONObject()
        val url: ServiceUrls
        val call: Call<GenerateBillModel>
        params.put("res_id", Constant.reservationID)
        // Android's JSONObject.put drops the key for a null value, so a null newTotalPrice or
        // promoCode is left out of the request.
        params.put("accepted_redeem_amt", newTotalPrice)
        params.put("promo_code", promoCode)
        params.put("session_token", Constant.session_Token)
        params.put("logout_token", Constant.USER_ID)
        params.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        url = ServiceBaseAPI.url
        call = url.generateBill2(
            params.toString(),
            BaseActivity.content_Json
        )
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(
                call: Call<GenerateBillModel>,
                responseObject: Response<GenerateBillModel>
            ) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    JSONObject(Gson().toJson(responseObject.body()))

                    if (responseObject.body()!!.status) {

                        // A true status alone is not enough: a null or empty cart list goes to the
                        // message popup instead of showing the bill.
                        if (responseObject.body()?.billdata?.cartItems != null && responseObject.body()?.billdata?.cartItems?.isNotEmpty()!!) {

                            // reward_status is set only on this path, before any view is touched.
                            reward_status = true

                            val rl = rootView!!.findViewById<View>(R.id.rrMain) as RelativeLayout
                            rl.visibility = View.VISIBLE

                            val llGenerateBill =
                                rootView!!.findViewById<View>(R.id.llGenerateBill) as LinearLayout
                            llGenerateBill.visibility = View.VISIBLE

                            val llTipAmount =
                                rootView!!.findViewById<View>(R.id.llTipAmount) as LinearLayout
                            llTipAmount.visibility = View.VISIBLE

                            val llManualBilling =
                                rootView!!.findViewById<View>(R.id.llManualBilling) as LinearLayout
                            llManualBilling.visibility = View.GONE


                            // The cast is unchecked because of erasure, so a list holding other
                            // element types fails only when an item is read.
                            displayList(responseObject.body()?.billdata?.cartItems as MutableList<MenuListData>)

                            // Tax rows are drawn only for a non-empty component list, but the
                            // total below is still computed.
                            if (responseObject.body()?.billdata?.bill_details?.tax_Component != null && responseObject.body()?.billdata?.bill_details?.tax_Component?.isNotEmpty()!!) {
                                TaxComponentList(responseObject.body()?.billdata?.bill_details?.tax_Component as MutableList<TaxComponent>)
                            }

                            // Assumes bill_details is present whenever cart items are; a missing
                            // value throws here.
                            getBillPaymentwithTaxTotal(
                                responseObject.body()?.billdata?.bill_details!!,
                                false
                            )


                        } else {
                            BaseActivity.responsePopup(
                                activity!!,
                                responseObject.body()!!.message
                            )
                        }


                    } else {
                        BaseActivity.responsePopup(
                            activity!!,
                            responseObject.body()!!.message
                        )
                    }
                } else {
                    BaseActivity.responsePopup(
                        activity!!,
                        activity!!.getString(R.string.ConnectionProblem)
                    )
                }
                // Reached after every onResponse branch, so the wait dialog closes whether the
                // bill was shown or a popup was raised.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!,t.toString())
            }
        })

    }


    override fun onResume() {

        super.onResume()

        Log.e("On Resume","On Resume")

    }

    companion object {
        /**
         * Companion state is shared by all fragment instances and outlives each one.
         */
        var cartItems: ArrayList<CartItem> = ArrayList()

        var totalPrice = ""


    }

}
