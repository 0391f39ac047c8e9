/*
 * Shows the toppings of one menu item on the order screen, keeping its own copy of the given
 * toppings (filterList) that sets the row count. Rows are inflated from the topups item layout,
 * but binding fills in nothing, so each row shows the layout as inflated. Deleting removes the
 * same index from both the source list and the copy so the two stay aligned. fragmentCalling puts
 * the fragment held by BaseActivity into the activity's main container.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping

class FoodOrderTopupsAdapter(
        val myContext: Context,
        internal var data: MutableList<Topping>,
        val b2FoodOrderFragment: FoodOrderFragment,
        var menuPosition: Int,
        var menuItem: MenuItem) : RecyclerView.Adapter<FoodOrderTopupsAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(myContext)
    var toppings: MutableList<Topping> = mutableListOf()
    /**
     * The copy is taken once at construction, so changes made to data other than through delete do
     * not change the row count.
     */
    private val filterList = ArrayList<Topping>()

    init {
        filterList.addAll(data)
    }

    /**
     * Position must be a valid index into data. The row leaves both data and filterList, so the
     * row count drops with it.
     */
    fun delete(position: Int) { //removing the row
        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_food_order_topups_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    }

    /**
     * Returning the position gives each row its own view type, so a holder is never reused for a
     * different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int = filterList?.size ?: 0



    fun fragmentCalling() {
        // myContext must be a FragmentActivity and BaseActivity.fragment must be set, or the cast
        // or the !! throws.
        val transaction = (myContext as FragmentActivity).supportFragmentManager
                .openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView
        var model: Topping? = null
        val name: TextView = itemView.findViewById(R.id.topupName)
        val price: TextView = itemView.findViewById(R.id.topupPrice)
        val topUpCheck: CheckBox = itemView.findViewById(R.id.topUpCheck)
        var menuItem: MenuItem? = null
    }
}
