/*
 * Shows a list of payment methods, one row per entry in data, with each row showing the method's
 * name. Taps on a row are passed back to the owning fragment through its HandleClickEvent method.
 */
package telvenex.com.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import telvenex.com.R
import telvenex.com.fragment.PaymentOptionstakeOutFragment
import telvenex.com.pojo.PaymentMethodDataModel

class PaymentOptionTakeoutAdapter(
    val myContext: Context,
    internal var data: List<PaymentMethodDataModel>,
    val paymentOptionsFragment: PaymentOptionstakeOutFragment
) : RecyclerView.Adapter<PaymentOptionTakeoutAdapter.MyViewHolder>() {
    /**
     * Created once from myContext in init and reused to inflate every row.
     */
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(myContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The parent is passed so the row's layout params resolve against it, and attachToRoot is
        // false because the RecyclerView adds the view itself.
        val itemView = inflater.inflate(R.layout.adapter_payment_options, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.model = data[position]
        // The !! cannot fail here because model was assigned on the previous line from a list of
        // non-null items.
        holder.txt_payment_method.text = holder.model!!.name
        // The listener reads data[position] at tap time, using the position captured in this bind.
        holder.view.setOnClickListener {
            paymentOptionsFragment.HandleClickEvent(data[position])
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder made for position 3 is only reused for
        // position 3.
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Looks up the name TextView once per inflated row, and model keeps the item last bound to it.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var model: PaymentMethodDataModel? = null
        val txt_payment_method: TextView

        init {
            txt_payment_method = itemView.findViewById<View>(R.id.txt_payment_method_name) as TextView
        }
    }
}
