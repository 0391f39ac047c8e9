/*
 * A RecyclerView adapter that lists menu items, each row showing name, formatted price,
 * description, an image, a nested toppings list and quantity controls. The rows read from
 * filterList, a copy of the given list taken at construction. The plus, minus, add and add-to-cart
 * handlers change the bound MenuItem's qty and keep the matching entries in FoodOrderFragment's
 * shared companion list menuItems in step with it. They also call the fragment's deleteCartItem
 * and cartValues, so the fragment must stay valid while rows are shown.
 */
package telvenex.com.adapters

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.BaseActivity.Companion.BMT_Images_URL
import telvenex.com.BaseActivity.Companion.changeColor
import telvenex.com.BaseActivity.Companion.decoratedDecimalFormat
import telvenex.com.BaseActivity.Companion.fragment
import telvenex.com.BaseActivity.Companion.imageDownload
import telvenex.com.R
import telvenex.com.fragment.FoodOrderFragment
import telvenex.com.fragment.FoodOrderFragment.Companion.menuItems
import telvenex.com.pojo.MenuItem
import telvenex.com.pojo.Topping

class FoodOrderAdapter(
    val myContext: Context,
    data: MutableList<MenuItem>,
    val b2FoodOrderFragment: FoodOrderFragment
) : RecyclerView.Adapter<FoodOrderAdapter.MyViewHolder>() {

    /**
     * Created once in init from myContext and reused for every row.
     */
    private var inflater: LayoutInflater
    /**
     * A separate list that starts with the same items as data; binding and getItemCount read only
     * this list.
     */
    private var filterList: MutableList<MenuItem>
    /**
     * The empty default is replaced in init by the list passed to the constructor, which is stored
     * as the same reference and not copied.
     */
    internal var data: MutableList<MenuItem> = emptyList<MenuItem>().toMutableList()

    /**
     * Removes by index from both lists, so it assumes data and filterList hold the same item at
     * that position; an index outside either list throws before the removal is notified.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        filterList.removeAt(position)
        notifyItemRemoved(position)
    }

    init {
        inflater = LayoutInflater.from(myContext)
        this.data = data
        filterList = ArrayList()
        filterList.addAll(this.data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_food_order_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Looks up every child view once per holder; the casts throw if the row layout changes a
     * view's type.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image_: ImageView
        val name: TextView
        val price: TextView
        val desc: TextView
        val addBtn: TextView
        val qtyLayout: LinearLayout
        val minus: TextView
        val plus: TextView
        val count: TextView
        val topups: TextView
        val topupsRecyclerView: RecyclerView
        val topUpsLayout: RelativeLayout
        val addToCart: Button
        /**
         * The item last bound to this holder; the click listeners read it at click time.
         */
        var model: MenuItem? = null

        init {
            image_ = view.findViewById<View>(R.id.foodItemImg) as ImageView
            name = view.findViewById<View>(R.id.foodItemName) as TextView
            price = view.findViewById<View>(R.id.price) as TextView
            desc = view.findViewById<View>(R.id.desc) as TextView
            addBtn = view.findViewById<View>(R.id.addBtn) as TextView
            qtyLayout = view.findViewById<View>(R.id.qty_layout) as LinearLayout
            minus = view.findViewById<View>(R.id.minus) as TextView
            plus = view.findViewById<View>(R.id.plus) as TextView
            count = view.findViewById<View>(R.id.count) as TextView

            topups = view.findViewById<View>(R.id.topups) as TextView
            topupsRecyclerView = view.findViewById<View>(R.id.topupsRecyclerView) as RecyclerView
            topUpsLayout = view.findViewById<View>(R.id.topUpsLayout) as RelativeLayout
            addToCart = view.findViewById<View>(R.id.addToCart) as Button
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The row's MenuItem object itself is bound, not a copy, so the qty changes below write
        // straight into the adapter's list.
        var model: MenuItem = filterList.get(position)
        holder.model = model

        holder.name.text = holder.model!!.menuitem_name
        holder.price.text = decoratedDecimalFormat(holder.model!!.menuitem_price)
        holder.desc.text = holder.model!!.menuitem_desc

        if (BMT_Images_URL != null && BMT_Images_URL!!.isNotEmpty() && holder.model!!.menuitem_images.isNotEmpty()) {
            // This overwrites model.images with the full URL of the first image on every bind; an
            // item without images shows no_image.
            holder.model!!.images = "$BMT_Images_URL/" + holder.model!!.menuitem_images[0]
            imageDownload(myContext, holder.model!!.images, holder.image_)
        } else {
            holder.image_.setImageResource(R.drawable.no_image)
        }

        /** TopUps - BEGIN **/
        setDataToToppingsRV(holder.topupsRecyclerView, holder.model!!.menuitem_toppings as ArrayList<Topping>, b2FoodOrderFragment, position, holder.model!!)
        /** TopUps - END **/

        if (holder.model!!.qty > 0) {
            // There is no else branch, so a reused holder keeps whatever visibility it last had
            // when qty is 0.
            holder.qtyLayout.visibility = View.VISIBLE
            holder.topUpsLayout.visibility = View.VISIBLE
            holder.addBtn.visibility = View.GONE
            holder.count.text = holder.model!!.qty.toString()
        }

        holder.addBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // For an item whose cart_status is "true" but with qty 0f, the user is asked
                // before the quantity is reset; otherwise the row switches straight to the
                // quantity controls with qty 1f.
                if (holder.model!!.cart_status == "true" && holder.model!!.qty == 0f) {
                    itemReplaceAlert(myContext, holder.qtyLayout, holder.topUpsLayout, holder.addBtn, holder.model!!)
                } else {
                    holder.qtyLayout.visibility = View.VISIBLE
                    holder.topUpsLayout.visibility = View.VISIBLE
                    holder.addBtn.visibility = View.GONE
                    holder.model!!.qty = 1f
                }
            }
        })

        //Increase Quantity Functionality
        holder.plus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                holder.qtyLayout.visibility = View.VISIBLE
                holder.topUpsLayout.visibility = View.VISIBLE
                // The new count comes from the label, not from model.qty; with label "2" the count
                // becomes 3, model.qty goes up by one, and the menuItems entry with the same id
                // gets 3f.
                var count: Int = holder.count.text.toString().trim().toInt()
                count++
                holder.model!!.qty++
                for (i in menuItems.indices) {
                    if (menuItems[i].menuitem_id == holder.model!!.menuitem_id) {
                        Log.i("Count", "" + count)
                        menuItems[i].qty = count.toFloat()
                    }
                }
                holder.count.text = count.toString()
            }
        })

        //Decrease Quantity / Remove From Cart Functionality
        holder.minus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                holder.qtyLayout.visibility = View.VISIBLE
                holder.topUpsLayout.visibility = View.VISIBLE
                // With label "1", count becomes 0. The label is still above 0, so model.qty drops
                // and the matching menuItems entry gets 0f. With label "0", count is -1, the
                // quantities are left alone and the label shows "0".
                var count: Int = holder.count.text.toString().trim().toInt()
                count--
                if (holder.count.text.toString().toInt() > 0) {
                    holder.model!!.qty--
                    for (i in menuItems.indices) {
                        if (menuItems[i].menuitem_id == holder.model!!.menuitem_id) {
                            Log.i("Count", "" + count)
                            menuItems[i].qty = count.toFloat()
                        }
                    }
                }
                holder.count.text = if (count >= 0) count.toString() else "0"

                // On reaching zero the row goes back to the Add button and the label is preset to
                // "1". Each menuItems entry with this id is passed to deleteCartItem and removed.
                if (count == 0) {
                    holder.count.text = "1"
                    holder.qtyLayout.visibility = View.GONE
                    holder.addBtn.visibility = View.VISIBLE
                    holder.topUpsLayout.visibility = View.GONE
                    for (i in menuItems.indices) {
                        try {
                            if (menuItems[i].menuitem_id == holder.model!!.menuitem_id) {
                                b2FoodOrderFragment.deleteCartItem(holder.model!!)
                                menuItems.removeAt(i)
                            }
                        } catch (ex: Exception) {
                            // the index may run past the list once an item was removed
                        }
                    }
                }
            }
        })

        holder.image_.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                holder.topUpsLayout.visibility = View.VISIBLE
            }
        })

        // Both arrow drawables are passed to changeColor on every bind, before the toppings toggle
        // below swaps between them.
        changeColor(myContext, R.mipmap.down_arrow_hash_white)
        changeColor(myContext, R.mipmap.up_arrow_hash)

        holder.topups.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Toggles the toppings list and puts the matching arrow on the right side of the
                // label: the down arrow while hidden, the up arrow while shown.
                if (holder.topupsRecyclerView.visibility == View.VISIBLE) {
                    holder.topupsRecyclerView.visibility = View.GONE
                    changeColor(myContext, R.mipmap.down_arrow_hash_white)
                    holder.topups.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down_arrow_hash_white, 0)
                } else {
                    holder.topupsRecyclerView.visibility = View.VISIBLE
                    changeColor(myContext, R.mipmap.up_arrow_hash)
                    holder.topups.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up_arrow_hash, 0)
                }
            }
        })

        holder.addToCart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                holder.topUpsLayout.visibility = View.VISIBLE
                // Checked with equals so that pressing twice does not add the same object twice.
                if (!menuItems.contains(holder.model!!)) {
                    menuItems.add(holder.model!!)
                }

                Log.i("toppingsSize", "" + holder.model!!.menuitem_toppings.size)
                Log.i("cartItemssSize", "" + menuItems.size)

                // Calls cartValues with each index whose entry has the same id as this item, so
                // duplicate ids trigger more than one call.
                for (i in 0 until menuItems.size) {
                    if (menuItems[i].menuitem_id == holder.model!!.menuitem_id) {
                        b2FoodOrderFragment.cartValues(i)
                        Log.i("cartValues", "b2FoodOrderFragment.cartValues(i)")
                    }
                }
                holder.qtyLayout.visibility = View.VISIBLE
                holder.addBtn.visibility = View.GONE
                holder.topUpsLayout.visibility = View.GONE
            }
        })
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position;
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Swaps the shared BaseActivity fragment into frame_container. myContext must be a
     * FragmentActivity and fragment must not be null, or the cast or the !! throws.
     */
    fun fragmentCalling() {
        val ft = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        ft.replace(R.id.frame_container, fragment!!)
        ft.commit()
    }

    /**
     * Builds a new FoodOrderTopupsAdapter on every bind, passing the row position and the bound
     * item. Nested scrolling is turned off so the inner list does not take scroll gestures from
     * the outer one.
     */
    private fun setDataToToppingsRV(topupsRecyclerView: RecyclerView, topupsList: ArrayList<Topping>,
                                   b2FoodOrderFragment: FoodOrderFragment, position: Int, menuItem: MenuItem){
        ViewCompat.setNestedScrollingEnabled(topupsRecyclerView, false)
        val adapter = FoodOrderTopupsAdapter(myContext, topupsList, b2FoodOrderFragment, position, menuItem)
        topupsRecyclerView.layoutManager = LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false)
        topupsRecyclerView.itemAnimator = DefaultItemAnimator()
        topupsRecyclerView.adapter = adapter
        topupsRecyclerView.setHasFixedSize(true)
        topupsRecyclerView.isNestedScrollingEnabled = false
        adapter.notifyDataSetChanged()
    }

    /**
     * The dialog is shown before its views are looked up, so the labels and listeners are set on a
     * visible popup. Since it can be cancelled, back or an outside tap dismisses it and changes
     * nothing.
     */
    fun itemReplaceAlert(c: Context, qtyLayout: LinearLayout, topUpsLayout: RelativeLayout, addBtn: TextView, model: MenuItem) {
        val dialog = Dialog(c)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_exit)
        dialog.setCancelable(true)
        dialog.show()

        val msg = dialog.findViewById<View>(R.id.msg) as TextView
        msg.text = "This item is already in cart, do you want to reset it?"

        val button = dialog.findViewById<View>(R.id.proceed) as Button
        button.text = "Yes"

        // Yes resets the item to qty 1f, shows its quantity controls and asks the fragment to
        // delete the item's current cart entry.
        dialog.findViewById<View>(R.id.proceed).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dialog.cancel()
                qtyLayout.visibility = View.VISIBLE
                topUpsLayout.visibility = View.VISIBLE
                addBtn.visibility = View.GONE
                model.qty = 1f
                b2FoodOrderFragment.deleteCartItem(model)
            }
        })
        val button1 = dialog.findViewById<View>(R.id.cancel) as Button
        button1.text = "No"

        // No only closes the dialog, leaving the row and the item unchanged.
        dialog.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dialog.cancel()
            }
        })
    }
}
