package telvenex.com.fragment

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.CartItem
import telvenex.com.pojo.GenerateBillModel
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Applies a promo code over the bill: sends the request, then shows the returned bill,
// tax components and coupon messages.
class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
    View.OnClickListener, ReceiveListener {
    private var final_calculated_amount = 0.0
    private var fragment: Fragment? = null

    var rootView: View? = null
    private fun applyPromocodeOverBill(
        uniqueId: String,
        promocode: String,
        finale_bill_value: String,
        isForOnResume: Boolean
    ) {


        // finale_bill_value must be a numeric string. A value that does not parse throws here,
        // before the progress dialog opens or any request is sent.
        final_calculated_amount = finale_bill_value.toDouble()

        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID)
        jsonObject.put("accepted_redeem_amt", uniqueId)
        jsonObject.put("promo_code", promocode)
        jsonObject.put("bill_amount", finale_bill_value)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

        val call = ServiceBaseAPI.url.generateBill3(
            jsonObject.toString(), BaseActivity.content_Json
        )
        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::", jsonObject.toString())

        call.enqueue(object : Callback<GenerateBillModel> {
            override fun onResponse(
                call: Call<GenerateBillModel>,
                response: Response<GenerateBillModel>
            ) {


                if (response.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                    JSONObject(Gson().toJson(response.body()))


                    // set once the returned bill has been displayed
                    var errorTrue = false
                    // The bill is shown only when billdata holds at least one cart item. Otherwise
                    // the server message goes to a popup, except on the resume refresh.
                    if (response.body()!!.billdata != null &&
                        response.body()!!.billdata.cartItems != null &&
                        response.body()!!.billdata.cartItems!!.isNotEmpty()
                    ) {

                        // This swaps the manual billing section for the generated bill, tip and
                        // main panels.
                        rootView!!.findViewById<RelativeLayout>(R.id.rrMain).visibility = View.VISIBLE
                        rootView!!.findViewById<LinearLayout>(R.id.llGenerateBill).visibility = View.VISIBLE
                        rootView!!.findViewById<LinearLayout>(R.id.llTipAmount).visibility = View.VISIBLE
                        rootView!!.findViewById<LinearLayout>(R.id.llManualBilling).visibility = View.GONE

                        displayList(response.body()!!.billdata.cartItems!!)

                        // The tax list is redrawn only when the response has at least one
                        // component. A null or empty list leaves the current tax rows as they are.
                        if (response.body()!!.billdata.bill_details.tax_Component != null &&
                            response.body()!!.billdata.bill_details.tax_Component!!.isNotEmpty()
                        ) {
                            TaxComponentList(response.body()!!.billdata.bill_details.tax_Component!!)
                        }

                        getBillPaymentwithTaxTotal(response.body()!!.billdata.bill_details, false)
                        errorTrue = true
                    }
                    // On the resume refresh, a response without a bill shows no popup.
                    if (!errorTrue && !isForOnResume)
                        BaseActivity.responsePopup(activity!!, response.body()!!.message)

                    val status = response.body()!!.status


                    // Only the resume refresh re-enables the promo input and its button. The
                    // user-triggered path leaves their enabled state unchanged.
                    if (isForOnResume) {
                        rootView!!.findViewById<EditText>(R.id.edt_promocode).isEnabled = true
                        rootView!!.findViewById<Button>(R.id.btnApplyPromoCode).isEnabled = true
                    }

                    // The coupon text follows status, whether or not a bill was displayed. With an
                    // empty promo code, no coupon text is shown either way.
                    if (status) {
                        if (promocode.isNotEmpty()) {
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Green))
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = "Congratulations! Coupon Applied Successfully"
                        }
                    } else {
                        if (promocode.isNotEmpty()) {
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).text = response.body()!!.message
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).setTextColor(resources.getColor(R.color.Red))
                            rootView!!.findViewById<TextView>(R.id.txt_coupon_success).visibility = View.VISIBLE
                        }
                        if (!isForOnResume)
                            BaseActivity.responsePopup(activity!!, response.body()!!.message)
                    }

                } else {


                    // Any non-2xx response is reported as a connection problem, even on the resume
                    // refresh.
                    BaseActivity.responsePopup(activity!!, activity!!.getString(R.string.ConnectionProblem))

                }
                ProgressDialogFactory.hideProgressDialog()
            }

            // Transport or conversion failures are reported whatever the value of isForOnResume.
            override fun onFailure(call: Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())

            }
        })
    }

    /**
     * These are shared by every PaymentFragment instance and outlive any single fragment.
     */
    companion object {
        var cartItems = ArrayList<CartItem>()

        var totalPrice: String = ""


    }
}
