/*
 * Shows the upcoming reservations list, hosts ReservationsOrdersFragment in a second tab, and
 * opens ReserveTablesFragment from the book button. onCreateView sets MainActivity's shared header
 * and footer, stores the RecyclerView in the companion's static Rv, and starts the first fetch.
 * getReservationsList posts the request, parses the reply into reservationsList and sets a fresh
 * ReservationsAdapter on Rv. Because Rv is static, the fetch works only after some instance has
 * created its view.
 */
package telvenex.com.reservations

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.Reservations.ReservationsAdapter
import telvenex.com.Reservations.ReservationsOrdersFragment
import telvenex.com.fragment.ReserveTablesFragment
import telvenex.com.pojo.ReservationsPojo
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Upcoming reservations (tab 0) and reservation pre-orders (tab 1); "Book" opens the reservation
 * form, whose OK comes back here.
 */
class ReservationsFragment : Fragment() {

    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.frg_reservations_tabs, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(false)
        // headerTitle_ and footer_ are static views on MainActivity, so this screen writes its
        // title into whichever header the activity currently holds.
        MainActivity.headerTitle_.text = activity!!.resources.getString(R.string.ReservationsString)
        MainActivity.footer_.visibility = View.VISIBLE
        (activity!! as MainActivity).HideShowToolbarSearch(false, "")
        (activity!! as MainActivity).manageBotttomView(true)
        // Each new view replaces the static Rv, so a later getReservationsList fills this
        // fragment's list. Before the first onCreateView Rv is null, and the fetch's Rv!! throws.
        Rv = rootView!!.findViewById<RecyclerView>(R.id.rvReservations)

        val swipeContainer = rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeReservations)
        swipeContainer.setOnRefreshListener {
            getReservationsList(activity!!)
            // The spinner is turned off at once because the fetch shows its own blocking progress
            // dialog, and the reply arrives later on the main thread.
            swipeContainer.isRefreshing = false
        }

        // The pre-orders list is added the first time its tab is chosen.
        val ordersContainer = rootView!!.findViewById<FrameLayout>(R.id.reservationsOrdersContainer)
        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.reservations_tabs)
        // The tab listener is attached only after both tabs are added, so selecting tab 0 here
        // does not run onTabSelected; the starting visibility of the two containers comes from the
        // layout.
        tabLayout.addTab(tabLayout.newTab().setText("Reservations"), true)
        tabLayout.addTab(tabLayout.newTab().setText("Pre-Orders"), false)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is the Reservations tab, added first; any other position, and here
                // that can only be 1, shows the pre-orders container.
                if (tab.position == 0) {
                    swipeContainer.visibility = View.VISIBLE
                    ordersContainer.visibility = View.GONE
                } else {
                    swipeContainer.visibility = View.GONE
                    ordersContainer.visibility = View.VISIBLE
                    // findFragmentById returns the child added on an earlier switch, so coming
                    // back to this tab reuses it instead of stacking another
                    // ReservationsOrdersFragment.
                    if (childFragmentManager.findFragmentById(R.id.reservationsOrdersContainer) == null) {
                        childFragmentManager.beginTransaction().add(R.id.reservationsOrdersContainer, ReservationsOrdersFragment()).commit()
                    }
                }
            }

            // Unselect and reselect do nothing, because every visibility change is made in
            // onTabSelected.
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        rootView!!.findViewById<Button>(R.id.btnBookReservation).setOnClickListener {
            BaseActivity.fragment = ReserveTablesFragment()
            BaseActivity.fragmentCalling(activity!!, fragmentManager!!, true)
        }

        // The list is fetched again each time the view is created, and the result is written into
        // the static Rv set above.
        getReservationsList(activity!!)
        return rootView
    }

    companion object {
        /**
         * Kept static so the static fetch can reach the list of the screen shown last.
         */
        var Rv: RecyclerView? = null
        /**
         * Replaced by a new list on every reply rather than cleared in place, so the previous list
         * object is left as it was.
         */
        var reservationsList: MutableList<ReservationsPojo> = ArrayList()

        /**
         * Reloads the upcoming reservations; also called after a row's booking, update or cancel.
         */
        fun getReservationsList(myContext: Context) {
            // The request body is this JSON text: X-API-KEY travels inside it rather than as an
            // HTTP header, and logout_token carries Constant.USER_ID.
            val jsonObject = JSONObject()
            jsonObject.put("business_id", Constant.BUSINESS_ID)
            jsonObject.put("session_token", Constant.session_Token)
            jsonObject.put("logout_token", Constant.USER_ID)
            jsonObject.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

            // Shown before enqueue and hidden at the end of onResponse in both of its branches.
            // Showing replaces any dialog still up, so repeated refreshes do not stack dialogs.
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            // content_Json goes to the Content-Type header parameter of ServiceUrls, which
            // Retrofit applies to the String body.
            val call = ServiceBaseAPI.url.reservationsList(jsonObject.toString(), BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            // enqueue runs the request in the background, and ServiceBaseAPI's callback executor
            // posts both callbacks to the main thread, so touching Rv inside them is allowed.
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                    // isSuccessful is true for HTTP 2xx; any other status skips parsing and shows
                    // the connection toast.
                    if (responseObject.isSuccessful) {
                        // The Gson JsonObject is printed back to text and reparsed with org.json,
                        // whose getBoolean and getJSONArray throw JSONException if status or
                        // reservations is missing or has another type.
                        val response = JSONObject(responseObject.body().toString())
                        Log.d("____response ::", " $response")
                        // Reset first so that a reply with status false shows an empty list, with
                        // no rows, rather than the rows from the previous fetch.
                        reservationsList = ArrayList()
                        if (response.getBoolean("status")) {
                            // Gson fills one ReservationsPojo per array element, and toMutableList
                            // copies the array into a list, so an empty array gives a list of size
                            // 0.
                            reservationsList = Gson().fromJson(response.getJSONArray("reservations").toString(), Array<ReservationsPojo>::class.java).toMutableList()
                        }
                        // A new adapter, layout manager and animator are set on every reply,
                        // replacing whatever Rv showed before.
                        val adapter = ReservationsAdapter(myContext, reservationsList)
                        Rv!!.layoutManager = LinearLayoutManager(myContext, RecyclerView.VERTICAL, false)
                        Rv!!.itemAnimator = DefaultItemAnimator()
                        Rv!!.adapter = adapter
                    } else {
                        CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    }
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // Network errors and reply conversion errors arrive here. The dialog hiding at
                    // the end of onResponse is not reached on this path, and what happens next is
                    // left to BaseActivity.onFailureFunction.
                    BaseActivity.onFailureFunction(myContext, t.toString())
                }
            })
        }
    }
}
