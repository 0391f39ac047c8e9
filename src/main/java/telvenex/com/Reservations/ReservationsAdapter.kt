/*
 * Shows reservations in a RecyclerView and runs the popups that act on each row: booking tables
 * (moving the reservation to ongoing), editing the guest count and date and time, buzzing the
 * customer, and cancelling. Each row's click handler copies that row's values into adapter-level
 * fields such as reservationId and NumberOfGust, then opens a Dialog whose buttons read those
 * fields to build a JSON body and enqueue a Retrofit call. The booking popup opens a nested
 * table-selection popup. There, getSections reads the floor's sections from the local
 * DatabaseHandler, getTablesDB loads one section's tables, disPlayTables lays them out in a grid,
 * and gridViewClick toggles tables into tablesDummyList, whose seat total the Book button checks
 * against the guest count. The date and time pickers answer through onDateSet and then onTimeSet,
 * and the time handler relies on the date that onDateSet stored.
 */
package telvenex.com.Reservations

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.multispinner.MultiSelectSpinner
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import telvenex.com.BaseActivity
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.adapters.SectionsAdapterForSelectTables
import telvenex.com.adapters.WalkinAdapterForSelectTables
import telvenex.com.fragment.HomeFragment
import telvenex.com.fragment.RecyclerViewItemPadding
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.pojo.BasePojo
import telvenex.com.pojo.ReservationsPojo
import telvenex.com.pojo.SectionList
import telvenex.com.pojo.TablesList
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ProgressDialogFactory
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import java.util.Calendar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapter that displays the user reservations
 */
