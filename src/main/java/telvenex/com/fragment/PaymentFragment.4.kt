package telvenex.com.fragment

import android.util.Log
import android.view.View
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
import telvenex.com.utils.Constant
import kotlinx.android.synthetic.main.fragment_payment.view.*
import org.jetbrains.anko.enabled
import org.json.JSONObject

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {

    /**
     * Shared by every instance of this fragment, so these values outlive any one screen and are
     * seen by all of them.
     */
    companion object {
        var cartItems = ArrayList<CartItem>()
        var totalPrice: String = ""
    }

    private var fragment: Fragment? = null
    var is_from_takeout = false
    var rootView: View? = null

    // Loads the bill from the server and fills the payment screen from the response.
    private fun GenerateBill() {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val jsonObject = JSONObject()
        jsonObject.put("res_id", Constant.reservationID)
        jsonObject.put("session_token", Constant.session_Token)
        jsonObject.put("logout_token", Constant.USER_ID)
        jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)


        // The whole JSON object goes as a single string, sent with the content type from
        // BaseActivity.
        val generateBill = ServiceBaseAPI.url.generateBill(jsonObject.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", generateBill.request().url().toString())



        generateBill.enqueue(object : retrofit2.Callback<GenerateBillModel> {
            override fun onResponse(
                call: retrofit2.Call<GenerateBillModel>,
                responseObject: retrofit2.Response<GenerateBillModel>
            ) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))

                    if (responseObject.body()!!.status) {
                        if (responseObject.body()!!.billdata != null) {
                            if (responseObject.body()!!.billdata.cartItems != null) {
                                // The screen fills only when status is true, bill data is present
                                // and the cart has at least one item. Any other successful
                                // response falls through to the message popup below.
                                if (!responseObject.body()!!.billdata.cartItems.isNullOrEmpty()) {
                                    rootView!!.rrMain.visibility = View.VISIBLE
                                    rootView!!.llGenerateBill.visibility = View.VISIBLE
                                    rootView!!.llTipAmount.visibility = View.VISIBLE
                                    rootView!!.llManualBilling.visibility = View.GONE

                                    displayList(responseObject.body()!!.billdata.cartItems as MutableList<MenuListData>)


                                    // Set before the promo code call, which takes this total as
                                    // the base to discount.
                                    BIll_TOTAL = responseObject.body()!!.billdata.bill_details.bill_total.toString()


                                    // A code still typed in the field is applied again to the
                                    // newly loaded total, so the discount follows the current
                                    // bill.
                                    if (rootView!!.edt_promocode.text.trim().isNotEmpty()) {
                                        rootView!!.edt_promocode.enabled = true
                                        rootView!!.btnApplyPromoCode.enabled = true

                                        rootView!!.switch_use_promocode.isChecked = true

                                        applyPromocodeOverBill(
                                            "0",
                                            rootView!!.edt_promocode.text.trim().toString(),
                                            BIll_TOTAL,
                                            true
                                        )
                                    }else{
                                        rootView!!.switch_use_promocode.isChecked = false
                                    }


                                    // Tax rows are drawn only when there are any, but the totals
                                    // below are still computed.
                                    if (!responseObject.body()!!.billdata.bill_details.tax_Component.isNullOrEmpty()) {
                                        TaxComponentList(responseObject.body()!!.billdata.bill_details.tax_Component as MutableList<TaxComponent>)
                                    }


                                    getBillPaymentwithTaxTotal(
                                        responseObject.body()!!.billdata.bill_details,
                                        true
                                    )

                                    // Payment and order status affect the buttons only for
                                    // takeout. A null or empty status leaves those views
                                    // unchanged.
                                    if (is_from_takeout) {

                                        if (!responseObject.body()!!.payment_status.isNullOrEmpty()) {
                                            // Only "pending" keeps payment and rewards open. Any
                                            // other non-empty status closes them.
                                            if (responseObject.body()!!.payment_status.equals("pending")) {
                                                rootView!!.btnContinue.enabled = true
                                                rootView!!.ll_rewardsview.visibility = View.VISIBLE
                                            } else {
                                                rootView!!.btnContinue.enabled = false
                                                rootView!!.ll_rewardsview.visibility = View.GONE
                                            }
                                        }


                                        if (!responseObject.body()!!.order_status.isNullOrEmpty()) {
                                            // Only "notaccepted" allows pushing to the kitchen.
                                            // Any other non-empty status marks the order accepted.
                                            if (responseObject.body()!!.order_status.equals("notaccepted")) {
                                                btn_push_to_kitchen.enabled = true
                                                setOrderAccepted(false)
                                            } else {
                                                setOrderAccepted(true)
                                                btn_push_to_kitchen.enabled = false
                                            }
                                        }
                                    }
                                    ProgressDialogFactory.hideProgressDialog()
                                    // Returning here skips the popup and the second hide below.
                                    return
                                }
                            }
                        }
                        // Reached when status is true but the bill data or cart items are missing
                        // or empty.
                        BaseActivity.responsePopup(activity!!, responseObject.body()!!.message)
                    } else {
                        BaseActivity.responsePopup(activity!!, responseObject.body()!!.message)
                    }
                } else {
                    // A non-2xx reply gets the generic connection message rather than a server
                    // message.
                    BaseActivity.responsePopup(
                        activity!!,
                        activity!!.getString(R.string.ConnectionProblem)
                    )
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: retrofit2.Call<GenerateBillModel>, t: Throwable) {
                BaseActivity.onFailureFunction(activity!!, t.toString())
            }
        })
    }

}
