/*
 * Shows the walk-in screen: a floor spinner, a horizontal row of sections for the chosen floor and
 * a grid of that section's tables, all read from the local database. Picking a floor loads its
 * sections, and the first section (or the remembered one after a refresh) loads its tables; the
 * column count of those tables decides whether the centre or the left grid is shown. Tapping a
 * bookable table asks whether to join tables, then opens either a single walk-in form or a
 * multi-table form whose extra tables come from a second picker popup sharing tablesDummyList. A
 * booking is posted to the server, after which tables and sections are downloaded again, stored
 * locally and the section view is rebuilt.
 */
package telvenex.com.fragment

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.multispinner.MultiSelectSpinner
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import telvenex.com.BaseActivity
import telvenex.com.BaseFragment
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.SectionsAdapter
import telvenex.com.adapters.SectionsAdapterForSelectTablesHomeScreen
import telvenex.com.adapters.WalkinAdapter
import telvenex.com.adapters.WalkinAdapterForSelectTablesHomeScreen
import telvenex.com.interfaces.ICheckBoxListener
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.pojo.AvailableTables
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.FloorsList
import telvenex.com.pojo.SectionList
import telvenex.com.pojo.TablesList
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Timer

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own date listener, writing the picked date into whichever booking popup last set
 * DOBbutton, and as a multi-select spinner listener that stores the chosen indices in the shared
 * companion list.
 */
class HomeFragment : BaseFragment(), DatePickerDialog.OnDateSetListener, MultiSelectSpinner.OnMultipleItemsSelectedListener {
    /**
     * Replaces the shared selection with the spinner's indices; the non-null assertion means a
     * null list throws here.
     */
    override fun selectedIndices(indices: MutableList<Int>?) {
        MultiSelectedPostion = indices!!
    }

    /**
     * Only indices are kept, through selectedIndices; the selected labels are not stored anywhere.
     */
    override fun selectedStrings(strings: MutableList<String>?) {

    }

    /**
     * The picker's month is zero-based, as Calendar.set expects, so the values pass through
     * unchanged. The date is formatted with MainActivity's pattern and shown on DOBbutton, which
     * the Book handlers read back as the date of birth. DOBbutton must already have been set by
     * walkinPopup or reservationPopup, or the assertion throws.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        val format = SimpleDateFormat(MainActivity.DateFormat_dd_MMMM)
        val strDate = format.format(calendar.time)
        DOBbutton!!.text = strDate
    }

    /**
     * State here is shared by every instance of the fragment and outlives any one view. getFloors
     * refills the two floor lists in step, so an index into spinnerFloorList addresses the same
     * floor in floorsAllList.
     */
    companion object {
        var TableMultiSelectSpinner: MultiSelectSpinner? = null
        /**
         * Floor models in the same order as spinnerFloorList, so a spinner position is used
         * directly as an index into this list.
         */
        var floorsAllList: MutableList<FloorsList> = ArrayList<FloorsList>()
        /**
         * Display labels for the floor spinners on the main screen and in the multi-table form.
         */
        var spinnerFloorList: MutableList<String> = ArrayList<String>()
        /**
         * Last indices reported by the multi-select spinner through selectedIndices.
         */
        var MultiSelectedPostion: MutableList<Int> = ArrayList<Int>()
        var availbaleFloorTablesForMultiSpinner: ArrayList<String> = ArrayList<String>()
        var availableTablesList = mutableListOf<AvailableTables>()
        var TableToDisplayString = ""

        /**
         * Posts the floor id with the session fields as a JSON string to the tables endpoint while
         * a please-wait dialog is shown. The response body is not read: any response only hides
         * the dialog, and a failure goes to BaseActivity.onFailureFunction. The table_id argument
         * is not put into the request.
         */
        fun getTables(myContext: Context, floor_id: String, table_id: String?) {
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            val body = JSONObject()
            body.put("floor_id", floor_id)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
            val call = ServiceBaseAPI.url.getTables(body.toString(), BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            call.enqueue(object : Callback<BasePojo> {
                override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                    BaseActivity.onFailureFunction(myContext, t.toString())
                }
            })
        }
    }

    /**
     * Containers for the wide (left) and narrow (centre) grids of the main screen; disPlayTables
     * makes one of them visible and hides the other.
     */
    var RL_left: RelativeLayout? = null
    /**
     * The _new views belong to the current select-tables popup and are reassigned each time that
     * popup opens.
     */
    var RL_left_new: RelativeLayout? = null
    var RL_center: RelativeLayout? = null
    var RL_center_new: RelativeLayout? = null
    var RvLeft: RecyclerView? = null
    var RvLeft_new: RecyclerView? = null
    var RvCenter: RecyclerView? = null
    var RvCenter_new: RecyclerView? = null
    var rootView: View? = null
    var sectionListRV: RecyclerView? = null
    /**
     * Nonzero means the next section load should reuse Request_Section_Id instead of the first
     * section; updateSectionList sets it to 1 after a booking and either disPlaySections resets it
     * to 0.
     */
    var sectionIDforUpdate: Int = 0
    var timer: Timer? = null
    var walkinAdapter: WalkinAdapter? = null
    var walkinAdapterNew: WalkinAdapterForSelectTablesHomeScreen? = null
    var DOBbutton: Button? = null
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Shared by both getSections overloads, so loading sections in the popup replaces the list the
     * main section adapter was built on.
     */
    var sectionList: MutableList<SectionList> = ArrayList<SectionList>()
    var tablesList: MutableList<TablesList> = ArrayList<TablesList>()
    /**
     * Tables of the section shown in the select-tables popup; mSelected positions index into this
     * list.
     */
    var tablesListNew: MutableList<TablesList> = ArrayList<TablesList>()
    /**
     * Column threshold: layouts with this many columns or fewer go in the centre grid, wider ones
     * in the left grid. For example, 3 columns uses RvCenter and 6 uses RvLeft.
     */
    var columnsStaticNumber: Int = 4
    /**
     * Tables picked for a multi-table booking. reservationPopup adds the tapped table and the
     * popup's gridViewClick adds or removes others; entries are matched by table_id.
     */
    var tablesDummyList: MutableList<TablesList> = ArrayList<TablesList>()

