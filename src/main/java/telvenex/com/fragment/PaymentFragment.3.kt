package telvenex.com.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.epson.epos2.printer.ReceiveListener
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.CartItem
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentFragment : Fragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, ReceiveListener {

    private var rootView: View? = null
    var fragment: Fragment? = null
    lateinit var timePicker_bt: Button
    lateinit var edt_instructions: EditText
    lateinit var edt_address: EditText
    private var is_from_takeout = false
    lateinit var btn_datePicker: Button

    var final_calculated_amount = 0.0
    var is_tip_enabled = false
    var order_date_time :String =""
    var special_instructions :String =""

    var is_cart_empty = false
    var tot_rewards_amt :String = ""
    var Coupon_desc :String = ""
    var coupon_cal_type :String = ""
    var coupon_disc :String = ""
    var coupon_no :String = ""
    var reward_status: Boolean? =false

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        var time = "";
        time = MainActivity.G_Hours!!.toString() + ":" + minute +":"+ second

        timePicker_bt.setText(BaseActivity.changeTimeFormat(time))
        // Stores the formatted text so setUserDataValue shows it again instead of the default
        // time.
        Constant.only_time=timePicker_bt.text.toString()

    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {


        // monthOfYear is 0-based, so 1 is added; a single-digit month gets a leading zero but the
        // day does not (monthOfYear 0, dayOfMonth 7 gives "01-7-" then the year).
        var mMonth = (monthOfYear+1).toString() // Months are indexed from 0 in Java
        val mDate = dayOfMonth.toString()
        mMonth = if (mMonth.toInt() < 10) {
            "0" + mMonth
        } else {
            mMonth
        }
        val selected_date=mMonth + "-" + mDate + "-" + year
        // Converts MM-dd-yyyy to dd-MM-yyyy. The result is stored in Constant.only_date so
        // setUserDataValue can restore it on the button.
        val str_Endate = BaseActivity.parseDateChangeFormat("MM-dd-yyyy","dd-MM-yyyy",selected_date)
        Constant.only_date = str_Endate
        btn_datePicker.text = str_Endate
    }


    private fun setUserDataValue() {
        edt_instructions.setText(Constant.special_Instructions)
        edt_address.setText(Constant.deliveryAddress)

        btn_datePicker.setText(Constant.only_date)
        // An empty only_time means no time has been picked yet, so the button shows G_Hours:G_Min
        // with zero seconds.
        if (Constant.only_time == ""){
            val time = BaseActivity.changeTimeFormat(MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min +":"+ "00")
            timePicker_bt.setText(time)
        }else{
            timePicker_bt.setText(Constant.only_time)
        }
    }

    private fun sendDataToFinalBill(billamountGenetateBill:String,
                            billnumber:String, tipAmount:String) {

        // Validation is given final_calculated_amount, not billamountGenetateBill; it never passes
        // an empty string because a Double always prints at least "0.0".
        if (isValidate(final_calculated_amount.toString(), billnumber,tipAmount)) {
            Log.e("Awwee","final_calculated_amount: "+final_calculated_amount)
            Log.e("Awwee","tipAmount: "+tipAmount)
            Log.e("Awwee","total_reward_amount: "+tot_rewards_amt)
            Log.e("Awwee","accepted_reward_amount: "+rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().toString())
            val mBundle = Bundle()
            // With an empty cart the amount comes from final_calculated_amount; otherwise the
            // caller's amount is sent.
            if (is_cart_empty){
                mBundle.putString("billamount", final_calculated_amount.toString())
            }else {
                mBundle.putString("billamount", billamountGenetateBill)
            }
            mBundle.putString("tipAmount", tipAmount)
            mBundle.putString("total_reward_amount", tot_rewards_amt)
            mBundle.putString("promo_code", rootView!!.findViewById<EditText>(R.id.edt_promocode).text.trim().toString())
            mBundle.putString("Coupon_desc",Coupon_desc)
            mBundle.putString("coupon_cal_type",coupon_cal_type)
            mBundle.putString("coupon_disc",coupon_disc)
            mBundle.putString("coupon_no",coupon_no)
            // Throws if reward_status has been set to null.
            mBundle.putBoolean("is_reward_applied",reward_status!!)
            mBundle.putString("accepted_reward_amount", rootView!!.findViewById<EditText>(R.id.edt_rewards_amount_manually).text.trim().toString())

            // Only takeout orders carry OrderDate and special_instructions, and they open
            // PaymentOptionstakeOutFragment.
            if (is_from_takeout){
                mBundle.putString("OrderDate",order_date_time)
                mBundle.putString("special_instructions",special_instructions)
                BaseActivity.fragment = PaymentOptionstakeOutFragment()
            }else{
                BaseActivity.fragment = PaymentOptionsFragment()
            }
            BaseActivity.fragment!!.arguments = mBundle
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)

        }
    }
    fun EditText.addDecimalLimiter(maxLimit: Int = 2) {
        // Adds a TextChangedListener to the EditText that limits the entered
        // number to one decimal point and at most maxLimit decimal places
        // (default is 2).


            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Return if the EditText is empty
                    if (this@addDecimalLimiter.text!!.toString().isEmpty()) {
                        return
                    }

                    val inputText = this@addDecimalLimiter.text.toString()

                    // Limits the decimal
                    val str = this@addDecimalLimiter.decimalLimiter(inputText, maxLimit)

                    // If the current text doesn't match the str, change the text
                    if (str != inputText) {
                        this@addDecimalLimiter.setText(str)
                        // setText resets the cursor, so it is moved back to the end.
                        this@addDecimalLimiter.setSelection(this@addDecimalLimiter.text!!.length)
                    }
                }

                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                    // Do Nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Do Nothing
                }
            })


    }

    /**
     * Worked examples with MAX_DECIMAL 2: ".5" becomes "0.5", "12.345" becomes "12.34", and "1.2."
     * becomes "1.2".
     */
    fun EditText.decimalLimiter(string: String, MAX_DECIMAL: Int): String {
        var str2 = string

        // If the string starts with '.', add zero before the dot
        if (str2[0] == '.') str2 = "0$str2"

        val max = str2.length

        var rFinal = ""
        var after = false
        var up = 0
        var decimal = 0

        val decimalCount = str2.count { ".".contains(it) }

        // Return the string immediately if more than one full-stops (.) are
        // present and remove the last character that was entered
        if (decimalCount > 1) return str2.dropLast(1)

        // Parse each character and add them to a new string (rFinal)
        for (t in 0 until max) {
            val c = str2[t]

            if (c != '.' && !after) {
                // Before decimal
                up++
            } else if (c == '.') {
                after = true
            } else {
                decimal++

                if (decimal > MAX_DECIMAL) {
                    // If maxLimit is reached, return the string immediately
                    return rFinal
                }
            }

            rFinal += c
        }

        return rFinal
    }
    private fun checkBillNoRequest(myContext: Context,
                                   body: String,billamount:String, billnumber:String,tipAmount:String) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // The progress dialog is shown before the request and hidden in onResponse for both
        // success and error codes. onFailure does not hide it here.
        val call: Call<BasePojo> = ServiceBaseAPI.getUrl().checkBillNo(body, BaseActivity.getContent_Json())
        Log.d("____URL ::", "" + call.request().url().toString())
        Log.d("____body ::", body)
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                var jsonObject: JSONObject? = null
                if (responseObject.isSuccessful()) {
                    jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + jsonObject)

                    val status = jsonObject.getBoolean("status")
                    // A false status shows the server's "msg" text, and the screen does not
                    // change.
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
    fun isValidate(billamount:String, billnumber:String, tipAmount:String): Boolean {
        if (is_cart_empty && (billamount.isEmpty() || billamount.toDouble()==0.0 )) {
            BaseActivity.responsePopup(activity!!, resources.getString(R.string.alert_enter_bill_amount))
            return false
        }else if(is_tip_enabled) {
            if (tipAmount.isEmpty()) {
                BaseActivity.responsePopup(activity!!, resources.getString(R.string.alert_enter_tip_amount))
                return false
            }
        }

        return true
    }

    /**
     * These are shared by every instance and outlive the fragment's own lifecycle.
     */
    companion object {
        var cartItems: ArrayList<CartItem> = ArrayList()
        var totalPrice: String = ""
    }


}
