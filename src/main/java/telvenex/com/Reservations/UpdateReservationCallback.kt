/*
 * Handles the reply to a reservation update and refreshes the screen named by callingFragment.
 * "reservation" reloads the reservations list. "ongoing" reloads the ongoing list for
 * thisactivity, refreshes the MainActivity counters and updates the table list. Any other value
 * refreshes nothing. Then the "msg" text, or "error" when status is false, is shown in a popup. A
 * non-success HTTP reply toasts a connection problem, and the progress dialog is hidden after any
 * response.
 */
package telvenex.com.Reservations

import android.content.Context
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.fragment.HomeFragment
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateReservationCallback(callingFragment: String, myContext: Context?, thisactivity: FragmentActivity):
        Callback<BasePojo> {
    /**
     * These fields are assigned in the init block at the end of the class from the same-named
     * constructor parameters.
     */
    private val myContext: Context?
    private val callingFragment: String
    private val thisactivity: FragmentActivity
    override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
        if (responseObject.isSuccessful) {
            val singleresponse = Gson().toJson(responseObject.body())
            val jsonObject = JSONObject(singleresponse)
            Log.d("____response ::", " " + jsonObject)
            // The outer try catches JSON errors, such as a missing "status", "msg" or "error" key,
            // and exceptions from the popups. None of these stop the progress dialog from being
            // hidden below.
            try {
                if (jsonObject.getBoolean("status")) {
                    // The inner try lets a failed refresh still fall through to the success popup.
                    try {
                        // This is an exact, case-sensitive match. For example, "Ongoing" matches
                        // neither branch, so only the popup appears.
                        if (callingFragment == "reservation") {
                            ReservationsFragment.getReservationsList(myContext!!)
                        } else if (callingFragment == "ongoing") {
                            OngoingFragment.getOngoingList(myContext, thisactivity)
                            MainActivity.reservationsCount(myContext!!, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_, "")
                            HomeFragment().updateTablesList(myContext!!, "")
                        }
                    } catch (e: Exception) {
                    }
                    BaseActivity.responsePopup(myContext!!, jsonObject.getString("msg"))
                } else {
                    BaseActivity.responsePopup(myContext!!, jsonObject.getString("error"))
                }
            } catch (e: Exception) {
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

    init {
        this.myContext = myContext
        this.callingFragment = callingFragment
        this.thisactivity = thisactivity
    }
}