    /**
     * Ids sent as table_id, each written as section id, underscore, table id; section 3 with table
     * 12 gives "3_12".
     */
    var TABLE_ID: MutableList<String> = mutableListOf<String>()
    /**
     * Set to the tapped table's seats by gridViewClick, then overwritten with the typed guest
     * count when the multi-table form is submitted.
     */
    var List_NumberOfGuest = ""
    /**
     * Seat count of the tapped table, used by walkinPopup as the largest allowed guest count.
     */
    var NumberSetsSelected = 0
    /**
     * Floor of the current spinner selection or of the tapped table; sent as floor_id and used to
     * reload sections after a booking and in the popup.
     */
    var Request_Floor_Id = ""
    var Request_Section_Id = ""
    var selectedFloorID = ""
    /**
     * Description of the chosen tables shown in the multi-table form; submission is refused while
     * it is empty or equals "No Table is Available".
     */
    var TableString: String = ""

    /**
     * Inflates the walk-in layout, sets MainActivity's header, footer, toolbar and bottom view for
     * this screen, binds the grids and section list, then loads tables and floors. getFloors ends
     * by attaching the floor spinner, whose selection starts the section and table load.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frg_walkin, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(false)
        MainActivity.headerTitle_.text = activity!!.resources.getString(R.string.WalkinSting)
        MainActivity.footer_.visibility = View.VISIBLE
        (activity!! as MainActivity).HideShowToolbarSearch(false, "")
        (activity!! as MainActivity).manageBotttomView(true)
        BaseActivity.changeColor(activity!!, R.mipmap.down_arrow_hash_white)

        RL_left = rootView!!.findViewById<View>(R.id.grid_left) as RelativeLayout
        RL_center = rootView!!.findViewById<View>(R.id.grid_center) as RelativeLayout
        sectionListRV = rootView!!.findViewById<View>(R.id.secession_list) as RecyclerView
        RvLeft = rootView!!.findViewById<View>(R.id.grid_view) as RecyclerView
        RvCenter = rootView!!.findViewById<View>(R.id.grid_view1) as RecyclerView
        getTablesList(activity!!)
        getFloors()

        // Both grids share one tap handler because only one is visible at a time and both are fed
        // from tablesList; RecyclerTouchListener reports the adapter position that gridViewClick
        // uses as an index. Long presses do nothing here.
        RvLeft!!.addOnItemTouchListener(RecyclerTouchListener(activity!!, RvLeft!!, object : ClickListener {
            override fun onClick(view: View, position: Int) {
                gridViewClick(position)
            }

            override fun onLongClick(view: View?, position: Int) {

            }
        }))
        RvCenter!!.addOnItemTouchListener(RecyclerTouchListener(activity!!, RvCenter!!, object : ClickListener {
            override fun onClick(view: View, position: Int) {
                gridViewClick(position)
            }

            override fun onLongClick(view: View?, position: Int) {

            }
        }))
        return rootView
    }

    /**
     * Called when floors in the local database change; rebuilds both floor lists and the spinner
     * adapter from the floors_list table.
     */
    override fun updateFloorsFromDB() {
        getFloors()
    }

    /**
     * The Timer is created on a background thread each time the fragment resumes. onStop purges
     * and cancels it, relying on timer having been set here.
     */
    override fun onResume() {
        super.onResume()
        doAsync {
            timer = Timer()
        }.execute()
    }

    /**
     * Timer.purge drops cancelled tasks from the queue and cancel ends the timer thread; a
     * cancelled Timer cannot schedule again, which is why onResume builds a new one each time.
     */
    override fun onStop() {
        super.onStop()
        timer!!.purge()
        timer!!.cancel()
    }


    /**
     * Rebuilds both floor lists from every row of floors_list, keeping them at the same indices,
     * then binds them to the spinner. Nothing is done once the activity is detached or finishing.
     */
    private fun getFloors() {
        if (activity != null && !activity!!.isFinishing) {
            spinnerFloorList.clear()
            floorsAllList.clear()
            val dbh = DatabaseHandler(activity!!)
            val selectQuery = "SELECT * FROM floors_list"
            val contacts = dbh.getFloors(selectQuery)
            for (cn in contacts) {
                val model = FloorsList()
                model.floor_no = cn.floor_no
                model.floor_id = cn.floor_id
                model.business_id = cn.business_id
                model.branch = cn.branch
                // Capitalises the first letter of floor_no and of branch: floor "ground" in branch
                // "north" becomes "Ground - North". An empty or null floor_no or branch makes
                // substring or the assertion throw.
                val floor_no = model.floor_no!!.substring(0, 1).toUpperCase() + model.floor_no!!.substring(1) + " - " +
                        model.branch!!.substring(0, 1).toUpperCase() + model.branch!!.substring(1)

                spinnerFloorList.add(floor_no)
                floorsAllList.add(model)
            }
            disPlaySpinner()
        }

    }

