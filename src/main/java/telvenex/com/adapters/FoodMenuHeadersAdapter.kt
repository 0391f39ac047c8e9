/*
 * Shows a list of menu categories. Each row holds a collapsible nested list of that category's
 * active menu items, and sticky headers group categories by menu name. Binding a row filters its
 * items, stamps the category and menu ids on them and gives the nested list a new
 * MenuItemsAdapter. Tapping the category bar flips the category's is_open flag and the nested
 * list's visibility. Header views are cached in itemView_list as they are bound, and the public
 * title setters later rewrite the text of those cached views, either to the menu name alone or to
 * "menu / category".
 */
package telvenex.com.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import telvenex.com.R
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.pojo.Category
import telvenex.com.pojo.MenuItem

import java.util.UUID

/**
 * Row data comes from getItem, read here as one Category per position. The fragment is only passed
 * through to each nested MenuItemsAdapter.
 */
class FoodMenuHeadersAdapter(val myContext: Context, val b2FoodOrderFragment: FoodOrderFragment) : FoodMenuAdapter<RecyclerView.ViewHolder>() ,StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>{

    /**
     * Header views keyed by the adapter position they were stored at; filled only by
     * onBindHeaderViewHolder and read by the title setters to find a header to relabel.
     */
    var itemView_list: HashMap<Int, View> = HashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with attachToRoot false so RecyclerView attaches it itself; the
        // holder keeps no view references, so every bind looks its views up again.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.row_menu_item, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tv_category_name: TextView = holder.itemView.findViewById(R.id.tv_category_name)
        val tv_totalitems: TextView = holder.itemView.findViewById(R.id.tv_totalitems)
        val llCategoryView: LinearLayout = holder.itemView.findViewById(R.id.llCategoryView)
        val menuitemsRecyclerView: RecyclerView = holder.itemView.findViewById(R.id.menuitemsRecyclerView)

        // A category with a null or empty name loses its tap bar and always shows its items
        // expanded, whatever is_open holds.
        if(getItem(position)!!.cat_name != null && getItem(position)!!.cat_name!!.isNotEmpty() )
        {
            tv_category_name.text = getItem(position)!!.cat_name
            tv_totalitems.text = getItem(position)!!.menu_items.size.toString()+" Items"
            llCategoryView.visibility = View.VISIBLE
            // A null is_open counts as closed.
            if(getItem(position)!!.is_open != null && getItem(position)!!.is_open!!)
            {
                menuitemsRecyclerView.visibility = View.VISIBLE
            }
            else
            {
                menuitemsRecyclerView.visibility = View.GONE
            }

        }
        else
        {
            llCategoryView.visibility = View.GONE
            menuitemsRecyclerView.visibility = View.VISIBLE
        }


        // The listener captures the bind-time position and toggles the view directly, without
        // notifying the adapter; the flag stored on the Category restores the same state when the
        // row is bound again.
        llCategoryView.setOnClickListener {

            if(getItem(position)!!.is_open != null && getItem(position)!!.is_open!!)
            {
                menuitemsRecyclerView.visibility = View.GONE
                getItem(position)!!.is_open = false
            }
            else
            {
                menuitemsRecyclerView.visibility = View.VISIBLE
                getItem(position)!!.is_open = true
            }
        }