class ReservationsAdapter(val myContext: Context, internal var data: MutableList<ReservationsPojo>) :
        RecyclerView.Adapter<ReservationsAdapter.MyViewHolder>(),
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, MultiSelectSpinner.OnMultipleItemsSelectedListener {


    private val inflater: LayoutInflater
    /**
     * Copy of data that binding and getItemCount read from. delete removes the same index from
     * both lists, so the two must stay aligned position by position.
     */
    private val filterList: MutableList<ReservationsPojo>
    var datePickerDialog: DatePickerDialog? = null
    var timePickerDialog: TimePickerDialog? = null
    /**
     * Assigned only when the date field of the update popup is tapped. Reading it before that
     * throws, because it is lateinit.
     */
    lateinit var calendar: Calendar
    var CalendarHour: Int = 0
    var CalendarMinute: Int = 0
    /**
     * Date/time field of the most recently opened update popup. onTimeSet writes into it, so it
     * must be set before either picker reports back.
     */
    var dateTime: TextView? = null
    /**
     * Formatted date stored by onDateSet and read by onTimeSet to build the combined "date, time"
     * text.
     */
    var pickDate = ""
    /**
     * Adapter of the table grid currently on screen. It is null until disPlayTables has shown
     * tables at least once, and gridViewClick refreshes it after every toggle.
     */
    var walkinAdapter: WalkinAdapterForSelectTables? = null
    var selectedTable = ""
    var selectedTableValue = ""
    var TABLE_ID: MutableList<String> = ArrayList()
    var NumberSetsSelected: Int = 0
    var List_NumberOfGuest: String = ""
    var Request_Floor_Id = ""
    var SelectedTableGuest: Int = 0
    /**
     * Grid positions (not table ids) toggled on in the table popup. Opening the booking popup
     * clears it.
     */
    private val mSelected = ArrayList<Int>()
    var sectionList: MutableList<SectionList> = ArrayList()
    var tablesParentList: MutableList<TablesList> = ArrayList()
    var tablesList: MutableList<TablesList> = ArrayList()
    /**
     * Tables picked so far, kept across section switches and matched by table_id. The Book button
     * sums their seats, and disPlayTables re-marks them when a section is reloaded.
     */
    var tablesDummyList: MutableList<TablesList> = ArrayList()
    var stringArrayList: ArrayList<String> = ArrayList()
    var RvLeft: RecyclerView? = null
    var RvCenter: RecyclerView? = null
    var RL_left: RelativeLayout? = null
    var RL_center: RelativeLayout? = null
    /**
     * Column threshold for the table grid. Sections with this many columns or fewer use the centre
     * grid; wider ones use the left grid.
     */
    var columnsStaticNumber: Int = 4
    var Request_Section_Id: String = ""
    /**
     * When nonzero, disPlaySections loads Request_Section_Id instead of the first section and then
     * resets this back to 0.
     */
    var sectionIDforUpdate: Int = 0
    var selectedFloorID: String = ""
    var businessId = ""
    var floorId = ""
    var tableId = ""
    var VIP_String = ""
    var reservationId = ""
    var NumberOfGust = ""
    var BookedDate = ""
    var InTime = ""
    var NumberofSeats = ""
    var FloorString = ""
    /**
     * Label text built by the table popup's Submit button. The Book button refuses to proceed
     * while it is empty.
     */
    var TableString = ""
    /**
     * Keys of the picked tables, each in the form sectionId_tableId, rebuilt on every Book press.
     */
    var TableID: MutableList<String> = ArrayList()


    init {
        // The inflater is created once from the adapter's context and reused for every row.
        inflater = LayoutInflater.from(myContext);
        this.filterList = java.util.ArrayList<ReservationsPojo>();
        // The filter list starts as a snapshot of the incoming data, so later changes to data
        // alone do not reach the rows.
        this.filterList.addAll(data);
    }


    /**
     * Removes the row at the same index from both lists and animates only that row away. An index
     * outside either list throws.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_reservations, parent, false)

        return MyViewHolder(view)
    }

    /**
     * Returning the position as the view type gives every row its own holder pool, so a holder is
     * only ever reused for the same position.
     */
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The click listeners below capture model_, so each button acts on the row it was bound
        // to.
        val model_ = filterList[position]

        BaseActivity.changeColor(myContext, R.mipmap.bmt_phone)
        BaseActivity.changeColor(myContext, R.mipmap.calender)
        holder.name.text = model_.name.capitalize()
        holder.phone.text = model_.phone_no
        holder.preferences.text = model_.preferences
        // For example, table_for "4" is shown as "Party Size -4".
        holder.rv_txt_party_size.text = "Party Size -" + model_.table_for
        holder.rv_txt_date.text = BaseActivity.changeDateFormat(model_.booked_date)
        holder.rv_txt_time.text = BaseActivity.changeTimeFormatNew(model_.in_time)
        holder.label.setImageResource(R.drawable.calender)

        holder.buzzImg.setVisibility(View.VISIBLE)
        holder.bookImg.visibility = View.VISIBLE
        holder.updateImg.setImageResource(R.drawable.edit)
        holder.orderItemsLL.visibility = View.GONE

        // Only the exact value "1" shows the active birthday icon; any other value shows the
        // inactive one.
        if (model_.is_dob.equals("1")) {
            holder.dob_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_birthday_cake_active))
        } else {
            holder.dob_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_birthday_cake_deactivate))
        }

        if (model_.is_vip1.equals("1")) {
            holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_active))
        } else {
            holder.vip_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_vip_card_deactivate))
        }

        // The star is active once visits parses to 3 or more. For example, "3" is active and "2"
        // is not, and null or empty visits show the inactive star without parsing.
        if (model_.visits != null && model_.visits.isNotEmpty()) {
            if (model_.visits.toInt()>=3) {
                holder.star_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_star_active))
            } else {
                holder.star_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_star_deactivate))
            }
        } else {
            holder.star_img.setImageDrawable(myContext.resources.getDrawable(R.drawable.ic_star_deactivate))
        }

        // Toggle between the person info and the details of the row
        holder.layout_.setOnClickListener {
            if (holder.detailsLL__.visibility == View.VISIBLE) {
                holder.ll_person_info.visibility = View.VISIBLE
                holder.detailsLL__.visibility = View.GONE

            } else {
                holder.ll_person_info.visibility = View.GONE
                holder.detailsLL__.visibility = View.VISIBLE
            }
        }



        // Booking needs role_ADD to be nonzero. Each field is copied only when it is non-empty, so
        // an empty field leaves the value from an earlier row in place.
        holder.bookImg.setOnClickListener {
            if (Constant.role_ADD==0){
                CustomToastMessage().toastMessage(myContext, "" + myContext.getString(R.string.access_permission))
            }else {
                if (model_.business_id != null && model_.business_id.isNotEmpty()) {
                    businessId = model_.business_id
                }
                if (model_.is_vip1 != null && model_.is_vip1.isNotEmpty()) {
                    VIP_String = model_.is_vip1
                }
                if (model_.table_for != null && model_.table_for.isNotEmpty()) {
                    NumberOfGust = model_.table_for
                }
                if (model_.reservation_id != null && model_.reservation_id.isNotEmpty()) {
                    reservationId = model_.reservation_id
                }
                // Clears earlier table picks, so a new booking starts with nothing selected.
                tablesDummyList.clear()
                mSelected.clear()
                bookingPopup(myContext)
            }
        }
        // Editing needs role_UPDATE to be nonzero. Unlike booking, it copies the fields without
        // checking them, and updatePopup prefills from these values.
        holder.updateImg.setOnClickListener {
            if (Constant.role_UPDATE==0){
                CustomToastMessage().toastMessage(myContext, "" + myContext.getString(R.string.access_permission))
            }else {
                businessId = model_.business_id
                reservationId = model_.reservation_id
                NumberOfGust = model_.table_for
                BookedDate = model_.booked_date
                InTime = model_.in_time
                updatePopup(myContext)
            }
        }
        // Buzz has no role check. It only records the reservation id before asking for
        // confirmation.
        holder.buzzImg.setOnClickListener {
            reservationId = model_.reservation_id
            cancelBuzzPopup(myContext, "Are you sure want to inform the customer that his/her table is ready?", "buzz")
        }
        // Cancelling needs role_DELETE to be nonzero. The same confirmation popup as buzz is used,
        // and the "cancel" status selects the cancel request.
        holder.cancelImg.setOnClickListener {
            if (Constant.role_DELETE==0){
                CustomToastMessage().toastMessage(myContext, "" + myContext.getString(R.string.access_permission))
            }else {
                reservationId = model_.reservation_id
                cancelBuzzPopup(myContext, "Are you sure to cancel the reservation?", "cancel")
            }
        }
    }

    override fun getItemCount() = filterList.size


    /**
     * Replaces the frame container with the current fragment
     */
    fun fragmentCalling() {
        // Requires myContext to be a FragmentActivity, and BaseActivity.fragment must be non-null
        // because of the !! assertion.
        val transaction: FragmentTransaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }


    /**
     * View holder of a reservation row
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every lookup is asserted non-null, so the row layout must contain all of these ids or
         * the holder cannot be built.
         */
        var layout_: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layout_LL)!!
        var detailsLL__: LinearLayout = itemView.findViewById<LinearLayout>(R.id.detailsLL)!!
        var ll_person_info: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_person_info)!!
        var orderItemsLL: LinearLayout = itemView.findViewById<LinearLayout>(R.id.orderItemsLL)!!
        var label: ImageView = itemView.findViewById<ImageView>(R.id.label)!!
        var name: TextView = itemView.findViewById<TextView>(R.id.name)!!
        var rv_txt_party_size: TextView = itemView.findViewById<TextView>(R.id.rv_txt_party_size)!!
        var phone: TextView = itemView.findViewById<TextView>(R.id.phone)!!
        var rv_txt_date: TextView = itemView.findViewById<TextView>(R.id.rv_txt_date)!!
        var rv_txt_time: TextView = itemView.findViewById<TextView>(R.id.rv_txt_time)!!
        var preferences: TextView = itemView.findViewById<TextView>(R.id.Preferences)!!
        var star_img: ImageView = itemView.findViewById<ImageView>(R.id.star_img)!!
        var dob_img: ImageView = itemView.findViewById<ImageView>(R.id.dob_img)!!
        var vip_img: ImageView = itemView.findViewById<ImageView>(R.id.vip_img)!!
        var buzzImg: ImageView = itemView.findViewById<ImageView>(R.id.buzzImg)!!
        var bookImg: ImageView = itemView.findViewById<ImageView>(R.id.bookImg)!!
        var updateImg: ImageView = itemView.findViewById<ImageView>(R.id.updateImg)!!
        var cancelImg: ImageView = itemView.findViewById<ImageView>(R.id.cancelImg)!!

    }


    /**
     * Builds month/day/year from the picker values. The month index is zero-based, so index 0 with
     * day 5 becomes "1/5/" followed by the year, before pickerFormat reformats it.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val stringOfDate = ("" + (monthOfYear + 1) + "/" + dayOfMonth + "/" + year)
        pickDate = BaseActivity.pickerFormat(stringOfDate)!!
        // Right after the date is picked, the time picker opens in 12-hour mode (false), seeded
        // from MainActivity.G_Hours and G_Min.
        CalendarHour = MainActivity.G_Hours
        CalendarMinute = MainActivity.G_Min

        timePickerDialog = TimePickerDialog.newInstance(this, CalendarHour, CalendarMinute, false)
        timePickerDialog!!.setThemeDark(false)
        timePickerDialog!!.setOnCancelListener {
            // Nothing to do when the time picker is cancelled
        }
        timePickerDialog!!.show((myContext as FragmentActivity).supportFragmentManager, "Material Design TimePicker Dialog")
        //Check for min time
        if (pickDate == BaseActivity.getCurrentDate()) {
            // When the picked date is today, the time picker's earliest allowed time is set to the
            // current hour and minute, after the dialog has been shown.
            Log.e("___Condition", " min time")
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, Calendar.MONTH, Calendar.DATE)
            timePickerDialog!!.setMinTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0)
        }

    }

    /**
     * Converts the 24-hour result to a 12-hour label with zero-padded minutes. Hours 0 to 11 get
     * AM as they are, so 0:30 shows "0:30 AM". Hour 12 stays 12 with PM, and 14:05 becomes "2:05
     * PM".
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        var pickTime = ""
        var local_time = ""
        if (hourOfDay >= 0 && hourOfDay < 12) {
            local_time = String.format("%02d", minute)
            pickTime = "" + hourOfDay + ":" + local_time + " AM"

        } else if (hourOfDay == 12) {
            local_time = String.format("%02d", minute)
            pickTime = "" + hourOfDay + ":" + local_time + " PM"
        } else {
            local_time = String.format("%02d", minute)
            pickTime = "" + (hourOfDay - 12) + ":" + local_time + " PM"
        }


        // Produces "date, h:mm AM" text. The update popup's Proceed button later splits this text
        // on spaces.
        dateTime!!.text = pickDate + ", " + pickTime
    }


    /**
     * Stores the chosen indices in HomeFragment.MultiSelectedPostion. A null list throws because
     * of the !! assertion.
     */
    override fun selectedIndices(indices: List<Int>?) {
        HomeFragment.MultiSelectedPostion = indices!!.toMutableList()
    }

    override fun selectedStrings(strings: List<String>?) {
    }


    /****************************************
     * Update popup
     */
    private fun updatePopup(context: Context) {
        // Non-cancelable dialog for changing guest count and date/time. Only the Update and Cancel
        // buttons close it.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_update_reservation)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Kept in a field so onTimeSet, which runs later, can write the picked value back into
        // this popup.
        dateTime = dialog.findViewById<View>(R.id.dateTimeReservations) as TextView
        dateTime!!.setOnClickListener {
            // Get Current Date
            val c = java.util.Calendar.getInstance()
            calendar = c

            // The date picker opens on today's date taken from the fresh Calendar.
            val mYear = calendar!!.get(Calendar.YEAR)
            val mMonth = calendar!!.get(Calendar.MONTH)
            val mDay = calendar!!.get(Calendar.DAY_OF_MONTH)
            CalendarHour = calendar!!.get(Calendar.HOUR)
            CalendarMinute = calendar!!.get(Calendar.MINUTE)

            datePickerDialog = DatePickerDialog.newInstance(this@ReservationsAdapter,
                    mYear, mMonth, mDay)
            datePickerDialog!!.setVersion(DatePickerDialog.Version.VERSION_1)
            datePickerDialog!!.setThemeDark(false)
            datePickerDialog!!.showYearPickerFirst(false)

            //Disable past dates
            datePickerDialog!!.show((context as FragmentActivity).supportFragmentManager, "DatePickerDialog")
            // Adding zero days leaves the calendar at now. Using it as minDate disables dates
            // before today.
            calendar!!.add(Calendar.DATE, 0);
            datePickerDialog!!.minDate = calendar
        }


        // Prefills the current guest count and puts the cursor at the end of the text.
        dialog.findViewById<EditText>(R.id.noOf_Guests).setText(NumberOfGust)
        dialog.findViewById<EditText>(R.id.noOf_Guests).setSelection(dialog.findViewById<EditText>(R.id.noOf_Guests).text.length);
        // Initial text uses the same "date, time AM/PM" shape that the picker callbacks produce.
        dateTime!!.text = BaseActivity.changeDateFormat(BookedDate) + ", " + BaseActivity.changeTimeFormatNew(InTime)
        //Button
        val btnProceed = dialog.findViewById<Button>(R.id.proceed)
        btnProceed?.text = "Update"

        btnProceed?.setOnClickListener {
            var NOG = dialog.findViewById<EditText>(R.id.noOf_Guests).text.toString().trim()
            // An empty guest count is rejected with a toast and the dialog stays open.
            if (NOG.length == 0) {
                CustomToastMessage().toastMessage(myContext, "Please enter No. fo guests")
            } else {

                var dateTimeString = dateTime!!.text.toString().trim()
                // Splits the text into [date + ",", time, AM/PM]. For example, "D, 2:05 PM" gives
                // "D,", "2:05" and "PM". This requires a date part without spaces; fewer than
                // three tokens throws.
                val tt = dateTimeString.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val selectedDate = BaseActivity.DateChangeForSending(tt[0])
                val selectedTime = tt[1]
                var selectedTimeAMPM = tt[2]

                //API Parameters
                val body = JSONObject()
                body.put("reservation_id", reservationId)
                body.put("members", NOG)
                body.put("booked_date", selectedDate)
                // Time and AM/PM are rejoined and converted by changeTime12Format24 before
                // sending.
                body.put("in_time", BaseActivity.changeTime12Format24("$selectedTime $selectedTimeAMPM"))
                // Floor and table are sent empty, so this request only changes members, date and
                // time.
                body.put("floor", "")
                body.put("table_id", "")
                body.put("session_token", Constant.session_Token)
                body.put("logout_token", Constant.USER_ID)
                body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

                // Sends "reservation" as the calling-fragment tag to the callback.
                updateReservation(myContext, body.toString(), "reservation", FragmentActivity())
                // The dialog closes as soon as the request is queued; the outcome arrives later as
                // a popup.
                dialog.cancel()
            }

        }

        val btnCancel = dialog.findViewById<View>(R.id.cancel) as Button?
        btnCancel?.setOnClickListener { dialog.cancel() }
        // Any exception from showing the dialog is swallowed, so a failed show leaves no popup and
        // no error.
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }


    /***************************************
     * Booking popup
     */
    private fun bookingPopup(context: Context) {
        // Non-cancelable dialog that assigns tables and VIP status before moving the reservation
        // to ongoing.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_book_table)
        dialog.setCancelable(false)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Set the Spinner Items
        val adapter = ArrayAdapter<String>(context, R.layout.spinner_item, HomeFragment.spinnerFloorList)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        val floorSpinner = dialog.findViewById<View>(R.id.floorSpinner) as Spinner
        // Spinner items come from HomeFragment.spinnerFloorList. The listener below indexes
        // HomeFragment.floorsAllList by the same position, so the two lists must line up.
        floorSpinner.adapter = adapter

        floorSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val selected = dialog.findViewById<View>(R.id.floorSpinner) as Spinner
                val sel = selected.selectedItem.toString()
                Log.e("___selected", " " + sel)

                //Load the tables of the selected floor
                if (HomeFragment.floorsAllList.size != 0) {
                    // The selected floor's id becomes selectedFloorID, which the table popup and
                    // the booking body both use. floor_id is asserted non-null.
                    val model = HomeFragment.floorsAllList[position]
                    selectedFloorID = model.floor_id!!
                    HomeFragment.getTables(myContext, model.floor_id.toString(), null)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }

        //Click on table
        dialog.findViewById<TextView>(R.id.txt_select_table_value).setOnClickListener { selectTablePopup(context, dialog.findViewById<View>(R.id.txt_select_table_value) as TextView) }
        // The checkbox is prefilled from the row's is_vip1; only "1" checks it.
        dialog.findViewById<CheckBox>(R.id.VIPcheckBox).isChecked = (VIP_String == "1")
        dialog.findViewById<TextView>(R.id.pop_Guest).text = "Number of guests" + "\n" + NumberOfGust

        val btnProceed = dialog.findViewById<Button>(R.id.proceed)
        btnProceed?.text = "Book"

        btnProceed?.setOnClickListener {
            //Check VIP
            val vip = dialog.findViewById<View>(R.id.VIPcheckBox) as CheckBox
            // VIP_String is overwritten from the checkbox on every press, as "1" or "0".
            if (vip.isChecked) {
                VIP_String = "1";
            } else {
                VIP_String = "0";
            }


            // If reading the spinner fails, FloorString keeps its earlier value.
            try {
                val selected = dialog.findViewById<View>(R.id.floorSpinner) as Spinner
                FloorString = selected.selectedItem.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Requires a floor label and a non-empty table label that is not the "No Table is
            // Available" text.
            if (TextUtils.isEmpty(FloorString) || TableString.contentEquals("No Table is Available") || TableString.length == 0) {
                CustomToastMessage().toastMessage(myContext, "Please Select Table Number")
            } else {
                //Get selected Table ID
                try {

                    //remove TableID of Existing List
                    SelectedTableGuest = 0;
                    // Both the key list and the seat total are reset, so pressing Book again does
                    // not double count.
                    TableID.clear()


                    // Sums the seats of every picked table. For example, tables with 4 and 2 seats
                    // give SelectedTableGuest 6 and two keys in TableID.
                    for (i in 0..tablesDummyList.size - 1) {
                        //Format sent to service: 9_68, 9_69,...
                        if (tablesDummyList[i].isTableSelected) {
                            TableID.add(tablesDummyList[i].section_id.toString() + "_" + tablesDummyList[i].table_id)
                            NumberofSeats = tablesDummyList[i].no_of_seats
                            SelectedTableGuest = SelectedTableGuest + NumberofSeats.toInt()
                        }
                    }

                    Log.d("_____Service", ": TableID : " + TableID)
                    Log.d("_____Service", ": List_NumberOfGuest : " + NumberOfGust + "  SelectedTableGuest : " + SelectedTableGuest)

                    // With 8 guests and 6 seats, the user is asked for more tables. With 6 or
                    // fewer guests the booking goes ahead. A non-numeric count throws into the
                    // catch below, which only prints the error.
                    if (NumberOfGust.toInt() > SelectedTableGuest) {
                        CustomToastMessage().toastMessage(myContext, "Please Select More Tables")
                    } else {
                        //API Parameters
                        //reservation_id business_id floor table_id table_for is_vip

                        val body = JSONObject()
                        body.put("business_id", businessId)
                        body.put("floor", selectedFloorID)
                        body.put("reservation_id", reservationId)
                        // Putting the list into JSONObject sends the keys as a JSON array.
                        body.put("table_id", TableID)
                        // table_for carries the summed seat count of the picked tables, not the
                        // typed guest count.
                        body.put("table_for", SelectedTableGuest.toString())
                        body.put("is_vip", VIP_String)
                        body.put("session_token", Constant.session_Token)
                        body.put("logout_token", Constant.USER_ID)
                        body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)

                        reservationMoveToOngoing(myContext, body.toString())

                        // The popup closes only after a successful send. Validation failures keep
                        // it open.
                        dialog.cancel()


                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        }


        val btnCancel = dialog.findViewById<View>(R.id.cancel) as Button?
        btnCancel?.setOnClickListener { dialog.cancel() }
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }


    /********************************************************
     * Table selection popup
     */
    private fun selectTablePopup(context: Context, textView: TextView) {
        // Cancelable popup listing the selected floor's sections and a grid of their tables.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_select_tables)
        dialog.setCancelable(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)


        // Layouts and grids are stored in fields because disPlayTables, called from getSections,
        // switches and fills them.
        RL_left = dialog.findViewById<View>(R.id.grid_left) as RelativeLayout
        RL_center = dialog.findViewById<View>(R.id.grid_center) as RelativeLayout

        val secessionListRV = dialog.findViewById<View>(R.id.secession_list) as RecyclerView

        RvLeft = dialog.findViewById<View>(R.id.grid_view) as RecyclerView
        RvCenter = dialog.findViewById<View>(R.id.grid_view1) as RecyclerView

        //Submit
        val btnSubmit = dialog.findViewById<Button>(R.id.btnSubmit)
        // Submit closes the popup and turns the picked tables into the label shown in the booking
        // popup.
        btnSubmit.setOnClickListener {
            dialog.cancel()


            val stringBuiler = StringBuilder()
            var appended = false
            for (i in 0 until tablesDummyList.size) {
                if (tablesDummyList[i].isTableSelected) {
                    if (appended) {
                        stringBuiler.append(", ")
                    }
                    appended = true

                    // For example, section "Patio", type "round", number "3" and 4 seats give
                    // "Patio TBRound - 3" and then "Seating Capacity - 4" on a new line.
                    // table_type must be non-empty for substring(0, 1).
                    stringBuiler.append(tablesDummyList[i].section_name + " TB" + tablesDummyList[i].table_type.substring(0, 1).toUpperCase()
                            + tablesDummyList[i].table_type.substring(1) + " - " + tablesDummyList[i].table_no + "\n" + "Seating Capacity - " + tablesDummyList[i].no_of_seats)
                }
            }

            //Display selected tables
            textView.text = stringBuiler.toString()
            // The booking popup's Book button checks this text to decide whether a table was
            // chosen.
            TableString = stringBuiler.toString()


        }

        //Cancel
        val btncancel = dialog.findViewById<Button>(R.id.btncancel)
        btncancel.setOnClickListener { dialog.cancel() }

        // Loads the sections of the floor picked in the booking popup, and the first section's
        // tables, before the popup is shown.
        getSections(selectedFloorID, secessionListRV)

        //Make default selection as first item in Row
        SectionsAdapterForSelectTables.ClickedValue = 0


        // Taps on either grid are routed to gridViewClick with the tapped position.
        RvLeft!!.addOnItemTouchListener(HomeFragment.RecyclerTouchListener(myContext, RvLeft!!, object : HomeFragment.ClickListener {
            override fun onClick(view: View, position: Int) {


                gridViewClick(position, dialog.findViewById<View>(R.id.img_selected) as ImageView?, view)


            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))


        RvCenter!!.addOnItemTouchListener(HomeFragment.RecyclerTouchListener(myContext, RvCenter!!, object : HomeFragment.ClickListener {
            override fun onClick(view: View, position: Int) {


                gridViewClick(position, dialog.findViewById<View>(R.id.img_selected) as ImageView?, view)


            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))


        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }




    /*
    * Grid view on click
    * */
    internal fun gridViewClick(position: Int, imgSelected: ImageView?, view: View) {
        // Toggles the table at position: a second tap unselects it, and a first tap selects it if
        // it is free. tablesDummyList is kept in step by table_id.
        try {
            Log.e("position", "" + position)

            // mSelected holds positions within the current tablesList, so membership here decides
            // whether the tap is a select or an unselect.
            if (mSelected.contains(position)) {
                /* An already selected table was clicked again,
                 * so it is unselected
                 * */
                mSelected.remove(position);
                Log.e("Already selected", "Already selected");
                tablesList[position].isTableSelected = false
                // Removes at most one entry, the first with the same table_id, from the
                // cross-section pick list.
                for (i in 0..tablesDummyList.size - 1) {
                    if (tablesList[position].table_id == tablesDummyList[i].table_id) {

                        tablesDummyList.removeAt(i)
                        break
                    }
                }
            } else {
                // Selecting a table needs role_UPDATE to be nonzero, but unselecting does not.
                if (Constant.role_UPDATE==0){
                    CustomToastMessage().toastMessage(myContext, "" + myContext.getString(R.string.access_permission))
                }else {
                    // Only tables whose no_of_seats is not "0" and whose booked_Status is "0" can
                    // be picked. Other taps change nothing.
                    if (tablesList[position].no_of_seats != "0" && tablesList[position].booked_Status == "0") {

                        mSelected.add(position);
                        Log.e("Newly Added", "Newly Added");
                        tablesList[position].isTableSelected = true


                        var isExist = false;

                        // The duplicate check by table_id stops the same table from being counted
                        // twice in the seat sum.
                        for (i in 0..tablesDummyList.size - 1) {
                            if (tablesList[position].table_id == tablesDummyList[i].table_id) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {

                            tablesDummyList.add(tablesList[position])
                        }


                    }

                }





            }
            // Redraws the grid to show the new selection. A null adapter throws here and is caught
            // below.
            walkinAdapter!!.notifyDataSetChanged()



        } catch (e: Exception) {
            e.printStackTrace()
        }

    }




    /*Get Sections List Starts*/
    fun getSections(floorId: String, sectionListRV: RecyclerView) {

        //Make default selection as first item in Row
        SectionsAdapterForSelectTables.ClickedValue = 0
        // The list is rebuilt from the database on every call.
        sectionList.clear()

        val dbh = DatabaseHandler(myContext)
        // Building Query
        val selectQuery = "SELECT * FROM section_list where floor_id  =" + floorId
        // Rows come from the section_list table, filtered by the floor id placed into the query
        // text.
        val contacts = dbh.getSection(selectQuery)
        for (cn in contacts) {
            val section_list = SectionList()
            section_list.available_tables = cn.available_tables
            section_list.floor_id = cn.floor_id
            section_list.floor_name = cn.floor_name
            // section_id is parsed to Int, so a non-numeric value throws out of this method.
            section_list.section_id = cn.section_id.toInt()
            section_list.section_name = cn.section_name
            sectionList.add(section_list)
        }
        disPlaySections(floorId, sectionListRV)
    }


    /**
     * Display values in the Recycler view
     */
    private fun disPlaySections(floorId: String, sectionListRV: RecyclerView?) {

        try {
            // With no sections, nothing is shown and no tables are loaded.
            if (sectionList.size != 0) {

                val model = sectionList[0]

                var sectionID = model.section_id!!.toString()


                // Normally the first section loads. When sectionIDforUpdate is set, the stored
                // Request_Section_Id is loaded and highlighted instead, and the flag is cleared.
                if (sectionIDforUpdate == 0) {
                    Request_Section_Id = sectionID
                    //get selected floor tables
                    getTablesDB(floorId, sectionID)
                } else {
                    SectionsAdapterForSelectTables.ClickedValue = Request_Section_Id.toInt()
                    getTablesDB(floorId, Request_Section_Id)
                    sectionIDforUpdate = 0
                }
                val adapter = myContext.let {
                    // The section strip adapter receives this adapter, and the shared sectionList
                    // is cast to ArrayList.
                    SectionsAdapterForSelectTables(
                            this, myContext, sectionList as ArrayList<SectionList>)
                }
                // Sections are shown as one horizontal row.
                sectionListRV!!.layoutManager = myContext.let { LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false) }
                sectionListRV!!.itemAnimator = DefaultItemAnimator()
                sectionListRV!!.adapter = adapter
                sectionListRV!!.setHasFixedSize(true)
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }


    }

    /*Get Sections List End*/


    /*get Tables Starts*/
    fun getTablesDB(floorId: String, secessionID: String) {

        // tablesList is cleared and refilled in place, so it stays the same list object that an
        // existing grid adapter was given.
        tablesList.clear()
        val dbh = DatabaseHandler(myContext)
        // Building Query
        val selectQuery = "SELECT * FROM table_list where floor_id =" + floorId + " and section_id=" + secessionID
        // Rows come from the table_list table, filtered by floor and section ids placed into the
        // query text.
        val contacts = dbh.getTables(selectQuery)
        var no_of_columns = 0
        for (cn in contacts) {
            val tablesList = TablesList()
            tablesList.section_id = cn.section_id
            tablesList.section_name = cn.section_name
            tablesList.floor_id = cn.floor_id
            tablesList.business_id = cn.business_id
            tablesList.no_of_tables = cn.no_of_tables
            tablesList.no_of_rows = cn.no_of_rows
            tablesList.no_of_columns = cn.no_of_columns
            tablesList.created_ts = cn.created_ts
            tablesList.table_id = cn.table_id
            tablesList.serial_no = cn.serial_no
            tablesList.table_no = cn.table_no
            tablesList.table_type = cn.table_type
            tablesList.no_of_seats = cn.no_of_seats
            tablesList.image = cn.image
            tablesList.booked_Status = cn.booked_Status
            tablesList.in_time = cn.in_time
            tablesList.booked_date = cn.booked_date

            // The column count ends up as the last row's value; an empty result leaves it at 0.
            // no_of_columns must parse as an Int.
            no_of_columns = tablesList.no_of_columns.toInt();
            tablesList.isClickble = true;

            this.tablesList.add(tablesList)



        }
        Log.e("____no_of_columns :", "" + no_of_columns)
        // The column count decides which grid disPlayTables uses and how many columns it has.
        disPlayTables(no_of_columns)
    }

    /*get Tables List End*/




    /**
     * Display values in the Recycler view
     */
    private fun disPlayTables(no_of_columns: Int) {

        // An empty section shows a "No Tables" toast and refreshes the earlier grid adapter, if
        // there is one.
        if (tablesList.size != 0) {
            // With 4 or fewer columns the centre grid is shown and the left grid is hidden; wider
            // sections use the left grid instead.
            if (no_of_columns <= columnsStaticNumber) {


                RL_left!!.visibility = View.GONE
                RL_center!!.visibility = View.VISIBLE

                RvCenter!!.setHasFixedSize(true)
                //mark the tables that are already selected

                for (i in 0..tablesList.size - 1) {

                    // Re-marks tables picked earlier, matched by table_id, so selections survive
                    // switching sections.
                    for (j in 0..tablesDummyList.size - 1) {
                        if (tablesDummyList[j].isTableSelected) {
                            if (tablesDummyList[j].table_id == tablesList[i].table_id) {

                                tablesList[i].isTableSelected = true;
                            }
                        }


                    }

                }


                // A new grid adapter is made on every load, and gridViewClick refreshes this
                // latest one.
                walkinAdapter = WalkinAdapterForSelectTables(myContext, tablesList as ArrayList<TablesList>)
                RvCenter!!.adapter = walkinAdapter

                val linearLayoutManager = GridLayoutManager(myContext, no_of_columns)
                RvCenter!!.layoutManager = linearLayoutManager
                RvCenter!!.itemAnimator = DefaultItemAnimator()
                walkinAdapter!!.notifyDataSetChanged()



                // Old decorations are removed first, so padding does not pile up each time a
                // section loads.
                while (RvCenter!!.itemDecorationCount > 0) {
                    RvCenter!!.removeItemDecorationAt(0)
                }


                val mGridLayoutManager = GridLayoutManager(myContext, no_of_columns)

                val itemDecoration = RecyclerViewItemPadding(myContext, R.dimen.gridPadding)
                RvCenter!!.addItemDecoration(itemDecoration)

                // This second grid manager replaces the one set above, with the same column count.
                RvCenter!!.layoutManager = mGridLayoutManager



            } else {


                // Wide sections use the left grid, filled the same way as the centre grid above.
                RL_left!!.visibility = View.VISIBLE
                RL_center!!.visibility = View.GONE


                RvLeft!!.setHasFixedSize(true)

                //mark the tables that are already selected
                for (i in 0..tablesList.size - 1) {

                    // Same re-marking of picked tables by table_id as in the centre branch.
                    for (j in 0..tablesDummyList.size - 1) {
                        if (tablesDummyList[j].isTableSelected) {
                            if (tablesDummyList[j].table_id == tablesList[i].table_id) {

                                tablesList[i].isTableSelected = true;
                            }
                        }

                    }

                }

                walkinAdapter = WalkinAdapterForSelectTables(myContext, tablesList as ArrayList<TablesList>)
                RvLeft!!.adapter = walkinAdapter

                val linearLayoutManager = GridLayoutManager(myContext, no_of_columns)
                RvLeft!!.layoutManager = linearLayoutManager
                RvLeft!!.itemAnimator = DefaultItemAnimator()

                walkinAdapter!!.notifyDataSetChanged()


                // Old decorations are cleared before the single padding decoration is added again.
                while (RvLeft!!.itemDecorationCount > 0) {
                    RvLeft!!.removeItemDecorationAt(0)
                }


                val mGridLayoutManager = GridLayoutManager(myContext, no_of_columns)

                val itemDecoration = RecyclerViewItemPadding(myContext, R.dimen.gridPadding)
                RvLeft!!.addItemDecoration(itemDecoration)

                RvLeft!!.layoutManager = mGridLayoutManager
            }

        } else {

            try {


                CustomToastMessage().toastMessage(myContext, "No Tables")

                // A null adapter here, when no grid has been shown yet, is caught and ignored.
                walkinAdapter!!.notifyDataSetChanged()
            } catch (e: Exception) {
            }

        }

    }


    /**
     * Moves the reservation to ongoing
     */
    private fun reservationMoveToOngoing(myContext: Context, body: String) {
        // Creating service
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // Shows a wait dialog, builds the move-to-ongoing call with BaseActivity.content_Json, and
        // enqueues it. The result is handled asynchronously by ReservationMoveToOngoingCallback.
        val call = ServiceBaseAPI.url.reservationMoveToOngoing(body, BaseActivity.content_Json)
        Log.d("____URL ::", call.request().url().toString())
        Log.d("____body ::", body)
        call.enqueue(ReservationMoveToOngoingCallback(myContext))

    }


/**
 * Cancel / Buzz popup
 */
private fun cancelBuzzPopup(context: Context,  message: String,callingStatus:String) {
    // Yes/No confirmation shared by buzz and cancel. callingStatus picks which request the Yes
    // button sends.
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.popup_permission)
    dialog.setCancelable(false)
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

    dialog.findViewById<TextView>(R.id.msg)?.setText(message)
    dialog.findViewById<Button>(R.id.proceed)?.setText("Yes")
    dialog.findViewById<Button>(R.id.proceed)?.setOnClickListener {
        // Only "buzz" sends the buzz request; any other status sends the cancel request. Both
        // bodies carry the same fields.
        if(callingStatus.contentEquals("buzz")) {
            val body = JSONObject()
            body.put("reservation_id", reservationId)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
            buzzRequest(myContext, body.toString())
        }

        else {

            val body = JSONObject()
            body.put("reservation_id", reservationId)
            body.put("session_token", Constant.session_Token)
            body.put("logout_token", Constant.USER_ID)
            body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
            cancelRequest(myContext, body.toString())
        }

        // The popup closes right after the request is queued, whatever the outcome.
        dialog.cancel()
    }
    dialog.findViewById<Button>(R.id.cancel)?.setText("No")
    dialog.findViewById<Button>(R.id.cancel)?.setOnClickListener { dialog.cancel() }
    try {
        dialog.show()
    } catch (e: Exception) {
    }

}


/**
 * Cancel functionality
 */
private fun cancelRequest(myContext: Context, body: String) {
    // Creating service

    ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
    // Cancellation uses the same wait-dialog and enqueue pattern, and CancelRequestCallback
    // handles the response.
    val call = ServiceBaseAPI.url.cancelReservation(body, BaseActivity.content_Json)
    Log.d("____URL ::", call.request().url().toString())
    Log.d("____body ::", body)
    call.enqueue(CancelRequestCallback(myContext))
}

/**
 * Buzz functionality
 */
private fun buzzRequest(myContext: Context, body: String) {
    // Creating service
    ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
    // Buzz uses the same pattern, and BuzzRequestCallback handles the response.
    val call = ServiceBaseAPI.url.buzzMsg(body, BaseActivity.content_Json)
    Log.d("____URL ::", call.request().url().toString())
    Log.d("____body ::", body)
    call.enqueue(BuzzRequestCallback(myContext))
}

    /**
     * Declared in the companion, so it can be called without an adapter instance.
     */
    companion object {

        /**
         * Updates the reservation
         */
        fun updateReservation(myContext: Context, body: String, callingFragment: String, thisactivity: FragmentActivity) {
            // Shows a wait dialog and enqueues the update. UpdateReservationCallback receives the
            // calling-fragment tag, the context and the activity passed in.
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            val call = ServiceBaseAPI.url.updateReservation(body, BaseActivity.content_Json)
            Log.d("____URL ::", call.request().url().toString())
            Log.d("____body ::", body)
            call.enqueue(UpdateReservationCallback(callingFragment, myContext, thisactivity))
        }
    }

}
