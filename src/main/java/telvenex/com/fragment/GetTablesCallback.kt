/*
 * Retrofit callback for the available-tables request that refreshes shared state in HomeFragment.
 * A successful HTTP response clears the table lists and reads the status flag from the body after
 * turning it back into JSON. On true, it replaces availableTablesList with the returned tables and
 * rebuilds TableToDisplayString; on false, it shows the body's error text in a popup. A
 * non-successful response shows a connection-problem toast, and either branch ends by hiding the
 * progress dialog. Transport failures are passed to BaseActivity.onFailureFunction.
 */
package telvenex.com.fragment

import android.content.Context

import com.google.gson.Gson

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.pojo.BasePojo
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory

import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback class (GetTables WS) implementation
 */
internal class GetTablesCallback(private val tableId: String?, private val myContext: Context) : Callback<BasePojo> {

    override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
        if (responseObject.isSuccessful) {
            // All three shared lists are emptied before status is checked, so a false status
            // leaves them empty.
            HomeFragment.availableTablesList.clear()
            HomeFragment.availbaleFloorTablesForMultiSpinner.clear()
            HomeFragment.MultiSelectedPostion.clear()
            // Turning the body back into JSON lets status and error be read by key instead of
            // through typed fields.
            val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
            val status = jsonObject.getBoolean("status")
            try {
                if (status) {
                    val getTable = responseObject.body()!!.available_tables
                    HomeFragment.availableTablesList = getTable
                    var output: String
                    for (i in 0 until HomeFragment.availableTablesList.size) {
                        val getTableDetailsGetSet = HomeFragment.availableTablesList[i]
                        if (tableId != null) {
                            val outId = getTableDetailsGetSet.section_id + "_" + getTableDetailsGetSet.table_id
                            if (outId == tableId) {
                            }

                        }

                        // Only tables with a non-empty type change the display string, and this
                        // check also keeps substring(0, 1) in range. Each such table overwrites
                        // the one before it, so the last one wins. Example: section Main, type
                        // booth, number 4 and 6 seats give "Main TBBooth - 4", then a new line
                        // with "Seating Capacity - 6".
                        if (getTableDetailsGetSet.table_type != "") {
                            val tableType = getTableDetailsGetSet.table_type
                            output =
                                (tableType.substring(0, 1)).uppercase(Locale.getDefault()) + tableType.substring(
                                    1
                                )
                            HomeFragment.TableToDisplayString = getTableDetailsGetSet.section_name +
                                    " TB" + output +
                                    " - " + getTableDetailsGetSet.table_no +
                                    "\nSeating Capacity - " + getTableDetailsGetSet.no_of_seats
                        }
                    }//for loop end..!

                    // An empty result sets a fixed message. A non-empty list whose tables all lack
                    // a type leaves the earlier text unchanged.
                    if (HomeFragment.availableTablesList.size == 0)
                    {
                        HomeFragment.TableToDisplayString = "No Table is Available"
                    }



                } else {
                    val errorMessage = jsonObject.getString("error")

                    BaseActivity.responsePopup(myContext, errorMessage)
                }
            } catch (e: Exception) {
            }
        } else {
            CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
        }
        ProgressDialogFactory.hideProgressDialog()
    }//onResponse function close..!

    override fun onFailure(call: Call<BasePojo>, t: Throwable) {
        BaseActivity.onFailureFunction(myContext, t.toString())
    }//onFailure Function close..!
}//GetTablesCallback
