/*
 * Handles the server reply to a cancel request. A true status toasts the "msg" text, reloads the
 * reservations list and refreshes the reservation, ongoing and take-out counters held in
 * MainActivity. A false status shows the "error" text in a popup, and a non-success HTTP reply
 * toasts a connection problem. The progress dialog is hidden after any response is handled. The
 * context is nullable, yet the refresh, popup and failure paths assert it non-null with !!.
 */
package telvenex.com.Reservations

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.pojo.BasePojo
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CancelRequestCallback(private val myContext: Context?):
        Callback<BasePojo> {
    override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
        if (responseObject.isSuccessful) {
            val singleresponse = Gson().toJson(responseObject.body())
            val jsonObject = JSONObject(singleresponse)
            Log.d("____response ::", " " + jsonObject)
            if (jsonObject.getBoolean("status")) {
                // Exceptions from the toast, the list reload or the counter refresh are swallowed.
                // Once one step throws, the steps after it are skipped, but the progress dialog is
                // still hidden.
                try {
                    val message: CustomToastMessage = CustomToastMessage()
                    message.toastMessage(myContext, jsonObject.getString("msg"))
                    ReservationsFragment.getReservationsList(myContext!!)
                    MainActivity.reservationsCount(
                        myContext!!, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_,
                        ""
                    )

                } catch (e: Exception) {
                }
            } else {
                BaseActivity.responsePopup(myContext!!, jsonObject.getString("error"))
            }
        } else {
            val message: CustomToastMessage = CustomToastMessage()
            message.toastMessage(myContext!!, myContext.getString(R.string.ConnectionProblem))
        }
        ProgressDialogFactory.hideProgressDialog()
    }

    /**
     * Network or conversion failures skip hideProgressDialog here and pass the throwable's text to
     * onFailureFunction.
     */
    override fun onFailure(call: Call<BasePojo>, t: Throwable) {
        BaseActivity.onFailureFunction(myContext!!, t.toString())
    }

}