    /**
     * Binds spinnerFloorList to the floor spinner and, on each selection, maps the position to
     * floorsAllList by index to set Request_Floor_Id and load that floor's sections. Exceptions in
     * binding or in the selection handler are caught and dropped, so a failed load leaves the
     * earlier sections on screen.
     */
    private fun disPlaySpinner() {
        try {
            val floorAdapter = ArrayAdapter(context!!, R.layout.spinner_item_white, spinnerFloorList)
            floorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            val floorSpinner = rootView!!.findViewById<View>(R.id.floorSpinner) as Spinner
            floorSpinner.adapter = floorAdapter

            val mainSpinner = rootView!!.findViewById<View>(R.id.floorSpinner) as Spinner?
            mainSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    try {
                        val floorSpinner1 = rootView!!.findViewById<View>(R.id.floorSpinner) as Spinner?
                        floorSpinner1!!.selectedItem.toString()
                        // With floorsAllList empty the index lookup would fail, so nothing is
                        // loaded then.
                        if (floorsAllList.size != 0) {
                            val model = floorsAllList[position]
                            Request_Floor_Id = model.floor_id!!
                            getSections(Request_Floor_Id)
                        }
                    } catch (_: Exception) {
                    }


                }
            }
        } catch (_: Exception) {
        }

    }

    /**
     * Resets the section highlight, reads every section of floorId from section_list and hands off
     * to disPlaySections. sectionList is cleared even when the activity is gone, in which case
     * nothing is redrawn. floorId goes unquoted into the SQL, and each section_id must parse as an
     * integer.
     */
    fun getSections(floorId: String) {
        // Cleared before loading; disPlaySections sets it to the remembered section id when
        // restoring the view after a booking.
        SectionsAdapter.ClickedValue = 0
        sectionList.clear()
        if (activity != null && !activity!!.isFinishing) {
            val dbh = DatabaseHandler(activity!!)
            val selectQuery = "SELECT * FROM section_list where floor_id  =$floorId"
            val contacts = dbh.getSection(selectQuery)
            for (cn in contacts) {
                val model = SectionList()
                model.available_tables = cn.available_tables
                model.floor_id = cn.floor_id
                model.floor_name = cn.floor_name
                model.section_id = Integer.parseInt(cn.section_id)
                model.section_name = cn.section_name
                sectionList.add(model)
            }
            disPlaySections(floorId)
        }

    }

    /**
     * Chooses which section's tables to load, then binds the horizontal section list. Normally the
     * first section is loaded and becomes Request_Section_Id. After a booking refresh
     * (sectionIDforUpdate nonzero) the earlier Request_Section_Id is reloaded and handed to
     * SectionsAdapter.ClickedValue, and the flag returns to 0 so later floor changes start from
     * the first section. Booking in section 7 of a floor whose first section is 5 keeps section 7
     * on screen. An empty section list changes nothing.
     */
    private fun disPlaySections(floorId: String) {
        try {
            if (sectionList.size != 0) {
                val model = sectionList[0]
                val sectionID = model.section_id.toString()
                if (sectionIDforUpdate == 0) {
                    Request_Section_Id = sectionID
                    getTablesDB(floorId, sectionID)
                } else {
                    SectionsAdapter.ClickedValue = Integer.parseInt(Request_Section_Id)
                    getTablesDB(floorId, Request_Section_Id)
                    sectionIDforUpdate = 0
                }
                // The adapter receives this fragment and the shared sectionList object itself,
                // cast to ArrayList.
                val adapter = SectionsAdapter(this, activity!!, sectionList as ArrayList<SectionList>)
                sectionListRV!!.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
                sectionListRV!!.itemAnimator = DefaultItemAnimator()
                sectionListRV!!.adapter = adapter
                sectionListRV!!.setHasFixedSize(true)
                adapter.notifyDataSetChanged()
            }
        } catch (_: Exception) {

        }


    }

    /**
     * columnNumber ends up as the no_of_columns of the last row, so every table in a section is
     * expected to share the same value. With no rows it stays 0, and disPlayTables shows "No
     * Tables". Both floorId and sectionId are placed unquoted into the SQL text, so they must be
     * plain numeric ids. A non-numeric no_of_columns makes parseInt throw.
     */
    fun getTablesDB(floorId: String, sectionId: String) {
        // Cleared first so a section with no rows ends with an empty list and takes the "No
        // Tables" branch.
        tablesList.clear()
        val dbh = DatabaseHandler(activity!!)
        val selectQuery = "SELECT * FROM table_list where floor_id =$floorId and section_id=$sectionId"
        val contacts = dbh.getTables(selectQuery)
        var columnNumber = 0
        for (cn in contacts) {
            val model = TablesList()
            model.section_id = cn.section_id
            model.section_name = cn.section_name
            model.floor_id = cn.floor_id
            model.business_id = cn.business_id
            model.no_of_tables = cn.no_of_tables
            model.no_of_rows = cn.no_of_rows
            model.no_of_columns = cn.no_of_columns
            model.created_ts = cn.created_ts
            model.table_id = cn.table_id
            model.serial_no = cn.serial_no
            model.table_no = cn.table_no
            model.table_type = cn.table_type
            model.no_of_seats = cn.no_of_seats
            model.image = cn.image
            model.booked_Status = cn.booked_Status
            model.in_time = cn.in_time
            model.booked_date = cn.booked_date

            columnNumber = Integer.parseInt(model.no_of_columns)
            model.clickble = true
            tablesList.add(model)
        }
        Log.e("____no_of_columns :", columnNumber.toString())
        disPlayTables(columnNumber)

    }

    /**
     * Shows tablesList in the centre grid when the column count is at most columnsStaticNumber and
     * in the left grid otherwise, hiding the other container. Each call builds a fresh
     * WalkinAdapter and ends with a GridLayoutManager of no_of_columns spans. With no tables it
     * shows a "No Tables" toast and notifies the earlier adapter, if any; the exception from a
     * missing adapter is caught.
     */
    private fun disPlayTables(no_of_columns: Int) {
        if (this.tablesList.size != 0) {
            if (no_of_columns <= columnsStaticNumber) {
                RL_left!!.visibility = View.GONE
                RL_center!!.visibility = View.VISIBLE
                RvCenter!!.setHasFixedSize(true)
                // Adapter class is initialized and list is passed in the param.
                walkinAdapter = WalkinAdapter(activity!!, tablesList as ArrayList<TablesList>)
                // adapter is set to the RecyclerView.
                RvCenter!!.adapter = walkinAdapter
                val gridLayoutManager = GridLayoutManager(activity, no_of_columns)
                RvCenter!!.layoutManager = gridLayoutManager
                RvCenter!!.itemAnimator = DefaultItemAnimator()
                walkinAdapter!!.notifyDataSetChanged()
                // Strips the decorations added by earlier loads; without this each reload would
                // add another padding decoration and the gaps would grow.
                while (RvCenter!!.itemDecorationCount > 0) {
                    RvCenter!!.removeItemDecorationAt(0)
                }

                val recyclerViewLayoutManager = GridLayoutManager(activity, no_of_columns)
                val itemDecoration = RecyclerViewItemPadding(activity!!, R.dimen.gridPadding)
                RvCenter!!.addItemDecoration(itemDecoration)
                RvCenter!!.layoutManager = recyclerViewLayoutManager

            } else {
                // Wider layouts, such as 6 columns against the threshold of 4, use the left
                // container instead.
                RL_left!!.visibility = View.VISIBLE
                RL_center!!.visibility = View.GONE
                RvLeft!!.setHasFixedSize(true)
                // Adapter class is initialized and list is passed in the param.
                walkinAdapter = WalkinAdapter(activity!!, tablesList as ArrayList<TablesList>)
                // adapter is set to the RecyclerView.
                RvLeft!!.adapter = walkinAdapter
                val gridLayoutManager = GridLayoutManager(activity, no_of_columns)
                RvLeft!!.layoutManager = gridLayoutManager
                RvLeft!!.itemAnimator = DefaultItemAnimator()

                walkinAdapter!!.notifyDataSetChanged()
                while (RvLeft!!.itemDecorationCount > 0) {
                    RvLeft!!.removeItemDecorationAt(0)
                }
                val recyclerViewLayoutManager = GridLayoutManager(activity, no_of_columns)
                val itemDecoration = RecyclerViewItemPadding(activity!!, R.dimen.gridPadding)
                RvLeft!!.addItemDecoration(itemDecoration)
                RvLeft!!.layoutManager = recyclerViewLayoutManager
            }
        } else {
            try {
                CustomToastMessage().toastMessage(activity!!, "No Tables")
                walkinAdapter!!.notifyDataSetChanged()
            } catch (_: Exception) {
            }

        }

    }
    /**
     * Opens the date picker at MainActivity's G_Year, G_Month and G_Date, with the year range
     * fixed to that single year so only month and day can change; the chosen date arrives in
     * onDateSet.
     */
    fun date() {
        val c = Calendar.getInstance()
        val mYear = MainActivity.G_Year
        val mMonth = MainActivity.G_Month
        val mDay = MainActivity.G_Date

        datePickerDialog = DatePickerDialog.newInstance(this@HomeFragment, mYear, mMonth, mDay)
        datePickerDialog!!.version = DatePickerDialog.Version.VERSION_1
        datePickerDialog!!.isThemeDark = false
        datePickerDialog!!.showYearPickerFirst(false)
        datePickerDialog!!.setYearRange(mYear, mYear)
        datePickerDialog!!.show(requireFragmentManager(), "DatePickerDialog")
        c.add(mDay, 0)

    }
    /**
     * Handles a tap on the main grid. Without update permission (role_UPDATE 0) it only shows a
     * toast. Otherwise it resets the selection to the tapped table, and the join question is asked
     * only for a table whose seats are not "0" and whose booked_Status is "0"; a booked table
     * still overwrites these fields but opens nothing. A non-numeric no_of_seats throws and is
     * logged.
     */
    internal fun gridViewClick(position: Int) {
        try {
            val model = tablesList[position]
            if (Constant.role_UPDATE == 0) {
                val message = CustomToastMessage()
                message.toastMessage(activity as Context, getString(R.string.access_permission))

            } else {
                NumberSetsSelected = 0
                TABLE_ID.clear()
                List_NumberOfGuest = model.no_of_seats!!
                // Reset to 0 just above, so afterwards it equals the tapped table's seats, for
                // example 4 for a four-seat table.
                NumberSetsSelected += Integer.parseInt(model.no_of_seats!!)
                Request_Floor_Id = model.floor_id!!
                TABLE_ID.add(model.section_id.toString() + "_" + model.table_id)
                if (model.no_of_seats != "0" && model.booked_Status == "0") {
                    quickReservationMultiSelectPopup(activity as Context, model)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
    /**
     * Non-cancellable yes/no dialog: YES opens the multi-table form seeded with the tapped table,
     * NO opens the single-table walk-in form. In both cases the question dialog closes after the
     * next dialog is built.
     */
    private fun quickReservationMultiSelectPopup(myContext: Context, tablesList: TablesList) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_permission)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val msg = dialog.findViewById<View>(R.id.msg) as TextView?
        msg?.text = "Would you like to join table(s)?"

        val proceed = dialog.findViewById<View>(R.id.proceed) as Button?
        proceed?.text = "YES"
        proceed?.setOnClickListener {
            // Clearing before reservationPopup adds the tapped table keeps picks from an earlier
            // booking out of this one.
            tablesDummyList.clear()
            reservationPopup(myContext, tablesList)
            dialog.cancel()
        }

        val cancel = dialog.findViewById<View>(R.id.cancel) as Button?
        cancel?.text = "NO"
        cancel?.setOnClickListener {
            walkinPopup(myContext)
            dialog.cancel()
        }

        try {
            dialog.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Single-table walk-in form. The table comes from TABLE_ID, NumberSetsSelected and
     * Request_Floor_Id set by gridViewClick, so this must follow that call. Book checks the
     * inputs, builds the request and sends it through quickWalkinReservations; the dialog closes
     * only on Cancel or after a request that passed the checks.
     */
    private fun walkinPopup(myContext: Context) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_walking)
        dialog.setCancelable(false)

        DOBbutton = dialog.findViewById<View>(R.id.birthday_bt) as Button?


        DOBbutton!!.setOnClickListener {
            date()
        }

        BaseActivity.phoneAuthentication(myContext, myContext.resources.getString(R.string.Date_), dialog.findViewById<View>(R.id.pop_phoneNumber) as EditText, dialog.findViewById<View>(R.id.pop_fullname) as EditText, dialog.findViewById<View>(R.id.birthday_bt) as Button,
                WalkinVipListener(dialog))

        val proceed = dialog.findViewById<View>(R.id.proceed) as Button?
        proceed!!.text = "Book"
        dialog.findViewById<View>(R.id.proceed).setOnClickListener {
            var DOB_String = ""
            val VIP_int = if ((dialog.findViewById<View>(R.id.VIPcheckBox) as CheckBox).isChecked) "1" else "0"
            val Phone = (dialog.findViewById<View>(R.id.pop_phoneNumber) as EditText).text.toString().trim { it <= ' ' }
            val Name = (dialog.findViewById<View>(R.id.pop_fullname) as EditText).text.toString().trim { it <= ' ' }
            val Guest = (dialog.findViewById<View>(R.id.pop_GuestNumber) as EditText).text.toString().trim { it <= ' ' }
            val DOBb = DOBbutton!!.text.toString().trim { it <= ' ' }
            // The button starts with the R.string.Date_ placeholder; only other text is sent as
            // dob, so an unpicked date goes as empty text.
            if (DOBb != myContext.resources.getString(R.string.Date_))
                DOB_String = DOBbutton!!.text.toString().trim { it <= ' ' }


            // Phone and name are concatenated, so this fails only when both are empty; either one
            // alone passes.
            if (TextUtils.isEmpty(Phone + Name)) {
                CustomToastMessage().toastMessage(myContext, "Please Enter Phone Number and Customer Name")
            } else if (TextUtils.isEmpty(Guest)) {
                CustomToastMessage().toastMessage(myContext, "Please Enter Number Guests")
            } else {
                val Enter_seats = Integer.parseInt(Guest)
                // Guests may not exceed the table's seats: with 4 seats, 4 guests pass (4 <= 3 is
                // false) while 5 are refused (4 <= 4).
                if (NumberSetsSelected <= Enter_seats - 1) {
                    CustomToastMessage().toastMessage(myContext, "No. of Guests should be equal or less than ($NumberSetsSelected)")
                } else {
                    // Walk-in requests send empty rel_id and user_id, while the multi-table form
                    // sends Constant.RELATIONSHIP_ID and Constant.USER_ID; table_id carries the
                    // TABLE_ID list.
                    val body = JSONObject()
                    body.put("business_id", Constant.BUSINESS_ID)
                    body.put("floor_id", Request_Floor_Id)
                    body.put("table_id", TABLE_ID)
                    body.put("name", Name)
                    body.put("phone_no", Phone)
                    body.put("rel_id", "")
                    body.put("business", Constant.BUSINESS_ID)
                    body.put("user_id", "")
                    body.put("members", Guest)
                    body.put("is_vip", VIP_int)
                    body.put("dob", DOB_String.trim())
                    body.put("session_token", Constant.session_Token)
                    body.put("logout_token", Constant.USER_ID)
                    body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
                    quickWalkinReservations(activity!!, body.toString())
                    dialog.cancel()
                }
            }
        }

        val cancel = dialog.findViewById<View>(R.id.cancel) as Button?
        cancel!!.setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
    }

    /**
     * Multi-table form seeded with firstSelectedTable, which is marked selected, added to
     * tablesDummyList and described in TableString. Tapping the table text opens selectTablePopup
     * to add or remove tables, and the floor spinner starts on the tapped table's floor. Book
     * validates the inputs, rebuilds TABLE_ID from every selected entry of tablesDummyList and
     * requires their combined seats to cover the guest count before sending.
     */
    private fun reservationPopup(myContext: Context, firstSelectedTable: TablesList) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_multi_reservation)
        dialog.setCancelable(false)

        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        DOBbutton = dialog.findViewById<View>(R.id.multi_birthday_bt) as Button?
        DOBbutton!!.setOnClickListener { date() }

        val table_type = firstSelectedTable.table_type!!
        // Capitalises table_type's first letter, so "round" becomes "Round" in the label; an empty
        // table_type makes substring throw.
        val output = table_type.substring(0, 1).toUpperCase() + table_type.substring(1)
        TableString = firstSelectedTable.section_name + " TB" + output + " - " +
                firstSelectedTable.table_no + "\nSeating Capacity - " + firstSelectedTable.no_of_seats.toString()
        (dialog.findViewById<View>(R.id.txt_select_table_value) as TextView).text = TableString

        firstSelectedTable.isTableSelected = true
        tablesDummyList.add(firstSelectedTable)
        dialog.findViewById<View>(R.id.txt_select_table_value).setOnClickListener {
            selectTablePopup(activity!!, (dialog.findViewById<View>(R.id.txt_select_table_value) as TextView))
        }

        BaseActivity.phoneAuthentication(myContext, myContext.resources.getString(R.string.Date_), dialog.findViewById<View>(R.id.multi_phoneNumber) as EditText, dialog.findViewById<View>(R.id.multi__fullname) as EditText, dialog.findViewById<View>(R.id.multi_birthday_bt) as Button,
                ReservationPopupVipListener(dialog))

        val spnAdapter1 = ArrayAdapter(myContext, R.layout.spinner_item, spinnerFloorList)
        spnAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_item)
        (dialog.findViewById<View>(R.id.multi_spinner_floor) as Spinner).adapter = spnAdapter1
        val multiSpinner = dialog.findViewById<View>(R.id.multi_spinner_floor) as Spinner?
        multiSpinner!!.setSelection(floorsAllList.indexOfFirst { it.floor_id == firstSelectedTable.floor_id })
        multiSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A floor chosen here replaces Request_Floor_Id, which is then sent as floor_id and
            // used by selectTablePopup to load that floor's sections.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val type = (dialog.findViewById<View>(R.id.multi_spinner_floor) as Spinner).selectedItem.toString()
                Log.e("___selected", " $type")


                if (floorsAllList.size != 0) {
                    val model = floorsAllList[position]
                    Request_Floor_Id = model.floor_id!!
                    // The third argument joins section id and table id the same way as TABLE_ID
                    // entries.
                    HomeFragment.getTables(myContext, model.floor_id.toString(), firstSelectedTable.section_id!!.toString() + "_" + firstSelectedTable.table_id)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        val proceed = dialog.findViewById<View>(R.id.proceed) as Button?
        proceed!!.text = "Book"
        dialog.findViewById<View>(R.id.proceed).setOnClickListener {

            var FloorString = ""
            var DOB_String = ""
            val VIP_int = if ((dialog.findViewById<View>(R.id.multi_VIPcheckBox) as CheckBox).isChecked) "1" else "0"
            val Phone = (dialog.findViewById<View>(R.id.multi_phoneNumber) as EditText).text.toString().trim { it <= ' ' }
            val Name = (dialog.findViewById<View>(R.id.multi__fullname) as EditText).text.toString().trim { it <= ' ' }
            val Guest = (dialog.findViewById<View>(R.id.multi__GuestNumber) as EditText).text.toString().trim { it <= ' ' }
            // The typed guest count replaces the seats value stored by gridViewClick and is
            // compared with the selected seats below.
            List_NumberOfGuest = Guest
            try {
                FloorString = (dialog.findViewById<View>(R.id.multi_spinner_floor) as Spinner).selectedItem.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val DOBb = DOBbutton!!.text.toString().trim { it <= ' ' }
            if (DOBb != myContext.resources.getString(R.string.Date_))
                DOB_String = DOBbutton!!.text.toString().trim { it <= ' ' }


            if (TextUtils.isEmpty(Phone + Name)) {
                CustomToastMessage().toastMessage(myContext, "Please Enter Phone Number and Customer Name")
            } else if (TextUtils.isEmpty(Guest)) {
                CustomToastMessage().toastMessage(myContext, "Please Enter Number Guests")
            } else if (TextUtils.isEmpty(FloorString) || TableString == "No Table is Available" || TableString.isEmpty()) {
                CustomToastMessage().toastMessage(myContext, "Please Select Table Number")
            } else {
                try {
                    var SelectedTableGuest = 0
                    // TABLE_ID is rebuilt from the picks, dropping the single id gridViewClick
                    // stored; the first tapped table is included only while it is still selected.
                    TABLE_ID.clear()
                    for (i in 0 until tablesDummyList.size) {
                        if (tablesDummyList[i].isTableSelected) {
                            TABLE_ID.add(tablesDummyList[i].section_id!!.toString() + "_" + tablesDummyList[i].table_id)
                            SelectedTableGuest += Integer.parseInt(tablesDummyList[i].no_of_seats!!)

                        }
                    }

                    Log.d("_____Check", ": List_NumberOfGuest : $List_NumberOfGuest  SelectedTableGuest : $SelectedTableGuest")

                    // Tables of 4 and 2 seats give 6, so 6 guests pass and 7 get the request for
                    // more tables. A non-numeric guest count throws here and is only logged by the
                    // catch below.
                    if (Integer.parseInt(List_NumberOfGuest) > SelectedTableGuest) {
                        CustomToastMessage().toastMessage(myContext, "Please Select More Table Numbers")
                    } else {
                        val body = JSONObject()
                        body.put("business_id", Constant.BUSINESS_ID)
                        body.put("floor_id", Request_Floor_Id)
                        body.put("table_id", TABLE_ID)
                        body.put("name", Name)
                        body.put("phone_no", Phone)
                        body.put("rel_id", Constant.RELATIONSHIP_ID)
                        body.put("business", Constant.BUSINESS_ID)
                        body.put("user_id", Constant.USER_ID)
                        body.put("members", Guest)
                        body.put("is_vip", VIP_int)
                        body.put("dob", DOB_String.trim())
                        body.put("session_token", Constant.session_Token)
                        body.put("logout_token", Constant.USER_ID)
                        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
                        quickWalkinReservations(activity!!, body.toString())
                        dialog.cancel()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        val cancel = dialog.findViewById<View>(R.id.cancel) as Button?
        cancel!!.setOnClickListener {
            dialog.cancel()
        }
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Posts a booking body while a progress dialog is shown. A successful HTTP response is
     * converted to org.json through Gson and its boolean status decides the outcome: true
     * refreshes MainActivity's reservation counters, shows msg and starts the table and section
     * refresh; false shows error. The dialog is hidden after any response, and failures go to
     * onFailureFunction. A body without status makes getBoolean throw inside the callback.
     */
    private fun quickWalkinReservations(myContext: Context, body: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.url.quickReservation(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", " $jsonObject")
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        MainActivity.reservationsCount(myContext, MainActivity.reservationCountTv, MainActivity.ongoingCountTv, MainActivity.takeOutCount_, "")
                        BaseActivity.responsePopup(myContext, jsonObject.getString("msg"))
                        // Passing this class's simple name makes updateSectionList restore
                        // Request_Section_Id and reload the sections; the "sync" caller only gets
                        // a popup.
                        updateTablesList(myContext, HomeFragment::class.java.simpleName)
                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.getString("error"))
                    }
                } else
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())

            }
        })
    }

    /**
     * First step of the refresh chain: downloads every table of the business and, on status true,
     * deletes all local table rows before inserting each returned model, then calls
     * updateSectionList with the same callingLocation. On a false status, an unsuccessful response
     * or a failure the chain stops, so sections are not refreshed.
     */
    @Throws(JSONException::class)
    fun updateTablesList(myContext: Context, callingLocation: String) {
        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.getTablesList(body.toString(), BaseActivity.content_Json)
        Log.d("____URLBase ::", call.request().url().toString())
        call.enqueue(object : Callback<BasePojo> {
            override fun onResponse(call: Call<BasePojo>, responseObject: Response<BasePojo>) {

                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        val dbh = DatabaseHandler(myContext)
                        // Deleting before the insert loop keeps tables removed on the server from
                        // staying in the local store.
                        dbh.DeleteTableDetails()
                        // details is read from the typed BasePojo, while status was read from the
                        // same body converted to a JSONObject.
                        for (model in responseObject.body()!!.details) {
                            BaseActivity.insertTableDB(myContext, model.section_id, model.section_name, model.floor_id,
                                    model.business_id, model.no_of_tables, model.no_of_rows,
                                    model.no_of_columns, model.created_ts, model.table_id, model.serial_no
                                    , model.table_no, model.table_type, model.no_of_seats, model.image, model.booked_Status, model.in_time, model.booked_date)
                        }
                        updateSectionList(myContext, callingLocation)
                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.getString("error"))
                    }
                } else {
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<BasePojo>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Second refresh step: sections arrive as an object whose keys each hold one section's fields.
     * On status true it deletes the local sections and inserts one row per key. Called from this
     * fragment, it sets sectionIDforUpdate to 1 and reloads the sections of Request_Floor_Id so
     * the section that was on screen reappears; for "sync" it shows a confirmation. The progress
     * dialog is hidden after any response.
     */
    @Throws(JSONException::class)
    fun updateSectionList(myContext: Context, callingLocation: String) {
        val body = JSONObject()
        body.put("business_id", Constant.BUSINESS_ID)
        body.put("session_token", Constant.session_Token)
        body.put("logout_token", Constant.USER_ID)
        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
        val call = ServiceBaseAPI.url.getSectionList(body.toString(), BaseActivity.content_Json)
        Log.d("____URLBase ::", call.request().url().toString())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        val dbh = DatabaseHandler(myContext)
                        dbh.DeleteSection()
                        // A missing or non-object sections value makes getJSONObject throw
                        // JSONException.
                        val sections_list = jsonObject.getJSONObject("sections")
                        val iterator = sections_list!!.keys()
                        while (iterator.hasNext()) {
                            val Section_Keys = iterator.next().toString()
                            val sectionsKeysObj = sections_list.getJSONObject(Section_Keys)
                            val model = SectionList()
                            model.available_tables = sectionsKeysObj.getString("available_tables")
                            model.floor_id = sectionsKeysObj.getString("floor_id")
                            model.floor_name = sectionsKeysObj.getString("floor_no")
                            model.section_id = sectionsKeysObj.getInt("section_id")
                            model.section_name = sectionsKeysObj.getString("section_name")

                            // The server's floor_no is stored in the floor name column.
                            BaseActivity.insertSectionDB(myContext, model.section_id.toString(), model.section_name, model.floor_id, model.floor_name, model.available_tables)
                        }
                        if (callingLocation == HomeFragment::class.java.simpleName) {
                            sectionIDforUpdate = 1
                            getSections(Request_Floor_Id)
                        } else if (callingLocation == "sync")
                            BaseActivity.responsePopup(myContext, "Successfully Synced")
                    } else {
                        BaseActivity.responsePopup(myContext, jsonObject.getString("error"))
                    }
                } else {
                    CustomToastMessage().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Lets the user pick extra tables. The popup's own views are stored in the *_new fields, which
     * disPlayTablesNew and gridViewClick(position, ...) use. tablesDummyList carries over between
     * openings, so earlier picks stay selected.
     */
    private fun selectTablePopup(context: Context, textView: TextView) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_select_tables)
        dialog.setCancelable(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // These fields now point at this dialog's views, so every popup table load after this
        // renders into the dialog.
        RL_left_new = dialog.findViewById<View>(R.id.grid_left) as RelativeLayout
        RL_center_new = dialog.findViewById<View>(R.id.grid_center) as RelativeLayout
        val sectionListRV = dialog.findViewById<View>(R.id.secession_list) as RecyclerView
        RvLeft_new = dialog.findViewById<View>(R.id.grid_view) as RecyclerView
        RvCenter_new = dialog.findViewById<View>(R.id.grid_view1) as RecyclerView




        // Submit joins the descriptions of every selected tablesDummyList entry with ", " and
        // writes the result into both the form's table text and TableString; with nothing selected
        // both become empty.
        val btnSubmit = dialog.findViewById<View>(R.id.btnSubmit) as Button?
        btnSubmit!!.setOnClickListener {
            dialog.cancel()
            var foundOne = false
            val st = StringBuilder()
            for (i in 0 until tablesDummyList.size) {
                if (tablesDummyList[i].isTableSelected) {
                    if (foundOne) {
                        st.append(", ")
                    }
                    foundOne = true
                    val table_type = tablesDummyList[i].table_type!!
                    val output = table_type.substring(0, 1).toUpperCase() + table_type.substring(1)
                    val newString = tablesDummyList[i].section_name + " TB" + output +
                            " - " + tablesDummyList[i].table_no + "\nSeating Capacity - " + tablesDummyList[i].no_of_seats.toString()
                    st.append(newString)
                }
            }
            textView.text = st.toString()
            TableString = st.toString()
        }

        val cancel = dialog.findViewById<Button>(R.id.btncancel)
        cancel.setOnClickListener { dialog.cancel() }


        // Loads the sections of Request_Floor_Id into the dialog's own list, and through
        // disPlaySections the first section's tables into the popup grid, reusing the shared
        // sectionList and sectionIDforUpdate.
        getSections(Request_Floor_Id, sectionListRV)
        // Reset after the load, so any remembered section id that disPlaySections set does not
        // remain.
        SectionsAdapterForSelectTablesHomeScreen.ClickedValue = 0

        // Popup taps go to the three-argument gridViewClick, which toggles the tapped table in
        // tablesDummyList.
        RvLeft_new!!.addOnItemTouchListener(RecyclerTouchListener(activity!!, RvLeft_new!!, object : ClickListener {
            override fun onLongClick(view: View?, position: Int) {

            }

            override fun onClick(view: View, position: Int) {
                gridViewClick(position, dialog.findViewById<View>(R.id.img_selected) as ImageView?, view)
            }
        }))
        RvCenter_new!!.addOnItemTouchListener(RecyclerTouchListener(activity!!, RvCenter_new!!, object : ClickListener {
            override fun onLongClick(view: View?, position: Int) {

            }

            override fun onClick(view: View, position: Int) {
                gridViewClick(position, dialog.findViewById<View>(R.id.img_selected) as ImageView?, view)
            }
        }))


        try {
            dialog.show()

        } catch (_: Exception) {
        }
    }

    /**
     * Positions toggled on in the popup grid since the current section was loaded.
     */
    private val mSelected = ArrayList<Int>()
    /**
     * mSelected holds grid positions within the current tablesListNew and is emptied when that is
     * reloaded, while tablesDummyList holds the tables themselves, matched by table_id. A tap
     * toggles a position: a second tap on the same position removes the table from both; a first
     * tap adds it only if the table is bookable.
     */
    internal fun gridViewClick(position: Int, imgSelected: ImageView?, view: View) {
        try {
            Log.e("position", "" + position)
            // Tapping position 2 once adds it; tapping it again finds 2 here and deselects it. A
            // table restored as selected from an earlier visit is not in mSelected, so its first
            // tap takes the add path, leaves it in tablesDummyList, and only the second tap
            // removes it.
            if (mSelected.contains(position)) {
                mSelected.remove(position)
                Log.e("Already selected", "Already selected")
                tablesListNew[position].isTableSelected = false
                for (i in 0 until tablesDummyList.size) {
                    if (tablesListNew[position].table_id == tablesDummyList[i].table_id) {
                        tablesDummyList.removeAt(i)
                        break
                    }
                }
            } else {
                if (Constant.role_UPDATE == 0) {
                    val message = CustomToastMessage()
                    message.toastMessage(activity!!, activity!!.getString(R.string.access_permission))

                } else {
                    // Only tables whose seats are not "0" and whose booked_Status is "0" can be
                    // added; other taps change nothing.
                    if (tablesListNew[position].no_of_seats != "0" && tablesListNew[position].booked_Status == "0") {
                        mSelected.add(position)
                        Log.e("Newly Added", "Newly Added")
                        tablesListNew[position].isTableSelected = true
                        var isExist = false
                        for (i in 0 until tablesDummyList.size) {
                            if (tablesListNew[position].table_id == tablesDummyList[i].table_id) {
                                isExist = true
                                break
                            }
                        }
                        if (!isExist)
                            tablesDummyList.add(tablesListNew[position])
                    }
                }
            }
            // The adapter is rebuilt on each popup table load, so this refreshes the one bound to
            // the current section.
            walkinAdapterNew!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Popup twin of getSections: same query and shared sectionList, but it renders into the given
     * section RecyclerView and loads tables through getTablesDBNew. It does not check whether the
     * activity is finishing.
     */
    fun getSections(floorId: String, sectionListRV: RecyclerView) {
        SectionsAdapterForSelectTablesHomeScreen.ClickedValue = 0
        sectionList.clear()

        val dbh = DatabaseHandler(activity!!)
        val selectQuery = "SELECT * FROM section_list where floor_id  =$floorId"
        val contacts = dbh.getSection(selectQuery)
        for (cn in contacts) {
            val model = SectionList()
            model.available_tables = cn.available_tables
            model.floor_id = cn.floor_id
            model.floor_name = cn.floor_name
            model.section_id = Integer.parseInt(cn.section_id)
            model.section_name = cn.section_name
            sectionList.add(model)
        }
        disPlaySections(floorId, sectionListRV)
    }

    /**
     * Makes the same choice between the first section and the remembered Request_Section_Id as the
     * main version, with the popup's section adapter. Because sectionIDforUpdate is shared,
     * whichever of the two loads runs first after a refresh consumes the flag.
     */
    private fun disPlaySections(floorId: String, sectionListRV: RecyclerView?) {
        try {
            if (sectionList.size != 0) {
                val model = sectionList[0]
                val sectionID = model.section_id.toString()
                if (sectionIDforUpdate == 0) {
                    Request_Section_Id = sectionID
                    getTablesDBNew(floorId, sectionID)
                } else {
                    SectionsAdapterForSelectTablesHomeScreen.ClickedValue = Integer.parseInt(Request_Section_Id)
                    getTablesDBNew(floorId, Request_Section_Id)
                    sectionIDforUpdate = 0
                }
                val adapter = SectionsAdapterForSelectTablesHomeScreen(this, activity!!, sectionList as ArrayList<SectionList>)
                sectionListRV!!.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
                sectionListRV.itemAnimator = DefaultItemAnimator()
                sectionListRV.adapter = adapter
                sectionListRV.setHasFixedSize(true)
                adapter.notifyDataSetChanged()
            }
        } catch (_: Exception) {

        }


    }


    /**
     * Popup twin of getTablesDB that fills tablesListNew. mSelected is cleared with it because its
     * positions only fit the list they were taken from; picks survive in tablesDummyList, and
     * disPlayTablesNew restores their marks.
     */
    fun getTablesDBNew(floorId: String, sectionId: String) {
        tablesListNew.clear()
        mSelected.clear()
        val dbh = DatabaseHandler(activity!!)
        val selectQuery = "SELECT * FROM table_list where floor_id =$floorId and section_id=$sectionId"
        val contacts = dbh.getTables(selectQuery)
        var columnNumber = 0
        for (cn in contacts) {
            val model = TablesList()
            model.section_id = cn.section_id
            model.section_name = cn.section_name
            model.floor_id = cn.floor_id
            model.business_id = cn.business_id
            model.no_of_tables = cn.no_of_tables
            model.no_of_rows = cn.no_of_rows
            model.no_of_columns = cn.no_of_columns
            model.created_ts = cn.created_ts
            model.table_id = cn.table_id
            model.serial_no = cn.serial_no
            model.table_no = cn.table_no
            model.table_type = cn.table_type
            model.no_of_seats = cn.no_of_seats
            model.image = cn.image
            model.booked_Status = cn.booked_Status
            model.in_time = cn.in_time
            model.booked_date = cn.booked_date

            columnNumber = Integer.parseInt(model.no_of_columns)
            model.clickble = true
            tablesListNew.add(model)
        }
        Log.e("____no_of_columns :", columnNumber.toString())
        disPlayTablesNew(columnNumber)

    }

    /**
     * Same centre or left choice and decoration handling as disPlayTables, on the popup views with
     * WalkinAdapterForSelectTablesHomeScreen. Before binding, each table whose table_id matches a
     * selected tablesDummyList entry is marked selected, so switching sections and back, or
     * reopening the popup, still shows earlier picks.
     */
    private fun disPlayTablesNew(no_of_columns: Int) {
        if (this.tablesListNew.size != 0) {
            if (no_of_columns <= columnsStaticNumber) {
                RL_left_new!!.visibility = View.GONE
                RL_center_new!!.visibility = View.VISIBLE
                RvCenter_new!!.setHasFixedSize(true)
                // Keep the selection state of tables already chosen in this popup
                for (i in tablesListNew.indices) {
                    for (j in tablesDummyList.indices) {
                        if (tablesDummyList[j].isTableSelected && tablesDummyList[j].table_id ==
                                tablesListNew[i].table_id
                        ) {
                            tablesListNew[i].isTableSelected = true
                        }
                    }
                }
                // Adapter class is initialized and list is passed in the param.
                walkinAdapterNew = WalkinAdapterForSelectTablesHomeScreen(activity!!, tablesListNew as ArrayList<TablesList>)
                // adapter is set to the RecyclerView.
                RvCenter_new!!.adapter = walkinAdapterNew
                val gridLayoutManager = GridLayoutManager(activity, no_of_columns)
                RvCenter_new!!.layoutManager = gridLayoutManager
                RvCenter_new!!.itemAnimator = DefaultItemAnimator()
                walkinAdapterNew!!.notifyDataSetChanged()
                while (RvCenter_new!!.itemDecorationCount > 0) {
                    RvCenter_new!!.removeItemDecorationAt(0)
                }

                val recyclerViewLayoutManager = GridLayoutManager(activity, no_of_columns)
                val itemDecoration = RecyclerViewItemPadding(activity!!, R.dimen.gridPadding)
                RvCenter_new!!.addItemDecoration(itemDecoration)
                RvCenter_new!!.layoutManager = recyclerViewLayoutManager

            } else {
                RL_left_new!!.visibility = View.VISIBLE
                RL_center_new!!.visibility = View.GONE
                RvLeft_new!!.setHasFixedSize(true)

                // Keep the selection state of tables already chosen in this popup
                for (i in tablesListNew.indices) {
                    for (j in tablesDummyList.indices) {
                        if (tablesDummyList[j].isTableSelected && tablesDummyList[j].table_id ==
                                tablesListNew[i].table_id
                        ) {
                            tablesListNew[i].isTableSelected = true
                        }
                    }
                }

                // Adapter class is initialized and list is passed in the param.
                walkinAdapterNew = WalkinAdapterForSelectTablesHomeScreen(activity!!, tablesListNew as ArrayList<TablesList>)
                // adapter is set to the RecyclerView.
                RvLeft_new!!.adapter = walkinAdapterNew
                val gridLayoutManager = GridLayoutManager(activity, no_of_columns)
                RvLeft_new!!.layoutManager = gridLayoutManager
                RvLeft_new!!.itemAnimator = DefaultItemAnimator()

                walkinAdapterNew!!.notifyDataSetChanged()
                while (RvLeft_new!!.itemDecorationCount > 0) {
                    RvLeft_new!!.removeItemDecorationAt(0)
                }
                val recyclerViewLayoutManager = GridLayoutManager(activity, no_of_columns)
                val itemDecoration = RecyclerViewItemPadding(activity!!, R.dimen.gridPadding)
                RvLeft_new!!.addItemDecoration(itemDecoration)
                RvLeft_new!!.layoutManager = recyclerViewLayoutManager
            }
        } else {
            try {
                CustomToastMessage().toastMessage(activity!!, "No Tables")
                walkinAdapterNew!!.notifyDataSetChanged()
            } catch (_: Exception) {
            }

        }

    }

    /**
     * Runs the given lambda once on AsyncTask's background executor, with no result and no UI
     * callback; a value set by the lambda exists only after the background run has happened.
     */
    class doAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            handler()
            return null
        }
    }

    /**
     * Callback pair fed by RecyclerTouchListener with the touched row view and its adapter
     * position.
     */
    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View?, position: Int)
    }

    /**
     * Turns raw touches on a RecyclerView into item clicks without consuming them. Each event
     * passes through a GestureDetector; the one for which onSingleTapUp returns true, the finger
     * lift of a tap, triggers onClick with the child under the touch. Long presses are reported
     * from the detector's own callback, and returning false leaves scrolling and the rows' own
     * touch handling untouched.
     */
    class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: ClickListener?) : RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildPosition gives the row's adapter position; when no child lies under the
                // touch, such as a tap in the grid padding, nothing is reported.
                clickListener.onClick(child, rv.getChildPosition(child))
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        init {
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                // The child is looked up through the captured recyclerView, since GestureDetector
                // callbacks receive only the event.
                override fun onLongPress(e: MotionEvent) {
                    val child = recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child))
                    }
                }
            })
        }
    }
}
