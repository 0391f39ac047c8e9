/*
 * Retrofit callback for a request answered with a BasePojo. It re-serializes the body with Gson
 * into a JSONObject. A true status shows a toast with the success text, and a false one shows the
 * error text in a response popup. A non-success HTTP reply toasts a connection problem. Transport
 * failures go to BaseActivity.onFailureFunction instead.
 */
package telvenex.com.Reservations

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.BasePojo
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuzzRequestCallback(private val myContext: Context):
        Callback<BasePojo> {
    override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
        if (responseObject.isSuccessful) {
            // The Gson round trip lets fields be read by key name without depending on BasePojo's
            // members.
            val singleresponse = Gson().toJson(responseObject.body())
            val jsonObject = JSONObject(singleresponse)
            Log.d("____response ::", " " + jsonObject)
            if (jsonObject.getBoolean("status")) {
                val message: CustomToastMessage = CustomToastMessage()
                // optString does not throw when "success" is absent, unlike getBoolean and
                // getString, which throw JSONException for a missing key.
                message.toastMessage(myContext, jsonObject.optString("success"))

            } else {
                BaseActivity.responsePopup(myContext, jsonObject.getString("error"))
            }
        } else {
            val message: CustomToastMessage = CustomToastMessage()
            message.toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
        }
        // Every response branch that completes reaches this line, but onFailure does not call it.
        ProgressDialogFactory.hideProgressDialog()
    }

    override fun onFailure(call: Call<BasePojo>, t: Throwable) {
        BaseActivity.onFailureFunction(myContext, t.toString())
    }

}
