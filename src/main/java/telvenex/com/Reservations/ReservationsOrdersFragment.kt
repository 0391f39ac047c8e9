/*
 * Fetches the business's reservation orders from the server and shows them as a vertical,
 * swipe-to-refresh list. The fragment inflates its layout, stores the RecyclerView in the
 * companion's static Rv, and requests the list once on creation and again on each swipe. The
 * companion function posts a JSON body through the shared Retrofit service and enqueues the call.
 * On a successful response it replaces the shared static list and binds a fresh adapter to
 * whichever RecyclerView was stored last. On an HTTP error it shows a toast instead.
 */
package telvenex.com.Reservations

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.ReservationsOrdersInfo
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 */
class ReservationsOrdersFragment : Fragment() {

    /**
     * Kept so onCreateView can look up child views and then return the same inflated layout.
     */
    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.recycler_view, container, false)
        Rv = rootView!!.findViewById<View>(R.id.Rv) as RecyclerView

        val swipeContainer = rootView!!.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        // The swipe spinner is switched off right after the request is enqueued, not when it
        // completes; the progress dialog covers the wait instead.
        swipeContainer.setOnRefreshListener {
            getReservationsOrdersList(activity!!)
            swipeContainer.isRefreshing = false
        }

        getReservationsOrdersList(activity!!)

        return rootView
    }

    companion object {
        /**
         * Static, so it is overwritten by every onCreateView, and each response binds to the most
         * recently created view.
         */
        var Rv:RecyclerView? = null
        var reservationOrdersList= mutableListOf<ReservationsOrdersInfo>()

        fun getReservationsOrdersList(myContext: Context) {

            // Call request....
            val jsonObject = JSONObject()
            jsonObject.put("business_id", Constant.BUSINESS_ID)
            jsonObject.put("session_token", Constant.session_Token)
            jsonObject.put("logout_token", Constant.USER_ID)
            jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

            // Both onResponse branches hide this dialog.
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            val call = ServiceBaseAPI.url.reservationsOrders(jsonObject.toString(), BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            Log.d("____body ::", jsonObject.toString())
            // The list is emptied before the request is sent, so a response whose status is false
            // binds an empty adapter.
            reservationOrdersList.clear()
            call.enqueue(object : Callback<BasePojo> {
                override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                    if (responseObject.isSuccessful) {

                        // The body is serialized back to JSON only to read the "status" flag, and
                        // getBoolean throws if that key is absent.
                        val jsonObjectResponse = JSONObject(Gson().toJson(responseObject.body()))
                        Log.d("____response ::", " $jsonObjectResponse")

                        val status = jsonObjectResponse.getBoolean("status")
                        if (status) {
                            // Only a true status replaces the list, swapping the shared reference
                            // for the list from the response body.
                            reservationOrdersList = responseObject.body()!!.reservations_orders_info as ArrayList<ReservationsOrdersInfo>
                        }

                        // A new adapter and layout manager are attached on every response rather
                        // than reusing the old ones.
                        val adapter = ReservationsOrdersAdapter(myContext, reservationOrdersList!!)
                        Rv!!.layoutManager = LinearLayoutManager(myContext, RecyclerView.VERTICAL, false);
                        Rv!!.itemAnimator = DefaultItemAnimator()
                        Rv!!.adapter = adapter
                        Rv!!.setHasFixedSize(true)
                        adapter!!.notifyDataSetChanged()

                    } else {
                        // This branch runs for non-2xx HTTP responses.
                        CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    }
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                    // Transport errors, such as no network or a timeout, go to the shared
                    // BaseActivity handler with the throwable's text.
                    BaseActivity.onFailureFunction(myContext, t.toString())
                }
            })
        }
    }
}
