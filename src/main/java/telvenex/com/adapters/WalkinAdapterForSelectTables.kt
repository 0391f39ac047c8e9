/*
 * Binds a list of TablesList rows to grid cells for choosing tables, inflating one
 * walkin_grid_adapter_select_table cell per row. onBindViewHolder reads each row's seat count,
 * booked status, selection flag, image key, table number and in-time. It turns them into a tick
 * icon, a shaped and coloured background, a seat label and an elapsed-time counter. The counter
 * compares the row's in-time with the hour and minute held in the shared MainActivity.G_Hours and
 * G_Min, so its text changes only when the row is bound again.
 */
package telvenex.com.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.pojo.TablesList
import java.text.SimpleDateFormat

/**
 * ItemModels is indexed directly by adapter position, so the adapter must be notified whenever the
 * list changes or positions and getItemCount() will disagree with the data.
 */
class WalkinAdapterForSelectTables(
    private val mContext: Context,
    private val ItemModels: ArrayList<TablesList>
) :
    RecyclerView.Adapter<WalkinAdapterForSelectTables.ViewHolder>() {

    /**
     * Looks up the four child views once, when the holder is created, so binding does not search
     * the cell layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item: TextView
        var BookedTime: TextView
        var BockedTimeCount: TextView
        var img_selected: ImageView

        init {
            this.item = itemView.findViewById(R.id.item)
            this.BookedTime = itemView.findViewById(R.id.BookedTime)
            this.BockedTimeCount = itemView.findViewById(R.id.BockedtimeCount)
            img_selected = itemView.findViewById(R.id.img_selected)

        }
    }

    /**
     * Each position becomes its own view type, so RecyclerView hands a holder back only to the
     * position it was created for, and onCreateViewHolder runs once per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val v: View = inflater.inflate(R.layout.walkin_grid_adapter_select_table, null)


        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemModels: TablesList = ItemModels.get(position)

        Log.e("IS SELECTED", itemModels.isTableSelected().toString() + "")

        // The tick is hidden when the table has zero seats or its booked status is anything but
        // "0". Only a free table with seats shows an icon: ok when isTableSelected() is true,
        // unchecked otherwise.
        if (itemModels.getNo_of_seats() == "0" || !itemModels.getBooked_Status()
                .equals("0")
        ) {
            holder.img_selected.setVisibility(View.GONE)
        } else {
            holder.img_selected.setVisibility(View.VISIBLE)
            if (itemModels.isTableSelected()) {
                holder.img_selected.setImageResource(R.mipmap.ok)
            } else {
                holder.img_selected.setImageResource(R.drawable.ic_tick_unchecked)
            }
        }

        // The image key joins seat count, shape and colour; for example "4square_red" selects
        // square_4_red. Any key outside the list falls to the notable background and blanks the
        // cell label.
        if (itemModels.getImage().equals("2rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_2_green)
        } else if (itemModels.getImage().equals("2rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_2_red)
        } else if (itemModels.getImage().equals("2square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_2_green)
        } else if (itemModels.getImage().equals("2square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_2_red)
        } else if (itemModels.getImage().equals("2circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_2_green)
        } else if (itemModels.getImage().equals("2circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_2_red)
        } else if (itemModels.getImage().equals("4circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_4_green)
        } else if (itemModels.getImage().equals("4circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_4_red)
        } else if (itemModels.getImage().equals("4rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_4_green)
        } else if (itemModels.getImage().equals("4rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_4_red)
        } else if (itemModels.getImage().equals("4square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_4_green)
        } else if (itemModels.getImage().equals("4square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_4_red)
        } else if (itemModels.getImage().equals("6circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_6_green)
        } else if (itemModels.getImage().equals("6circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_6_red)
        } else if (itemModels.getImage().equals("6rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_6_green)
        } else if (itemModels.getImage().equals("6rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_6_red)
        } else if (itemModels.getImage().equals("6square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_6_green)
        } else if (itemModels.getImage().equals("6square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_6_red)
        } else if (itemModels.getImage().equals("8circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_8_green)
        } else if (itemModels.getImage().equals("8circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_8_red)
        } else if (itemModels.getImage().equals("8rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_8_green)
        } else if (itemModels.getImage().equals("8rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_8_red)
        } else if (itemModels.getImage().equals("8square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_8_green)
        } else if (itemModels.getImage().equals("8square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_8_red)
        } else {
            holder.item.setBackgroundResource(R.drawable.notable)
            holder.item.setText("")
        }


        // This is set first and then cleared below when the table number is empty, so such a row
        // shows no seat label and its cell text stays as the image branch left it.
        holder.BookedTime.setText("Seats - " + itemModels.getNo_of_seats())

        if (itemModels.getTable_no() == "") {
            holder.BookedTime.setText("")
        } else {
            holder.item.setText(itemModels.getTable_no())
        }
        // An empty in-time blanks the counter. Otherwise the counter shows hours and minutes
        // elapsed since the in-time.
        if (itemModels.getIn_time().length == 0) {
            holder.BockedTimeCount.setText("")
        } else {

            val gettime = itemModels.getIn_time().trim()


            // Both this string and the in-time are parsed with the same HH:mm pattern, so only the
            // time of day takes part and no date is compared.
            val stopTime = "" + MainActivity.G_Hours + ":" + MainActivity.G_Min
            val format = SimpleDateFormat("HH:mm")

            // Time elapsed since the in-time, shown as HH:mm
            try {
                val d1 = format.parse(gettime)
                val d2 = format.parse(stopTime)
                // Both times land on the same day, so the difference is plain milliseconds between
                // two clock times. For example, in-time "10:15" against "12:40" gives 8,700,000
                // ms, which is 145 minutes, so diffMinutes is 25, diffHours is 2 and the counter
                // reads "02:25".
                val difference = d2.getTime() - d1.getTime()

                val diffMinutes = difference / (60 * 1000) % 60
                val diffHours = difference / (60 * 60 * 1000) % 24
                // An in-time later than the stop time gives a negative difference, and Long
                // division keeps the sign. For example, "23:50" against "00:10" gives diffMinutes
                // -40, so the counter shows "00:00".
                if (diffMinutes <= -1) {
                    val actualTime =
                        java.lang.String.format("%02d:%02d", 0, 0)

                    holder.BockedTimeCount.setText(actualTime)
                } else {
                    val actualTime =
                        java.lang.String.format("%02d:%02d", diffHours, diffMinutes)

                    holder.BockedTimeCount.setText(actualTime)
                }

            } catch (e: Exception) {
                // A time that fails to parse is only printed, so the counter keeps whatever text
                // it already held.
                e.printStackTrace()
            }

        }


    }

    /**
     * Counts rows straight from ItemModels, which are the same positions onBindViewHolder reads.
     */
    override fun getItemCount(): Int {
        return ItemModels.size

    }

}
