/*
 * Binds each seated party to a row whose menu and bill icons store that party as the current order
 * in Constant before opening a screen, and whose edit icon opens a table-change popup. The popup
 * runs from selectTablePopup to getSections, which lists the floor's sections from the local
 * database and loads the first section's tables through getTablesDB. Taps on the table grid go to
 * gridViewClick, which adds tables to tablesDummyList or drops them from it. Submit checks that
 * the picked seats cover the party and sends the new tables to the server. The popup's views and
 * lists are held in fields that these methods share, and each new popup overwrites them.
 */
package telvenex.com.ongoing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.Reservations.ReservationsAdapter
import telvenex.com.adapters.SectionsAdapterForSelectTablesUpdate
import telvenex.com.adapters.WalkinAdapterForEditTables
import telvenex.com.fragment.CartFragment
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.fragment.HomeFragment
import telvenex.com.localdb.DatabaseHandler
import telvenex.com.pojo.OngoingPojo
import telvenex.com.pojo.SectionList
import telvenex.com.pojo.TablesList
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.ServiceBaseAPI
import telvenex.com.utils.Constant
import org.json.JSONArray
import org.json.JSONObject

/**
 * One row per seated dine-in party: the menu, the bill (through the cart) and a change of tables.
 * myContext must be the MainActivity, because the rows open screens in its frame_container.
 */
