/*
 * Fills the home-screen grid of tables from a list of TablesList rows, using the same
 * walkin_grid_adapter_select_table cell. onBindViewHolder derives the tick visibility from seat
 * count and booked status, picks a background from the row's image key, and writes the table
 * number and a seat label. It also shows an elapsed-time counter computed against
 * MainActivity.G_Hours and G_Min. Those two shared values are read on every bind, so the displayed
 * counters are only as fresh as the last rebind.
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
 * Rows are read by adapter position from ItemModels, so any change to this list needs a matching
 * notify call before the next layout.
 */
class WalkinAdapterForSelectTablesHomeScreen(
    private val mContext: Context,
    private val ItemModels: ArrayList<TablesList>
) :
    RecyclerView.Adapter<WalkinAdapterForSelectTablesHomeScreen.ViewHolder>() {

    /**
     * Holds the cell's label, seat text, counter and tick image, found once per inflated cell.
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
     * Returning the position as the view type keeps a separate holder pool per row, so a cell is
     * never rebound to a different table.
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
        val itemModels: TablesList = ItemModels[position]

        Log.e("IS SELECTED", "" + itemModels.isTableSelected)

        // A row shows a tick only when it has seats and its booked status equals "0". Its
        // selection flag then chooses between the ok and unchecked images.
        if (itemModels.no_of_seats == "0" || !itemModels.booked_Status
                .equals("0")
        ) {
            holder.img_selected.visibility = View.GONE
        } else {
            holder.img_selected.visibility = View.VISIBLE
            if (itemModels.isTableSelected) {
                holder.img_selected.setImageResource(R.mipmap.ok)
            } else {
                holder.img_selected.setImageResource(R.drawable.ic_tick_unchecked)
            }
        }

        // The key is matched by exact string; for example "8circle_green" gives circle_8_green. An
        // unmatched or differently cased key gets the notable background and an empty label.
        if (itemModels.image.equals("2rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_2_green)
        } else if (itemModels.image.equals("2rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_2_red)
        } else if (itemModels.image.equals("2square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_2_green)
        } else if (itemModels.image.equals("2square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_2_red)
        } else if (itemModels.image.equals("2circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_2_green)
        } else if (itemModels.image.equals("2circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_2_red)
        } else if (itemModels.image.equals("4circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_4_green)
        } else if (itemModels.image.equals("4circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_4_red)
        } else if (itemModels.image.equals("4rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_4_green)
        } else if (itemModels.image.equals("4rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_4_red)
        } else if (itemModels.image.equals("4square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_4_green)
        } else if (itemModels.image.equals("4square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_4_red)
        } else if (itemModels.image.equals("6circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_6_green)
        } else if (itemModels.image.equals("6circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_6_red)
        } else if (itemModels.image.equals("6rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_6_green)
        } else if (itemModels.image.equals("6rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_6_red)
        } else if (itemModels.image.equals("6square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_6_green)
        } else if (itemModels.image.equals("6square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_6_red)
        } else if (itemModels.image.equals("8circle_green")) {
            holder.item.setBackgroundResource(R.drawable.circle_8_green)
        } else if (itemModels.image.equals("8circle_red")) {
            holder.item.setBackgroundResource(R.drawable.circle_8_red)
        } else if (itemModels.image.equals("8rectangle_green")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_8_green)
        } else if (itemModels.image.equals("8rectangle_red")) {
            holder.item.setBackgroundResource(R.drawable.rectangle_8_red)
        } else if (itemModels.image.equals("8square_green")) {
            holder.item.setBackgroundResource(R.drawable.square_8_green)
        } else if (itemModels.image.equals("8square_red")) {
            holder.item.setBackgroundResource(R.drawable.square_8_red)
        } else {
            holder.item.setBackgroundResource(R.drawable.notable)
            holder.item.setText("")
        }


        // This is overwritten with an empty string below when table_no is empty, so only rows with
        // a table number keep "Seats - n".
        holder.BookedTime.setText("Seats - " + itemModels.no_of_seats)

        if (itemModels.table_no == "") {
            holder.BookedTime.text = ""
        } else {
            holder.item.text = itemModels.table_no
        }
        // With no in-time the counter is blank. Otherwise it is recomputed from the stored in-time
        // on every bind.
        if (itemModels.in_time.length == 0) {
            holder.BockedTimeCount.text = ""
        } else {

            val gettime = itemModels.in_time.trim()


            // The current clock time is assembled from the shared hour and minute. The in-time is
            // parsed with the same HH:mm format, so the two differ only by time of day.
            val stopTime = "" + MainActivity.G_Hours + ":" + MainActivity.G_Min
            val format = SimpleDateFormat("HH:mm")

            // Time elapsed since the in-time, shown as HH:mm
            try {
                val d1 = format.parse(gettime)
                val d2 = format.parse(stopTime)
                // The gap is plain milliseconds within one day. For example, "09:00" against
                // "11:05" is 7,500,000 ms, or 125 minutes, giving diffMinutes 5 and diffHours 2,
                // shown as "02:05".
                val difference = d2.time - d1.time

                val diffMinutes = difference / (60 * 1000) % 60
                val diffHours = difference / (60 * 60 * 1000) % 24
                // A negative gap keeps its sign through Long division. For example, in-time
                // "22:30" against "01:00" is -1290 minutes, so diffMinutes is -30 and the counter
                // falls back to "00:00".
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
                // A parse failure is only printed, leaving the counter text as it was before this
                // bind.
                e.printStackTrace()
            }

        }


    }

    /**
     * The row count comes straight from ItemModels, so it always matches the positions that
     * binding indexes.
     */
    override fun getItemCount(): Int {
        return ItemModels.size

    }

}
