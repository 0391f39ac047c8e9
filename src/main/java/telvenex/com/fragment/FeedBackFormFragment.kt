/*
 * Shows a feedback form with six five-point rating groups and a remarks box, then posts the
 * ratings to the feedback endpoint. onCreateView reads bill details from the arguments, sets the
 * header and button labels, and attaches listeners that copy each radio choice into a string field
 * as a code from 1 to 5. Continue hands those fields to CallFeedbackAPI, which nests them into
 * food and service objects, adds session values from Constant, and passes the serialized JSON to
 * completeFeedbackRequest. That request shows a progress dialog and enqueues the Retrofit call. On
 * success it opens responsePopup, whose OK button replaces this screen with ReservationsFragment,
 * while Skip goes straight to OngoingFragment.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.ongoing.OngoingFragment
import telvenex.com.pojo.BasePojo
import telvenex.com.reservations.ReservationsFragment
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedBackFormFragment : Fragment() {
    var rootView: View? = null

    var fragment: Fragment? = null
    var preferences = ""
    var too_radioGroup: RadioGroup? = null
    var F_Presentation_RadioGroup: RadioGroup? = null
    var F_quality_RadioGroup: RadioGroup? = null
    var Taste_RadioGroup: RadioGroup? = null

    /**
     * Rating codes for the six groups: each listener stores "1" for excellent through "5" for bad,
     * and "0" stays when the user never picks an option, so an untouched group is sent as "0".
     */
    var quality: String? = "0"
    var presentation: String? = "0"
    var taste: String? = "0"
    var promptness: String? = "0"
    var courtsey: String? = "0"
    var competentence: String? = "0"

    ///// Special Remarks
    var special_remarks: String? = ""
    /**
     * Filled from the fragment arguments in onCreateView; on Continue, billnumber decides whether
     * the feedback call is made at all.
     */
    var billamount: String? = ""
    var billnumber: String? = ""
    var tipAmount: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //  Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.popup_feedback_expressions, container, false)
        // The header is reached through MainActivity's class rather than this layout, so this
        // changes the shared title of the hosting screen.
        MainActivity.headerTitle_.text = "FeedBack"

        // The popup layout's own cancel and proceed buttons are relabelled here as Skip and
        // Continue.
        rootView!!.findViewById<Button>(R.id.cancel).setText("Skip")
        rootView!!.findViewById<Button>(R.id.proceed).setText("Continue")


        //////////////////////////////////////////////////////////////////////////////////////////
        val mbundle = arguments
        // Without arguments the three bill fields keep their empty-string defaults; with
        // arguments, a missing key makes getString return null.
        if (mbundle != null) {
            billamount = mbundle.getString("billamount")
            billnumber = mbundle.getString("billnumber")
            tipAmount = mbundle.getString("tipAmount")
        }
        ///////////////////////////////////////////////////////////////////////////////////////////


        rootView!!.findViewById<Button>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // fragmentCalling takes no fragment argument, so the destination is passed only
                // through the shared BaseActivity.fragment field assigned just before the call.
                BaseActivity.fragment = OngoingFragment()
                BaseActivity.fragmentCalling(activity!!, this@FeedBackFormFragment.fragmentManager!!, false)
            }
        })

        rootView!!.findViewById<Button>(R.id.proceed).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // This is a case-sensitive exact match against a fixed bill number. For that value
                // the form is not submitted and the user goes to OngoingFragment, just as with
                // Skip. Any other value, null included, goes to CallFeedbackAPI.
                if (billnumber.equals("8956874", ignoreCase = false)) {
                    BaseActivity.fragment = OngoingFragment()
                    BaseActivity.fragmentCalling(activity!!, this@FeedBackFormFragment.fragmentManager!!, false)
                } else {
                    CallFeedbackAPI()
                }
            }

        })


        // Each group is looked up by id and cast as nullable, so a layout without that group
        // simply gets no listener and its code stays "0".
        val quality_RadioGroup = rootView!!.findViewById<View>(R.id.F_quality_RadioGroup) as RadioGroup?
        if (null != quality_RadioGroup) {
            // The listener runs on every change of selection, so the field holds the latest
            // choice; an id matching none of the five buttons leaves the previous value in place.
            quality_RadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
                var radioButton = rootView!!.findViewById<View>(checkedId) as RadioButton
                // Example: tapping the good button stores "2" in quality, and a later tap on bad
                // overwrites it with "5".
                if (checkedId == R.id.excellent) {
                    quality="1"
                }
                if (checkedId == R.id.good) {
                    quality="2"
                }
                if (checkedId == R.id.average) {
                    quality="3"
                }
                if (checkedId == R.id.notgood) {
                    quality="4"
                }
                if (checkedId == R.id.bad) {
                    quality="5"
                }
                Log.e("quality value", "" + quality)
            }
        }

        // Same 1-to-5 mapping as quality, keyed to the F_Presentation_ button ids and written to
        // presentation.
        val presentation_RadioGroup = rootView!!.findViewById<View>(R.id.F_Presentation_RadioGroup) as RadioGroup?
        if (null != presentation_RadioGroup) {
            presentation_RadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
                var radioButton = rootView!!.findViewById<View>(checkedId) as RadioButton
                if (checkedId == R.id.F_Presentation_excellent) {
                    presentation="1"
                }
                if (checkedId == R.id.F_Presentation_good) {
                    presentation="2"
                }
                if (checkedId == R.id.F_Presentation_average) {
                    presentation="3"
                }
                if (checkedId == R.id.F_Presentation_notgood) {
                    presentation="4"
                }
                if (checkedId == R.id.F_Presentation_bad) {
                    presentation="5"
                }
                Log.e("Presentation value", "" + presentation)
            }
        }

        // Taste and the three service groups below repeat the same scheme, each with its own
        // prefixed ids and field.
        val taste_RadioGroup = rootView!!.findViewById<View>(R.id.Taste_RadioGroup) as RadioGroup?
        if (null != taste_RadioGroup) {
            taste_RadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
                var radioButton = rootView!!.findViewById<View>(checkedId) as RadioButton
                Log.e("Taste value", "" + radioButton)
                if (checkedId == R.id.Taste_excellent) {
                    taste="1"
                }
                if (checkedId == R.id.Taste_good) {
                    taste="2"
                }
                if (checkedId == R.id.Taste_average) {
                    taste="3"
                }
                if (checkedId == R.id.Taste_notgood) {
                    taste="4"
                }
                if (checkedId == R.id.Taste_bad) {
                    taste="5"
                }
                Log.e("taste value", "" + taste)
            }
        }

        // Promptness writes the promptness field, which CallFeedbackAPI places under
        // feedback_on_service rather than with the food ratings.
        var Promptness_RadioGroup = rootView!!.findViewById<View>(R.id.Promptness_RadioGroup) as RadioGroup?
        if (null != Promptness_RadioGroup) {
            Promptness_RadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
                var radioButton = rootView!!.findViewById<View>(checkedId) as RadioButton
                Log.e("Taste value", "" + radioButton)
                if (checkedId == R.id.Promptness_excellent) {
                    promptness="1"
                }
                if (checkedId == R.id.Promptness_good) {
                    promptness="2"
                }
                if (checkedId == R.id.Promptness_average) {
                    promptness="3"
                }
                if (checkedId == R.id.Promptness_notgood) {
                    promptness="4"
                }
                if (checkedId == R.id.Promptness_bad) {
                    promptness="5"
                }
                Log.e("promptness value", "" + promptness)
            }
        }

        // Courtesy choices go to the courtsey field, which is sent under the courtesy key of the
        // service feedback.
        var Courtesy_RadioGroup = rootView!!.findViewById<View>(R.id.Courtesy_RadioGroup) as RadioGroup?
        if (null != Courtesy_RadioGroup) {
            Courtesy_RadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
                var radioButton = rootView!!.findViewById<View>(checkedId) as RadioButton
                if (checkedId == R.id.Courtesy_excellent) {
                    courtsey="1"
                }
                if (checkedId == R.id.Courtesy_good) {
                    courtsey="2"
                }
                if (checkedId == R.id.Courtesy_average) {
                    courtsey="3"
                }
                if (checkedId == R.id.Courtesy_notgood) {
                    courtsey="4"
                }
                if (checkedId == R.id.Courtesy_bad) {
                    courtsey="5"
                }
                Log.e("courtsey value", "" + courtsey)
            }
        }

        // Competence choices go to competentence, which is sent under the competence key of the
        // service feedback.
        var Competence_RadioGroup = rootView!!.findViewById<View>(R.id.Competence_RadioGroup) as RadioGroup?
        if (null != Competence_RadioGroup) {
            Competence_RadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
                var radioButton = rootView!!.findViewById<View>(checkedId) as RadioButton
                if (checkedId == R.id.Competence_excellent) {
                    competentence="1"
                }
                if (checkedId == R.id.Competence_good) {
                    competentence="2"
                }
                if (checkedId == R.id.Competence_average) {
                    competentence="3"
                }
                if (checkedId == R.id.Competence_notgood) {
                    competentence="4"
                }
                if (checkedId == R.id.Competence_bad) {
                    competentence="5"
                }
                Log.e("competentence value", "" + competentence)
            }
        }

        // The returned root becomes the fragment's view, so the later lookup of the remarks box in
        // CallFeedbackAPI through view searches this same layout.
        return rootView
    }

    /////////////////////////////////// Call Existing Rewards ////////////////////////////////////////
    private fun CallGetExistingRewardsAPI() {
        // Builds the rewards request from the current reservation id and session values held in
        // Constant, then sends it as a JSON string.
        var body=JSONObject()
        body.put("rid", Constant.reservationID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        GetExistingRewardsRequest(activity!!, body.toString())
    }

    private fun GetExistingRewardsRequest(myContext: Context, body: String) {
        // The progress dialog shown here is hidden at the end of onResponse; onFailure calls only
        // BaseActivity.onFailureFunction.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // The Retrofit call is only built here, with BaseActivity.content_Json passed alongside
        // the body; it runs asynchronously once enqueued.
        val call=ServiceBaseAPI.getUrl().rewardsInfo(body,BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    // The typed body is serialized back to JSON with Gson and reparsed so fields
                    // can be read by name; getBoolean throws JSONException if status is absent.
                    val response = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("Rewards Response ::", " " + response)
                    val status = response.getBoolean("status")
                    // Only a false status shows the server message; a true status shows nothing
                    // and just hides the progress dialog.
                    if (!status) {
                        BaseActivity.responsePopup(activity!!, response.optString("msg"))
                    }

                } else
                    BaseActivity.responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                ProgressDialogFactory.hideProgressDialog()
            }
        })
    }

    /////////////////////////////////////// Complete FeedBack ///////////////////////////////////////
    private fun CallFeedbackAPI() {
        // Remarks are read at submit time from the EditText and trimmed, so input made only of
        // whitespace is sent as an empty string. This local shadows the special_remarks field.
        var special_remarks=view!!.findViewById<EditText>(R.id.SpecialRemark)?.text.toString()
        special_remarks=special_remarks.trim()
        val orders = OngoingFragment.ongoingList
        ///////////////////////////////////// Feedback On Food ///////////////////////////////////////
        val feedback_on_food_jsonObject = JSONObject()
        val feedback_on_service_jsonObject = JSONObject()

        val feedback_on_food = JSONObject()
        feedback_on_food.put("quality", quality)
        feedback_on_food.put("presentation", presentation)
        feedback_on_food.put("taste", taste)
        feedback_on_food_jsonObject.put("feedback_on_food", feedback_on_food)

        ///////////////////////////////////Feedback on service//////////////////////////////////////
        val feedback_on_service = JSONObject()
        feedback_on_service.put("promptness", promptness)
        feedback_on_service.put("courtesy",courtsey)
        feedback_on_service.put("competence", competentence)
        feedback_on_service_jsonObject.put("feedback_on_service", feedback_on_service)

        /////////////////////////////////////////////////////////////////////////////////////
        val body=JSONObject()
        // Reservation, customer and session values come from shared fields in Constant, not from
        // this form; only the ratings and remarks are entered here.
        body.put("rid", Constant.reservationID)
        body.put("c_name",Constant.customerName)
        body.put("c_phn", Constant.customerNumber)

        // The wrapper objects built above go under food_feedback and service_feedback, next to the
        // remarks under spl_rem.
        body.put("food_feedback",feedback_on_food_jsonObject)
        body.put("service_feedback",feedback_on_service_jsonObject)

        body.put("spl_rem",special_remarks)
        body.put("dob", Constant.loginDOB)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        // The whole object is sent as a single string body.
        completeFeedbackRequest(activity!!, body.toString())
    }

    /**
     * Submits the feedback body. It differs from the rewards request in that it reads status1 and,
     * when that is true, uses this class's responsePopup, so confirming leads to
     * ReservationsFragment.
     */
    private fun completeFeedbackRequest(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call=ServiceBaseAPI.getUrl().feedback(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }

            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                if (responseObject.isSuccessful) {
                    val response = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " " + response)
                    // A true status1 leads to this fragment's own popup and navigation; false
                    // shows BaseActivity's popup with the server message and stays on this screen.
                    val status1 = response.getBoolean("status1")

                    if (status1) {
                        Log.e("Success","Success")
                        responsePopup(activity!!, response.optString("msg"))
                    }
                    else {
                        BaseActivity.responsePopup(activity!!, response.optString("msg"))
                    }
                }
                else
                    BaseActivity.responsePopup(activity!!, myContext.getString(R.string.ConnectionProblem))
                // Runs after both branches above, including the HTTP-error one, but not from
                // onFailure.
                ProgressDialogFactory.hideProgressDialog()
            }
        })
    }

    /**
     * Shows an untitled dialog with the given message that cannot be cancelled. The user can leave
     * only through OK, which cancels the dialog and replaces the screen with ReservationsFragment
     * through the shared BaseActivity.fragment field.
     */
    fun responsePopup(myContext: Context, response: String) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_response)
        dialog.setCancelable(false)
        // Keeps the soft keyboard hidden while the dialog is up.
        dialog.window!!.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val responseView = dialog.findViewById<TextView>(R.id.response)
        responseView.text = response
        val ok = dialog.findViewById<Button>(R.id.ok)
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dialog.cancel()
                BaseActivity.fragment = ReservationsFragment()
                BaseActivity.fragmentCalling(activity!!, this@FeedBackFormFragment.fragmentManager!!, false)
            }
        })
        // Any exception from show is swallowed, so in that case no dialog appears and the OK
        // navigation never happens.
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }
}
