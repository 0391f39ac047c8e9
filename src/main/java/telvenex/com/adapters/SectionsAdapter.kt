/*
 * Shows one row per SectionList, with its available-tables text and section name, and keeps one
 * row highlighted as the chosen section. The chosen section_id is kept in the companion's
 * ClickedValue, which every instance of this adapter shares. Binding reads ClickedValue to colour
 * each row. A tap writes ClickedValue, rebinds all rows, then passes the section to the
 * HomeFragment, which loads that section's tables through getTablesDB.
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
import telvenex.com.fragment.HomeFragment
import telvenex.com.pojo.SectionList

import java.util.ArrayList

class SectionsAdapter(private val walkinFragment: HomeFragment,
                      private val mContext: Context,
                      private val ItemModels: ArrayList<SectionList>
) : RecyclerView.Adapter<SectionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = mInflater.inflate(R.layout.adapter_sections, null)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.model = ItemModels[position]

        // A ClickedValue of 0 means nothing is chosen yet, so the first row bound takes the
        // selection. For example, with 0 stored, a row with section_id 5 turns dark and stores 5;
        // a later row with section_id 7 then goes transparent.
        if (ClickedValue == 0) {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            ClickedValue = holder.model!!.section_id!!
        } else if (ClickedValue == holder.model!!.section_id) {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
        } else {
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.transparentColor))
        }

        // An empty string leaves the TextView's current text as it is instead of clearing it.
        if (holder.model!!.available_tables.length > 0) {
            holder.FloorNumber.text = holder.model!!.available_tables
        }

        if (holder.model!!.section_name.length > 0) {
            holder.FloorName.text = holder.model!!.section_name
        }

        holder.sectionLL.setOnClickListener {
            ClickedValue = holder.model!!.section_id
            holder.FloorSelector.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryDark))
            // Rebinding every row sends the previously chosen row into the transparent branch,
            // because only the new section_id matches now.
            notifyDataSetChanged()
            walkinFragment.Request_Section_Id = holder.model!!.section_id.toString()
            walkinFragment.getTablesDB(holder.model!!.floor_id, holder.model!!.section_id.toString())
        }
    }

    override fun getItemCount(): Int {
        return ItemModels.size
    }

    /**
     * Returning the position gives each row its own view type, so a holder built for one position
     * is not recycled into another.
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
         * Lives on the class, not the instance, so the selection outlasts any one adapter and is
         * seen by every SectionsAdapter.
         */
        var ClickedValue = 0
    }
}