        // The nested list gets a new adapter on every bind, so each rebind rebuilds it from the
        // category's current items.
        SetMenuitemsList(menuitemsRecyclerView,getItem(position)!!.menu_items,getItem(position)!!)

    }

    private fun SetMenuitemsList(menuitemsRecyclerView: RecyclerView, menu_items: List<MenuItem>,category:Category) {

        var menu_items_new = ArrayList<MenuItem>()

        // Only items whose menuitem_status equals "1" are shown; for example, statuses "1", "0",
        // "1" give two rows, while tv_totalitems above still counts all three.
        for (i in 0 until menu_items.size) {
            if (menu_items.get(i).menuitem_status.equals("1")) {
                // Copies the category's ids onto each shown item; this throws if the category's
                // cat_id or menu_id is null.
                menu_items.get(i).cat_id = category.cat_id!!
                menu_items.get(i).cat_name = category.cat_name
                menu_items.get(i).menu_Id = category.menu_id!!
                menu_items_new.add(menu_items[i])
            }
        }

        var menuAdapter = MenuItemsAdapter(myContext, menu_items_new,b2FoodOrderFragment)
        // Nested scrolling is turned off so the inner list does not scroll on its own; a
        // one-column GridLayoutManager lays the items out as a vertical list, and
        // setHasFixedSize(false) lets its size follow the item count.
        ViewCompat.setNestedScrollingEnabled(menuitemsRecyclerView, false)
        menuitemsRecyclerView.layoutManager = GridLayoutManager(myContext, 1)
        menuitemsRecyclerView.adapter = menuAdapter
        menuitemsRecyclerView.setHasFixedSize(false)
        menuitemsRecyclerView.isNestedScrollingEnabled = false

    }

    // Headers are grouped by menu name; categories without one fall under "Other"
    override fun getHeaderId(position: Int): Long {
        // nameUUIDFromBytes is deterministic, so categories with the same menu_name get the same
        // id and the sticky-header library puts them under one header. All categories without a
        // menu name share one id, the character code of the first letter of "Other".
        return if (getItem(position)!!.menu_name != null && getItem(position)!!.menu_name!!.isNotEmpty()) {
            kotlin.math.abs(UUID.nameUUIDFromBytes(getItem(position)!!.menu_name!!.toByteArray()).mostSignificantBits)
        } else {
            "Other".first().toLong()
        }
    }


    /**
     * Sets a cached header's text to the menu name of the category at position_section. If no
     * header was cached at that exact position, every header cached at a lower position gets that
     * title instead; for example, with headers stored at 0 and 3 and position_section 5, both show
     * category 5's menu name.
     */
    fun SetSectionTitle(position_section: Int) {

        Log.e("itemView_list"," : "+getItem(position_section)!!.cat_name)

        var value = itemView_list.get(position_section)
        if (value != null) {
            if (getItem(position_section) != null) {
                SetSectionTitleINView(value,position_section)
                Log.d("SCROLLINGDOWN", "${position_section.toString() + "_" + "SCROLL_"+getItem(position_section)!!.cat_name}")
            }
        }else
        {
            for(i in 0 until position_section)
            {
                var position = i
                value = itemView_list.get(position)
                if (value != null) {
                    if (getItem(position_section) != null) {
                        SetSectionTitleINView(value,position_section)
                        Log.d("SCROLLINGDOWN", "${position_section.toString() + "_" + "SCROLL_"+getItem(position_section)!!.cat_name}")
                    }
                }
            }
        }
    }

    /**
     * Like SetSectionTitle, but writes "menu / category", using "Other" as the menu part when
     * menu_name is null or empty.
     */
    fun SetClosedSectionTitle(position_section: Int) {
        Log.e("itemView_list"," : "+getItem(position_section)!!.cat_name)
        var value = itemView_list.get(position_section)
        if (value != null) {
            if (getItem(position_section) != null) {
                Log.e("VIEW_SECTION",  getItem(position_section)!!.menu_name  + " / "+ getItem(position_section)!!.cat_name)
                var textView_section: TextView = value.findViewById(R.id.textView)
                if(getItem(position_section) == null) return

                if (getItem(position_section)!!.menu_name != null && getItem(position_section)!!.menu_name!!.isNotEmpty())
                    textView_section.text = getItem(position_section)!!.menu_name  + " / "+ getItem(position_section)!!.cat_name
                else
                    textView_section.text = "Other / "+getItem(position_section)!!.cat_name

                Log.d("SCROLLINGDOWN", "${position_section.toString() + "_" + "SCROLL_"+getItem(position_section)!!.cat_name}")
            }
        }else
        {
            // Fallback: relabels every header cached at a position below position_section.
            for(i in 0 until position_section)
            {
                var position = i
                value = itemView_list.get(position)
                if (value != null) {
                    if (getItem(position_section) != null) {
                        Log.e("VIEW_SECTION",  getItem(position_section)!!.menu_name  + " / " + getItem(position_section)!!.cat_name)
                        var textView_section: TextView = value.findViewById(R.id.textView)
                        if(getItem(position_section) == null) return

                        if (getItem(position_section)!!.menu_name != null && getItem(position_section)!!.menu_name!!.isNotEmpty() )
                        {
                            // For a closed category the label is kept when its part before " / "
                            // already names the same menu. For example, "Drinks / Juices" with
                            // menu "Drinks" stays, while menu "Food" and category "Starters" turn
                            // it into "Food / Starters". Open categories are always relabeled.
                            if (getItem(position_section)!!.is_open != null && !getItem(position_section)!!.is_open!!)
                            {
                                var added_section_label = textView_section.text
                                var items = added_section_label.split(" / ")
                                if (items[0] != getItem(position_section)!!.menu_name)
                                    textView_section.text = getItem(position_section)!!.menu_name  + " / "+ getItem(position_section)!!.cat_name
                            }else
                            {
                                textView_section.text = getItem(position_section)!!.menu_name  + " / "+ getItem(position_section)!!.cat_name
                            }
                        }
                        else
                        {
                            // This path reads is_open with !!, so categories without a menu name
                            // need a non-null is_open here.
                            if (!getItem(position_section)!!.is_open!!)
                            {
                                var added_section_label = textView_section.text
                                var items = added_section_label.split(" / ")
                                if ( items[0] != "Other")
                                    textView_section.text = "Other / "+getItem(position_section)!!.cat_name
                            }else
                            {
                                textView_section.text = "Other / "+getItem(position_section)!!.cat_name
                            }
                        }

                        Log.d("SCROLLINGDOWN", "${position_section.toString() + "_" + "SCROLL_"+getItem(position_section)!!.cat_name}")
                    }
                }
            }
        }
    }

    /**
     * Writes only the menu name, or "Other", into the header's textView; used both when a header
     * is bound and by SetSectionTitle.
     */
    private fun SetSectionTitleINView(itemView: View, position: Int)
    {
        Log.e("VIEW_SECTION",  getItem(position)!!.menu_name  + " / "+ getItem(position)!!.cat_name)
        var textView_section: TextView = itemView.findViewById(R.id.textView)
        if(getItem(position) == null) return
        if (getItem(position)!!.menu_name != null && getItem(position)!!.menu_name!!.isNotEmpty())
            textView_section.text = getItem(position)!!.menu_name
        else
            textView_section.text = "Other"
    }
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The header holder keeps no view references; SetSectionTitleINView looks up textView on
        // each call.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header1_item_recycler, parent, false)) {}.apply {
            Log.e("VIEW_SECTION",  ""+this.itemView)
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        Log.e("holder.itemView"," : "+position)

        // Remember each header view once so section titles can be updated while scrolling
        var is_exist = false
        // The duplicate check walks keys 0 to size-1 and compares view identity. When no match is
        // found, the view is stored under this position, replacing any view already stored there.
        for(i in 0 until itemView_list.size)
        {
            if(itemView_list.get(i) == holder!!.itemView)
            {
                is_exist = true
                break
            }
        }

        if(!is_exist)
        {
            itemView_list.put(position, holder!!.itemView)
            Log.e("holder.itemView","Added"+" : "+position)
        }

        val itemView: View = holder!!.itemView

        // The title is set on every bind, whether or not the view was newly cached.
        SetSectionTitleINView(itemView,position)
    }
}
