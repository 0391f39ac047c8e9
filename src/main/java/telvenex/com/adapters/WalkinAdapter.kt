/*
 * Shows a list of TablesList rows as a RecyclerView grid with one tile per row. onCreateViewHolder
 * inflates the tile layout, and ViewHolder looks up its three TextViews once. onBindViewHolder
 * then picks the background from the row's image key and writes the table number and seat count.
 * It also shows the time elapsed since in_time, measured against the hour and minute held in
 * MainActivity.G_Hours and G_Min.
 */
package telvenex.com.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.pojo.TablesList

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * ItemModels is the only data source; its size is the item count, and each position indexes
 * straight into it.
 */
class WalkinAdapter(private val mContext: Context, private val ItemModels: ArrayList<TablesList>) :
    RecyclerView.Adapter<WalkinAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalkinAdapter.ViewHolder {
            val v: View
            val layoutInflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The tile is inflated with no parent, so it is not attached here; RecyclerView
            // attaches it when it lays out the holder.
            v = layoutInflater.inflate(R.layout.walkin_grid_adapter, null)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: WalkinAdapter.ViewHolder, position: Int) {

            val model = ItemModels[position]

            // Each image key joins a seat count (2, 4, 6 or 8), a shape and a green or red suffix,
            // and each key maps to one drawable; any other value, including an empty string, falls
            // through to the final else.
            if (model.image == "2rectangle_green") {
                holder.item.setBackgroundResource(R.drawable.rectangle_2_green)
            } else if (model.image == "2rectangle_red") {
                holder.item.setBackgroundResource(R.drawable.rectangle_2_red)
            } else if (model.image == "2square_green") {
                holder.item.setBackgroundResource(R.drawable.square_2_green)
            } else if (model.image == "2square_red") {
                holder.item.setBackgroundResource(R.drawable.square_2_red)
            } else if (model.image == "2circle_green") {
                holder.item.setBackgroundResource(R.drawable.circle_2_green)
            } else if (model.image == "2circle_red") {
                holder.item.setBackgroundResource(R.drawable.circle_2_red)
            }

            else if (model.image == "4circle_green") {
                holder.item.setBackgroundResource(R.drawable.circle_4_green)
            } else if (model.image == "4circle_red") {
                holder.item.setBackgroundResource(R.drawable.circle_4_red)
            } else if (model.image == "4rectangle_green") {
                holder.item.setBackgroundResource(R.drawable.rectangle_4_green)
            } else if (model.image == "4rectangle_red") {
                holder.item.setBackgroundResource(R.drawable.rectangle_4_red)
            } else if (model.image == "4square_green") {
                holder.item.setBackgroundResource(R.drawable.square_4_green)
            } else if (model.image == "4square_red") {
                holder.item.setBackgroundResource(R.drawable.square_4_red)
            }


            else if (model.image == "6circle_green") {
                holder.item.setBackgroundResource(R.drawable.circle_6_green)
            } else if (model.image == "6circle_red") {
                holder.item.setBackgroundResource(R.drawable.circle_6_red)
            } else if (model.image == "6rectangle_green") {
                holder.item.setBackgroundResource(R.drawable.rectangle_6_green)
            } else if (model.image == "6rectangle_red") {
                holder.item.setBackgroundResource(R.drawable.rectangle_6_red)
            } else if (model.image == "6square_green") {
                holder.item.setBackgroundResource(R.drawable.square_6_green)
            }else if (model.image == "6square_red") {
                holder.item.setBackgroundResource(R.drawable.square_6_red)
            }


            else if (model.image == "8circle_green") {
                holder.item.setBackgroundResource(R.drawable.circle_8_green)
            }else if (model.image == "8circle_red") {
                holder.item.setBackgroundResource(R.drawable.circle_8_red)
            }else if (model.image == "8rectangle_green") {
                holder.item.setBackgroundResource(R.drawable.rectangle_8_green)
            }else if (model.image == "8rectangle_red") {
                holder.item.setBackgroundResource(R.drawable.rectangle_8_red)
            }else if (model.image == "8square_green") {
                holder.item.setBackgroundResource(R.drawable.square_8_green)
            }else if (model.image == "8square_red") {
                holder.item.setBackgroundResource(R.drawable.square_8_red)
            }




            else {
                // Only this branch clears the tile text, but the table_no check below runs
                // afterwards, so a non-empty table_no is still shown on the notable background.
                holder.item.setBackgroundResource(R.drawable.notable)
                holder.item.text = ""
            }

            // The seat label is written first and then cleared when table_no is empty, so a row
            // without a number shows neither a seat count nor a number.
            holder.BookedTime.text = "Seats - " + model.no_of_seats
            if (model.table_no == "") {
                holder.BookedTime.text = ""
            } else {
                holder.item.text = model.table_no
            }

            if (model.in_time.isEmpty()) {
                holder.BockedTimeCount.text = ""
            } else {
                val gettime = model.in_time.trim()
                // G_Min is appended without padding, so 12 and 5 give "12:5", which the pattern
                // "HH:mm" still parses as 12:05.
                val stopTime = MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min
                val format = SimpleDateFormat("HH:mm")
                try {
                    val d1 = format.parse(gettime)
                    val d2 = format.parse(stopTime)
                    //in milliseconds
                    val diff = d2.time - d1.time
                    // Both times parse onto the same default day, so the difference is just the
                    // clock gap; for example, in_time "10:15" at 12:05 is 110 minutes, giving
                    // diffMinutes 50, diffHours 1 and the label "01:50".
                    val diffMinutes = diff / (60 * 1000) % 60
                    val diffHours = diff / (60 * 60 * 1000) % 24
                    // Kotlin's % keeps the sign of the dividend, so when in_time is later than the
                    // current time, such as "12:30" at 12:05, diffMinutes is -25 and the label is
                    // set to "00:00".
                    if (diffMinutes <= -1) {
                        holder.BockedTimeCount.text = java.lang.String.format("%02d:%02d", 0, 0)
                    } else {
                        holder.BockedTimeCount.text =
                            java.lang.String.format("%02d:%02d", diffHours, diffMinutes)
                    }

                } catch (e: Exception) {
                    // A time that fails to parse only prints the stack trace, and the count label
                    // is not written on this bind.
                    e.printStackTrace()
                }

            }
        }

        override fun getItemCount(): Int {
            return ItemModels.size
        }

        /**
         * Returning the position gives each position its own view type, so RecyclerView reuses a
         * holder only for the position it was made for.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * The views are found once, when the holder is built, so binding never searches the tile's
         * view tree again.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var item: TextView = itemView.findViewById(R.id.item)
            var BookedTime: TextView = itemView.findViewById(R.id.BookedTime)
            var BockedTimeCount: TextView = itemView.findViewById(R.id.BockedtimeCount)
        }
    }