class OngoingAdapter(val myContext: Context, internal var data: MutableList<OngoingPojo>) :
        RecyclerView.Adapter<OngoingAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(myContext)
    /**
     * Both lists are cleared and refilled in place: sectionList each time a popup loads its
     * sections, and tablesList each time a section's tables load.
     */
    var sectionList: ArrayList<SectionList> = ArrayList()
    var tablesList: ArrayList<TablesList> = ArrayList()
    /**
     * Tables picked in the change-tables popup, kept across its sections.
     */
    var tablesDummyList: MutableList<TablesList> = ArrayList()
    var walkinAdapter: WalkinAdapterForEditTables? = null
    /**
     * RvLeft and RvCenter are the popup's two grids, set by selectTablePopup; getTablesDB needs
     * them set before it runs.
     */
    var RvLeft: RecyclerView? = null
    var RvCenter: RecyclerView? = null
    var RL_left: RelativeLayout? = null
    var RL_center: RelativeLayout? = null
    /**
     * The largest column count shown in the center grid. Sections with more columns use the left
     * grid, e.g. 3 columns go to RvCenter and 6 go to RvLeft.
     */
    var columnsStaticNumber: Int = 4
    /**
     * Id of the floor's first section, whose tables load first, kept as text so it can be compared
     * with the table rows.
     */
    var Request_Section_Id: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_ongoing, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = data[position]
        holder.name.text = model.name.capitalize()
        holder.phone.text = model.phone_no
        holder.tables.text = "Table No - " + model.table_nos
        holder.members.text = "Party Size - " + model.members

        // Both icons first make this row the current order, so the screens opened next work on
        // this party, including the payment screen that sends Constant.reservationID.
        holder.menuImg.setOnClickListener {
            selectOrder(position)
            BaseActivity.fragment = FoodOrderFragment()
            BaseActivity.fragmentCalling(myContext as Activity, (myContext as FragmentActivity).supportFragmentManager, true)
        }
        holder.billImg.setOnClickListener {
            selectOrder(position)
            BaseActivity.fragment = CartFragment()
            BaseActivity.fragmentCalling(myContext as Activity, (myContext as FragmentActivity).supportFragmentManager, true)
        }
        holder.editTablesImg.setOnClickListener {
            // A role without update rights (role_UPDATE 0) only gets a toast; any other value
            // opens the popup.
            if (Constant.role_UPDATE == 0) {
                CustomToastMessage().toastMessage(myContext, "" + myContext.getString(R.string.access_permission))
            } else {
                selectTablePopup(model)
            }
        }
    }

    override fun getItemCount() = data.size

    /**
     * The order the menu, cart, bill and feedback screens work on.
     */
    private fun selectOrder(position: Int) {
        Constant.reservationID = data[position].reservation_id
        // PaymentOptionsFragment fills in the guest's details from OngoingFragment.ongoingList at
        // Constant.currentposition, so this adapter position is used there as an index into that
        // list; if that list has no such entry, those fields stay empty.
        Constant.currentposition = position
        Constant.customerName = data[position].name
        Constant.customerNumber = data[position].phone_no
        FoodOrderFragment.resName = data[position].name.capitalize()
    }

    /**
     * Moves the party to the free tables picked on its floor.
     */
    private fun selectTablePopup(model: OngoingPojo) {
        val dialog = Dialog(myContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_select_tables)
        dialog.setCancelable(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        RL_left = dialog.findViewById<RelativeLayout>(R.id.grid_left)
        RL_center = dialog.findViewById<RelativeLayout>(R.id.grid_center)
        RvLeft = dialog.findViewById<RecyclerView>(R.id.grid_view)
        RvCenter = dialog.findViewById<RecyclerView>(R.id.grid_view1)
        // Picks start empty on every opening, so nothing from an earlier popup is carried into
        // this submit.
        tablesDummyList.clear()

        // Both grids share one handler, which passes the tapped position to gridViewClick as an
        // index into tablesList.
        val gridClick = object : HomeFragment.ClickListener {
            override fun onClick(view: View, position: Int) {
                gridViewClick(position)
            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }
        RvLeft!!.addOnItemTouchListener(HomeFragment.RecyclerTouchListener(myContext, RvLeft!!, gridClick))
        RvCenter!!.addOnItemTouchListener(HomeFragment.RecyclerTouchListener(myContext, RvCenter!!, gridClick))

        // Only sections on the party's own floor are offered, and the same floor_id is sent on
        // submit, so the tables can change within that floor only.
        getSections(model.floor_id, dialog.findViewById<RecyclerView>(R.id.secession_list))

        dialog.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val TABLE_ID: MutableList<String> = ArrayList()
            var SelectedTableGuest = 0
            for (table in tablesDummyList) {
                // Each pick is sent as its section id and table id joined by an underscore, e.g.
                // section 2 and table 15 give "2_15".
                TABLE_ID.add(table.section_id.toString() + "_" + table.table_id)
                SelectedTableGuest += table.no_of_seats.toInt()
            }
            if (TABLE_ID.isEmpty()) {
                CustomToastMessage().toastMessage(myContext, "Please Select Table Number")
            } else if ((model.members.toIntOrNull() ?: 0) > SelectedTableGuest) {
                CustomToastMessage().toastMessage(myContext, "Please Select More Tables")
            } else {
                val body = JSONObject()
                body.put("reservation_id", model.reservation_id)
                body.put("members", model.members)
                // The date is the one value reformatted before sending, first through
                // changeDateFormat and then through DateChangeForSending.
                body.put("booked_date", BaseActivity.DateChangeForSending(BaseActivity.changeDateFormat(model.booked_date)!!))
                body.put("in_time", model.in_time)
                body.put("floor", model.floor_id)
                body.put("table_id", JSONArray(TABLE_ID))
                body.put("session_token", Constant.session_Token)
                body.put("logout_token", Constant.USER_ID)
                body.put("X-API-KEY", ServiceBaseAPI.x_API_KEY)
                ReservationsAdapter.updateReservation(myContext, body.toString(), "ongoing", myContext as FragmentActivity)
                // The popup closes as soon as the request is passed to
                // ReservationsAdapter.updateReservation, whatever the server answers.
                dialog.cancel()
            }
        }
        dialog.findViewById<Button>(R.id.btncancel).setOnClickListener { dialog.cancel() }
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The floor's sections from the local table map; the first one's tables are shown.
     */
    fun getSections(floorId: String, sectionListRV: RecyclerView) {
        // ClickedValue lives on the sections adapter class rather than on one instance, so it is
        // reset here for each new popup instead of carrying over from an earlier one.
        SectionsAdapterForSelectTablesUpdate.ClickedValue = 0
        sectionList.clear()
        val dbh = DatabaseHandler(myContext)
        // Every stored section row is read and then filtered here by floor_id. section_id is
        // stored as text and is converted to Int for SectionList.
        for (cn in dbh.getSection("SELECT * FROM section_list")) {
            if (cn.floor_id == floorId) {
                val section_list = SectionList()
                section_list.available_tables = cn.available_tables
                section_list.floor_id = cn.floor_id
                section_list.floor_name = cn.floor_name
                section_list.section_id = cn.section_id.toInt()
                section_list.section_name = cn.section_name
                sectionList.add(section_list)
            }
        }
        // A floor with no stored sections loads no tables and gets no section list.
        if (sectionList.size != 0) {
            // The first section loads at once; its id is turned back into text, e.g. 3 becomes
            // "3", so getTablesDB can match it against table rows.
            Request_Section_Id = sectionList[0].section_id.toString()
            getTablesDB(floorId, Request_Section_Id)
            val adapter = SectionsAdapterForSelectTablesUpdate(this, myContext, sectionList)
            sectionListRV.layoutManager = LinearLayoutManager(myContext, LinearLayoutManager.HORIZONTAL, false)
            sectionListRV.itemAnimator = DefaultItemAnimator()
            sectionListRV.adapter = adapter
        }
    }

    /**
     * The section's tables in the grid that fits its column count; picked tables stay ticked.
     */
    fun getTablesDB(floorId: String, sectionId: String) {
        // Every stored table row is read and kept when both its floor and its section match. The
        // column count used for the grid is taken from the last matching row.
        tablesList.clear()
        val dbh = DatabaseHandler(myContext)
        var no_of_columns = 0
        for (cn in dbh.getTables("SELECT * FROM table_list")) {
            if (cn.floor_id == floorId && cn.section_id == sectionId) {
                val table = TablesList()
                table.section_id = cn.section_id
                table.section_name = cn.section_name
                table.floor_id = cn.floor_id
                table.business_id = cn.business_id
                table.no_of_tables = cn.no_of_tables
                table.no_of_rows = cn.no_of_rows
                table.no_of_columns = cn.no_of_columns
                table.created_ts = cn.created_ts
                table.table_id = cn.table_id
                table.serial_no = cn.serial_no
                table.table_no = cn.table_no
                table.table_type = cn.table_type
                table.no_of_seats = cn.no_of_seats
                table.image = cn.image
                table.booked_Status = cn.booked_Status
                table.in_time = cn.in_time
                table.booked_date = cn.booked_date
                // Ticks are restored by table_id from tablesDummyList, because each load builds
                // new TablesList objects. Tables picked in another section, or earlier in this
                // one, therefore stay ticked.
                table.isTableSelected = tablesDummyList.any { it.table_id == cn.table_id }
                no_of_columns = table.no_of_columns.toInt()
                tablesList.add(table)
            }
        }
        // With no tables, the last grid adapter, if there is one, is refreshed, and both grid
        // containers keep their visibility.
        if (tablesList.size == 0) {
            CustomToastMessage().toastMessage(myContext, "No Tables")
            walkinAdapter?.notifyDataSetChanged()
            return
        }
        // Up to columnsStaticNumber (4) columns use the center grid and more use the left one;
        // only the chosen grid's container is made visible.
        val grid = if (no_of_columns <= columnsStaticNumber) RvCenter!! else RvLeft!!
        RL_center!!.visibility = if (grid == RvCenter) View.VISIBLE else View.GONE
        RL_left!!.visibility = if (grid == RvLeft) View.VISIBLE else View.GONE
        // A new adapter is built for each section load, and gridViewClick refreshes whichever one
        // was built last.
        walkinAdapter = WalkinAdapterForEditTables(myContext, tablesList)
        grid.layoutManager = GridLayoutManager(myContext, no_of_columns)
        grid.itemAnimator = DefaultItemAnimator()
        grid.adapter = walkinAdapter
    }

    /**
     * A free table (seats, booked_Status "0") is picked or dropped again.
     */
    internal fun gridViewClick(position: Int) {
        // position indexes tablesList, which holds the section currently shown.
        val table = tablesList[position]
        if (table.isTableSelected) {
            table.isTableSelected = false
            // Removal matches on table_id rather than on the object, since the stored pick may
            // come from an earlier load of this section.
            tablesDummyList.removeAll { it.table_id == table.table_id }
        } else if (table.no_of_seats != "0" && table.booked_Status == "0") {
            table.isTableSelected = true
            tablesDummyList.add(table)
        }
        walkinAdapter!!.notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById<TextView>(R.id.name)
        var phone: TextView = itemView.findViewById<TextView>(R.id.phone)
        var tables: TextView = itemView.findViewById<TextView>(R.id.txt_table_nos)
        var members: TextView = itemView.findViewById<TextView>(R.id.txt_members)
        var menuImg: ImageView = itemView.findViewById<ImageView>(R.id.menuImg)
        var billImg: ImageView = itemView.findViewById<ImageView>(R.id.billImg)
        var editTablesImg: ImageView = itemView.findViewById<ImageView>(R.id.editTablesImg)
    }
}
