/*
 * Shows a list of categories as rows, each with a tappable bar (name and item count) that opens or
 * closes a nested list of the category's active menu items, under sticky headers grouped by menu
 * name. Open or closed state lives in each Category's is_open, which both binding and the click
 * handler read and write. When a header is bound, its view is stored in itemView_list by position.
 * SetSectionTitle and SetClosedSectionTitle later rewrite the label in those stored views, so they
 * only act after headers have been bound at least once.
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
import telvenex.com.fragment.MenuItemForTakeOurFragment
import telvenex.com.pojo.Category
import telvenex.com.pojo.MenuItem

import java.util.UUID
import kotlin.math.abs

class TakeOutMenuHeadersAdapter(val myContext: Context, val b2FoodOrderFragment: MenuItemForTakeOurFragment) : FoodMenuAdapter<
        RecyclerView.ViewHolder>(),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Maps a bound position to the header view bound there. A view is added only when none of the
     * keys 0 through size minus one already maps to it.
     */
    var itemView_list : HashMap<Int, View> = HashMap<Int, View>()
    /**
     * Every category row uses the same layout and an empty anonymous holder, so child views are
     * looked up again on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_menu_item, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tv_category_name: TextView = holder.itemView.findViewById(R.id.tv_category_name)
        val tv_totalitems: TextView = holder.itemView.findViewById(R.id.tv_totalitems)
        val llCategoryView: LinearLayout = holder.itemView.findViewById(R.id.llCategoryView)
        val menuitemsRecyclerView: RecyclerView = holder.itemView.findViewById(R.id.menuitemsRecyclerView)
        // A named category shows its bar, and its item list is visible only when is_open is true;
        // null counts as closed. An unnamed category hides the bar and always shows its items.
        if (getItem(position)!!.cat_name != null && getItem(position)!!.cat_name!!.length > 0){
            tv_category_name.text = getItem(position)!!.cat_name
            // Counts every item, not only active ones. With 5 items of which 2 have status "1",
            // this shows "5 Items" but the list holds 2.
            tv_totalitems.text = "" + getItem(position)!!.menu_items.size + " Items"
            llCategoryView.visibility = View.VISIBLE
            if (getItem(position)!!.is_open != null){
                if (getItem(position)!!.is_open!!){
                    menuitemsRecyclerView.visibility = View.VISIBLE
                }else{
                    menuitemsRecyclerView.visibility = View.GONE
                }
            }else{
                menuitemsRecyclerView.visibility = View.GONE
            }
        }else{
            llCategoryView.visibility = View.GONE
            menuitemsRecyclerView.visibility = View.VISIBLE
        }
        // The handler uses the position captured at bind time. It flips is_open and the visibility
        // in place without notifying the adapter, so a later rebind restores the state from
        // is_open. A null state opens the list.
        llCategoryView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {

                if (getItem(position)!!.is_open != null){
                    if (getItem(position)!!.is_open!!){
                        menuitemsRecyclerView.visibility = View.GONE
                        getItem(position)!!.is_open = false
                    }else{
                        menuitemsRecyclerView.visibility = View.VISIBLE
                        getItem(position)!!.is_open = true
                    }
                }else{
                    menuitemsRecyclerView.visibility = View.VISIBLE
                    getItem(position)!!.is_open = true
                }
            }

        })


        // A new nested adapter is built on every bind, so the filtering and stamping below run
        // again each time the row scrolls into view.
        val menu_items: MutableList<MenuItem> = getItem(position)!!.menu_items
        SetMenuitemsList(menuitemsRecyclerView, menu_items, getItem(position)!!)

    }

    /**
     * Only items whose menuitem_status is "1" are listed. Each one is stamped, in the shared list,
     * with its category's ids and name. The !! on the category's ids throws only when at least
     * one item is active.
     */
    private fun SetMenuitemsList(
        menuitemsRecyclerView: RecyclerView,
        menu_items: MutableList<MenuItem>,
        category : Category
    ){
        val menu_items_new: ArrayList<MenuItem> = ArrayList()
        // The range is empty when the category has no items, which leaves an empty nested list.
        for ( i in 0..menu_items.size - 1){
            if (menu_items.get(i).menuitem_status.equals("1")) {
                menu_items.get(i).cat_id = category.cat_id!!
                menu_items.get(i).cat_name = category.cat_name
                menu_items.get(i).menu_Id = category.menu_id!!
                menu_items_new.add(menu_items.get(i))
            }
        }
        // The fragment is passed on to the item adapter, which is where item interaction is
        // handled.
        val adapter: TakeOutMenuItemsAdapter =
            TakeOutMenuItemsAdapter(myContext, menu_items_new, b2FoodOrderFragment)
        // Nested scrolling is turned off so the outer list does the scrolling. A grid with one
        // span lays the items out as a single column.
        ViewCompat.setNestedScrollingEnabled(menuitemsRecyclerView, false)
        menuitemsRecyclerView.layoutManager = GridLayoutManager(myContext, 1)
        menuitemsRecyclerView.adapter = adapter
        menuitemsRecyclerView.setHasFixedSize(false)
        menuitemsRecyclerView.isNestedScrollingEnabled = false
    }

    // Categories are grouped under one header per menu name; unnamed menus share the "Other" header
    override fun getHeaderId(position: Int): Long {
        // A name-based UUID makes the id depend only on the menu name. Categories with equal menu
        // names therefore get the same id and share one header.
        if (getItem(position)!!.menu_name != null && getItem(position)!!.menu_name!!.length > 0){
            return (abs(
                UUID.nameUUIDFromBytes(getItem(position)!!.menu_name!!.toByteArray()).mostSignificantBits
            ))
        }
        // Evaluates to the character code of 'O', which is 79, so every unnamed menu falls under
        // one shared id.
        return "Other".substring(0, 1)[0].toLong()
    }

    /**
     * Writes "menu / category" into the stored header view. If no view is stored at
     * position_section, it instead writes into every view stored at positions 0 through
     * position_section minus 1.
     */
    fun SetClosedSectionTitle(position_section: Int){
        Log.e("itemView_list", " : " + getItem(position_section)!!.cat_name)
        val itemView = itemView_list.get(position_section)
        if (itemView != null){
            if (getItem(position_section) != null){
                Log.e("VIEW_SECTION", "" + getItem(position_section)!!.menu_name + " / " + getItem(position_section)!!.cat_name)
                val textView_section: TextView = itemView.findViewById(R.id.textView)
                if (getItem(position_section) == null){
                    return
                }
                if (getItem(position_section)!!.menu_name != null && getItem(position_section)!!.menu_name!!.length > 0) {
                    textView_section.text = getItem(position_section)!!.menu_name + " / " + getItem(position_section)!!.cat_name

                }else{
                    textView_section.text = "Other / " + getItem(position_section)!!.cat_name
                }
                Log.d("SCROLLINGDOWN", "" + position_section + "_SCROLL_" + getItem(position_section)!!.cat_name)
            }
        }else{
            for (i in 0..position_section - 1){
                 val itemView = itemView_list.get(i)
                if (itemView != null){
                    if (getItem(position_section) != null){
                        Log.e("VIEW_SECTION", "" + getItem(position_section)!!.menu_name + " / " + getItem(position_section)!!.cat_name)
                        val textView_section: TextView = itemView.findViewById(R.id.textView)
                        if (getItem(position_section) == null){
                            return
                        }
                        if (getItem(position_section)!!.menu_name != null && getItem(position_section)!!.menu_name!!.length > 0) {
                            // A closed section keeps its label when it already shows this menu
                            if (getItem(position_section)!!.is_open != null && !getItem(position_section)!!.is_open!!){
                                // Compares the part before the first " / " with the menu name. For
                                // example, "Drinks / Tea" yields "Drinks". The label is rewritten
                                // only when that part differs.
                                if (!textView_section.text.split(" / ").get(0).equals(getItem(position_section)!!.menu_name)){
                                    textView_section.text = getItem(position_section)!!.menu_name + " / " + getItem(position_section)!!.cat_name
                                }
                            }else{
                                textView_section.text = getItem(position_section)!!.menu_name + " / " + getItem(position_section)!!.cat_name
                            }
                        }else{
                            // Unnamed menus follow the same closed-keeps-label rule, but check
                            // against "Other".
                            if (!getItem(position_section)!!.is_open!!){
                                if (!textView_section.text.split(" / ").get(0).equals("Other")){
                                    textView_section.text = "Other / " + getItem(position_section)!!.cat_name
                                }
                            }else{
                                textView_section.text = "Other / " + getItem(position_section)!!.cat_name
                            }
                        }

                        Log.d("SCROLLINGDOWN", "" + position_section + "_SCROLL_" + getItem(position_section)!!.cat_name)
                    }
                }
            }
        }
    }

    /**
     * Uses the same lookup as SetClosedSectionTitle, but writes only the menu name, through
     * SetSectionTitleINView.
     */
    fun SetSectionTitle(position_section: Int){
        Log.e("itemView_list", " : " + getItem(position_section)!!.cat_name)
        val itemView = itemView_list.get(position_section)
        if (itemView != null){
            if (getItem(position_section) != null){
                SetSectionTitleINView(itemView, position_section)
                Log.d("SCROLLINGDOWN", "" + position_section + "_SCROLL_" + getItem(position_section)!!.cat_name)
            }
        }else{
            for (i in 0..position_section - 1){
                val itemView = itemView_list.get(i)
                if (itemView != null){
                    if (getItem(position_section) != null){
                        SetSectionTitleINView(itemView, position_section)
                        Log.d("SCROLLINGDOWN", "" + position_section + "_SCROLL_" + getItem(position_section)!!.cat_name)

                    }
                }
            }
        }
    }


    /**
     * The header label is the R.id.textView inside header1_item_recycler, and that view is what
     * the title methods look up.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.header1_item_recycler,parent, false)
        val holder : RecyclerView.ViewHolder = object: RecyclerView.ViewHolder(view){

        }
        Log.e("VIEW_SECTION", "" + holder.itemView)
        return holder
    }
    /**
     * Stores the header view before labelling it, so the title methods can reach it later.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        Log.e("holder.itemView", " : " + position)
        var is_exist = false
        for (i in 0..itemView_list.size - 1){
            if (itemView_list.get(i) == holder!!.itemView){
                is_exist = true
                break
            }
        }

        if (!is_exist){
            itemView_list.put(position, holder!!.itemView)
            Log.e("holder.itemView", "Added : " + position)
        }
        SetSectionTitleINView(holder!!.itemView, position)

    }

    /**
     * Applies the same named-or-"Other" rule as getHeaderId, so a header's text matches the group
     * its id selects.
     */
    private fun SetSectionTitleINView(itemView: View, position: Int) {
        Log.e("VIEW_SECTION", "" + getItem(position)!!.menu_name + " / " + getItem(position)!!.cat_name)
        val textView_section: TextView = itemView.findViewById(R.id.textView)
        if (getItem(position) == null){
            return
        }
        if (getItem(position)!!.menu_name != null && getItem(position)!!.menu_name!!.length > 0) {
            textView_section.text = getItem(position)!!.menu_name
        }else{
            textView_section.text = "Other"
        }
    }


}
