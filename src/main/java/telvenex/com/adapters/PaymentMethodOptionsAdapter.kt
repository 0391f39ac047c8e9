/*
 * Shows each PaymentMethodDataModel as a row with its name and passes taps to the owning
 * PaymentOptionsFragment. onCreateViewHolder inflates adapter_payment_options rows.
 * onBindViewHolder sets the name text and installs a listener that sends the entry at that
 * position to HandleClickEvent.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.R
import telvenex.com.fragment.PaymentOptionsFragment
import telvenex.com.pojo.PaymentMethodDataModel

/**
 * The fragment is held for the adapter's lifetime and receives every row tap.
 */
class PaymentMethodOptionsAdapter(val myContext:Context, data: MutableList<PaymentMethodDataModel>, val paymentOptionsFragment: PaymentOptionsFragment) : RecyclerView.Adapter<PaymentMethodOptionsAdapter.MyViewHolder>() {

    internal var data = mutableListOf<PaymentMethodDataModel>()
    private val inflater: LayoutInflater = LayoutInflater.from(myContext)

    init {
        this.data = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_payment_options,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.model = data[position]
        holder.txt_payment_method.text = holder.model!!.name

        // Each bind sets a new listener, replacing any listener this holder had from an earlier
        // bind.
        holder.view.setOnClickListener {
            paymentOptionsFragment.HandleClickEvent(data[position])
        }
    }
    /**
     * Returning the position gives every row its own view type, so holders are only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view = itemView
        var model: PaymentMethodDataModel? = null
        val txt_payment_method: TextView = itemView.findViewById(R.id.txt_payment_method_name)
    }
}
