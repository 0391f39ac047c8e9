/*
 * Shows sections as selectable rows, highlights the selected one, and asks an OngoingAdapter to
 * load that section's tables when a row is tapped. The selected section id lives in a
 * companion-object field that every instance of this adapter shares, where zero means nothing is
 * chosen yet. A tap stores the new id, rebinds all rows so only the matching row stays
 * highlighted, then hands the section and floor ids to the OngoingAdapter.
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
import telvenex.com.ongoing.OngoingAdapter
import telvenex.com.pojo.SectionList

import java.util.ArrayList

class SectionsAdapterForSelectTablesUpdate(
    private val walkinFragment: OngoingAdapter,
    private val mContext: Context,
    private val ItemModels: ArrayList<SectionList>
) :
    RecyclerView.Adapter<SectionsAdapterForSelectTablesUpdate.ViewHolder>() {

    companion object {
        /**
         * Holds the selected section id for every instance of this adapter and outlives any single
         * adapter, because it sits in the companion object.
         */
        var ClickedValue: Int = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val v =
            inflater.inflate(R.layout.adapter_sections, null)

        // create ViewHolder
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.model = ItemModels[position]

        // With nothing selected, the first row to bind takes the selection. For ids 7 and 9 and a
        // value of 0, the row for 7 is highlighted, the value becomes 7, and the row for 9 is then
        // drawn transparent.
        if (ClickedValue == 0) {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            ClickedValue = holder.model!!.section_id!!
        } else {

            if (ClickedValue == holder.model!!.section_id) {
                holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            } else {
                holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.transparentColor))
            }
        }

        // Text is set only for non-empty values, so an empty value leaves the view's existing text
        // in place.
        if (holder.model!!.available_tables.length > 0) {
            holder.FloorNumber.text = holder.model!!.available_tables
        }

        if (holder.model!!.section_name.length > 0) {
            holder.FloorName.text = holder.model!!.section_name
        }

        holder.sectionLL.setOnClickListener {

            ClickedValue = holder.model!!.section_id
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            // Rebinding every row is what clears the highlight from the row that was selected
            // before.
            notifyDataSetChanged()
            walkinFragment.Request_Section_Id = holder.model!!.section_id!!.toString()
            walkinFragment.getTablesDB(
                holder.model!!.floor_id,
                holder.model!!.section_id.toString()
            )
        }
    }

    override fun getItemCount(): Int {
        return ItemModels.size
    }

    // Return the view type of the item at position for the purposes of view recycling.
    override fun getItemViewType(position: Int): Int {
        // Using the position as the view type gives each position its own type, so a holder is
        // only reused for that same position.
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var model: SectionList? = null
        var sectionLL: LinearLayout = itemView.findViewById(R.id.sectionLL)
        var FloorNumber: TextView = itemView.findViewById(R.id.FloorNumber)
        var FloorName: TextView = itemView.findViewById(R.id.FloorName)
        var FloorSelector: TextView = itemView.findViewById(R.id.FloorSelector)
    }
}
