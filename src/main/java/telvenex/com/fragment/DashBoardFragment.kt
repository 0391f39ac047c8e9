/*
 * Displays a dashboard page in a WebView. onCreateView sets the header and calls init, which binds
 * the WebView and then requests the dashboard. The request posts a JSON body through Retrofit
 * while a progress dialog is shown. A response with status true supplies a URL that is loaded with
 * JavaScript enabled. Other outcomes show a toast, a connection popup or the shared failure
 * handler.
 */
package telvenex.com.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashBoardFragment : Fragment() {

    lateinit var web_dashBoard: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_dash_board, container, false)
        MainActivity.headerTitle_.text = "Dashboard"

        init(rootView)
        return rootView

    }

    fun init(rootView: View) {

        // This must be assigned before callDashBoardApi, because both callbacks use this lateinit
        // field.
        web_dashBoard = rootView.findViewById(R.id.web_dashBoard) as WebView

        callDashBoardApi()

    }

    fun callDashBoardApi() {
        // activity!! requires the fragment to be attached when the request starts.
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        // The logout_token key carries Constant.USER_ID.
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.X_API_KEY)
        // The body is the JSON object serialized to a string and is sent along with
        // BaseActivity.content_Json.
        val call: Call<JsonObject> = ServiceBaseAPI.url.dashBoard(body.toString(), BaseActivity.content_Json)

        Log.d("____URL ::", call.request().url().toString())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))


                    // The Gson body is serialized again and parsed into org.json so that has/get
                    // can be used; getBoolean throws if status is missing.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))

                    val status = jsonObject.getBoolean("status")


                    // Precedence is error, then message, then this default; for example, a body
                    // with both keys shows the error text.
                    var message = "Something went wrong"

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message")

                    if (jsonObject.has("error"))
                        message = jsonObject.getString("error")

                    if (status) {


                        // When status is true, result is taken as the URL to load.
                        val dashBoard_url = jsonObject.getString("result")

                        web_dashBoard.settings.apply {
                            javaScriptEnabled = true


                        }

                       web_dashBoard.loadUrl(dashBoard_url)

                    } else {
                        // The toast is shown only if the fragment is still attached.
                        if (context != null)
                            CustomToastMessage().toastMessage(context!!, message)
                    }
                    // The dialog is hidden here and again after the if/else, so non-successful
                    // HTTP responses close it too.
                    ProgressDialogFactory.hideProgressDialog()
                } else {
                    // For an HTTP error status, the connection popup is shown only while an
                    // activity is attached.
                    if (activity != null)
                        BaseActivity.responsePopup(
                            activity!!,
                            context!!.getString(R.string.ConnectionProblem)
                        )
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Network or conversion failures go to BaseActivity.onFailureFunction with the
                // WebView's context rather than the fragment's.
                BaseActivity.onFailureFunction(web_dashBoard.context, t.toString())
            }
        })
    }


}
