/*
 * Abstract base adapter that holds a list of Category items for subclasses to bind and reports its
 * item count and item ids from that list. Every mutator changes the list and then calls
 * notifyDataSetChanged, so each change redraws all rows.
 */
package telvenex.com.adapters

import androidx.recyclerview.widget.RecyclerView

import telvenex.com.pojo.Category

abstract class FoodMenuAdapter<VH : RecyclerView.ViewHolder?> : RecyclerView.Adapter<VH>() {
    private var items = ArrayList<Category>()
    /**
     * Ids come from the item's hashCode, or 0 when getItem returns null.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.hashCode()?.toLong() ?: 0
    }

    /**
     * Stable ids have to be set before the adapter gets observers, which is why this runs in init.
     */
    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun add(`object`: Category) {
        items.add(`object`)
        notifyDataSetChanged()
    }
    fun add(index: Int, `object`: Category) {
        items.add(index, `object`)
        notifyDataSetChanged()
    }

    fun addAll(collection: List<Category>?) {
        if (collection != null) {
            items.addAll(collection)
            notifyDataSetChanged()
        }
    }

    /**
     * The given list is kept by reference, so later changes the caller makes to it show up here.
     */
    fun updateList(list: ArrayList<Category>) {
        items = list
        notifyDataSetChanged()
    }


    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun remove(`object`: Category?) {
        items.remove(`object`)
        notifyDataSetChanged()
    }

    /**
     * Positions at or past the end give null; negative positions are not checked.
     */
    fun getItem(position: Int): Category? {
        return if (items.isEmpty()) {
            null
        } else if (items.size <= position) {
            null
        } else items[position]
    }
}
