/*
 * Lists sections as tappable rows and keeps one of them marked with the dark colour, for a
 * ReservationsAdapter rather than a fragment. The selected section_id sits in this class's
 * companion ClickedValue. It is separate from the other adapter classes but shared by all
 * instances of this one. Each bind compares the row's section_id with ClickedValue to choose dark
 * or transparent. A tap stores the new id, redraws every row, sets Request_Section_Id on the
 * ReservationsAdapter and asks it for that floor and section's tables.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import telvenex.com.R
import telvenex.com.Reservations.ReservationsAdapter
import telvenex.com.pojo.SectionList

import java.util.ArrayList

class SectionsAdapterForSelectTables(
    private val walkinFragment: ReservationsAdapter,
    private val mContext: Context,
    private val ItemModels: ArrayList<SectionList>
) : RecyclerView.Adapter<SectionsAdapterForSelectTables.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = mInflater.inflate(R.layout.adapter_sections, null)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.model = ItemModels[position]

        // Until some row has been chosen, the first row to bind becomes the selection. For
        // example, if section_id is 12, ClickedValue becomes 12, and rows with any other id then
        // bind transparent.
        if (ClickedValue == 0) {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            ClickedValue = holder.model!!.section_id!!
        } else if (ClickedValue == holder.model!!.section_id) {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
        } else {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.transparentColor))
        }

        if (holder.model!!.available_tables.length > 0) {
            holder.FloorNumber.text = holder.model!!.available_tables
        }

        if (holder.model!!.section_name.length > 0) {
            holder.FloorName.text = holder.model!!.section_name
        }

        holder.sectionLL.setOnClickListener {
            // The listener reads holder.model at tap time, so it acts on the SectionList most
            // recently bound to this holder.
            ClickedValue = holder.model!!.section_id
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            // Without a full refresh, the old selection would keep its dark background until it
            // happened to rebind.
            notifyDataSetChanged()
            walkinFragment.Request_Section_Id = holder.model!!.section_id.toString()
            walkinFragment.getTablesDB(holder.model!!.floor_id, holder.model!!.section_id.toString())
        }
    }

    override fun getItemCount(): Int {
        return ItemModels.size
    }

    /**
     * Every position is its own view type, so holders are created per position and never shared
     * between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var model: SectionList? = null
        var sectionLL: LinearLayout

        var FloorNumber: TextView
        var FloorName: TextView
        var FloorSelector: TextView

        init {
            sectionLL = itemView.findViewById<View>(R.id.sectionLL) as LinearLayout
            FloorNumber = itemView.findViewById<View>(R.id.FloorNumber) as TextView
            FloorName = itemView.findViewById<View>(R.id.FloorName) as TextView
            FloorSelector = itemView.findViewById<View>(R.id.FloorSelector) as TextView
        }
    }

    companion object {

        /**
         * A value of 0 stands for no selection and triggers the first-bound-row rule above.
         */
        var ClickedValue = 0
    }
}
