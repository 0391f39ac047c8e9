/*
 * Loads the ongoing reservations and orders from the server and shows them in a vertical list. The
 * list, the RecyclerView and a shared printer live in the companion object, so other screens can
 * call getOngoingList to reload without this fragment's instance. The RecyclerView must be set in
 * onCreateView before any response arrives. Each successful response builds a new adapter and
 * layout manager around the current list.
 */
package telvenex.com.ongoing

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.epson.epos2.printer.Printer
import com.google.gson.Gson
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.OngoingPojo
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OngoingFragment : Fragment() {
    var rootView: View? = null


    companion object {
        /**
         * Set only in onCreateView; the response callback dereferences it with !!, so a reply that
         * arrives before the view exists throws.
         */
        var Rv: RecyclerView? = null
        /**
         * Cleared before each request and replaced with the server's list when status is true; on
         * false the adapter is given the empty list.
         */
        var ongoingList: MutableList<OngoingPojo> = ArrayList()

        /**
         * Printer shared with the dine-in screens; PaymentFragment releases it before it sets up
         * its own.
         */
        var mPrinter: Printer? = null

        /**
         * Detaches the receive listener before dropping the reference; does nothing when no
         * printer is held.
         */
        fun finalizeObject() {
            if (mPrinter == null) {
                return
            } else {
                mPrinter!!.setReceiveEventListener(null)
            }
            mPrinter = null
        }

        // Reload after a change made elsewhere (tables moved); myContext may be null there.
        fun getOngoingList(myContext: Context?, thisactivity: FragmentActivity) {
            getOngoingReservationsOrders(myContext ?: thisactivity)
        }

        //NOTE __TO get the ongoing orders / reservation
        fun getOngoingReservationsOrders(myContext: Context) {


            // The request body is this JSON object sent as a string, together with the
            // BaseActivity content type.
            val jsonUpdate = JSONObject()
            jsonUpdate.put("business_id", Constant.BUSINESS_ID)
            jsonUpdate.put("session_token", Constant.session_Token)
            jsonUpdate.put("logout_token", Constant.USER_ID)
            jsonUpdate.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

            // onResponse hides this dialog on both of its branches; onFailure hands the error to
            // BaseActivity.onFailureFunction.
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)



            val call: Call<BasePojo> = ServiceBaseAPI.url.ongoingReservationsOrders(jsonUpdate.toString(), BaseActivity.content_Json)

            Log.d("____URL ::", call.request().url().toString())
            // Clearing here, before the call returns, leaves the list empty while the request is
            // in flight.
            ongoingList.clear()
            call.enqueue(object : Callback<BasePojo> {
                override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                    if (responseObject.isSuccessful) {
                        // The body is serialized back to JSON to read status; getBoolean throws
                        // JSONException if that key is missing.
                        val response = JSONObject(Gson().toJson(responseObject.body()))
                        Log.d("____response ::", " " + response)

                        var status = response.getBoolean("status")
                        if (status == true) {

                            // Assigns a new list object rather than filling the old one, so the
                            // new adapter below must be built after this line.
                            ongoingList = responseObject.body()!!.ongoing_reservations as ArrayList<OngoingPojo>

                        }
                        // Each response sets a new adapter, layout manager and animator, rather
                        // than updating the one already attached.
                        val adapter = OngoingAdapter(myContext, ongoingList)
                        val llm = LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false)
                        Rv!!.setLayoutManager(llm)
                        Rv!!.setItemAnimator(DefaultItemAnimator())
                        Rv!!.setAdapter(adapter)
                        Rv!!.setHasFixedSize(true)

                        adapter.notifyDataSetChanged()


                    } else {
                        // A non-2xx reply shows a connection toast and leaves the list empty.
                        CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    }
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                    BaseActivity.onFailureFunction(myContext, t.toString())


                }
            })

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.recycler_view, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(false)
        MainActivity.headerTitle_.text = activity!!.resources.getString(R.string.DineInString)
        MainActivity.footer_.visibility = View.VISIBLE
        (activity!! as MainActivity).HideShowToolbarSearch(false, "")
        (activity!! as MainActivity).manageBotttomView(true)
        Rv = rootView!!.findViewById(R.id.Rv)
        val swipeRefresh = rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The spinner stops at once, before the request finishes; the progress dialog is what
        // shows the loading.
        swipeRefresh.setOnRefreshListener {
            getOngoingReservationsOrders(activity!!)
            swipeRefresh.isRefreshing = false
        }
        // First load happens on every view creation, so returning to this screen refetches.
        getOngoingReservationsOrders(activity!!)
        return rootView
    }

}
