/*
 * Processes the server reply to moving a reservation into ongoing. On a true status it reloads the
 * reservations list, refreshes the MainActivity counters and updates the table list, then toasts
 * the "msg" text. A false status shows the "error" text in a popup. A non-success HTTP reply
 * toasts a connection problem. The progress dialog is hidden after any response.
 */
package telvenex.com.Reservations

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.fragment.HomeFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReservationMoveToOngoingCallback(private val myContext: Context?):
        Callback<BasePojo> {
    override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
        if (responseObject.isSuccessful) {
            val singleresponse = Gson().toJson(responseObject.body())
            val jsonObject = JSONObject(singleresponse)
            Log.d("____response ::", " " + jsonObject)
            if (jsonObject.getBoolean("status")) {
                // Refresh errors are swallowed here. The toast below sits outside this try, so the
                // message still shows when a refresh step throws.
                try {
                    ReservationsFragment.getReservationsList(myContext!!)
                    MainActivity.reservationsCount(
                        myContext, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_, ""
                    )
                    // updateTablesList runs on a newly constructed HomeFragment, not on one
                    // already on screen.
                    HomeFragment().updateTablesList(myContext, "")

                } catch (e: Exception) {
                }

                val message = CustomToastMessage()
                // optString keeps a missing "msg" key from throwing at this point.
                message.toastMessage(myContext, jsonObject.optString("msg"))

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
     * Failures bypass hideProgressDialog here and pass the throwable's text to onFailureFunction.
     */
    override fun onFailure(call: Call<BasePojo>, t: Throwable) {
        BaseActivity.onFailureFunction(myContext!!, t.toString())
    }

}
