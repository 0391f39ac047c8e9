/*
 * Draws the same table tiles as a RecyclerView grid for choosing tables, with a tick icon on each
 * tile that can be picked. onCreateViewHolder inflates the selectable tile layout, and ViewHolder
 * finds its four views once. onBindViewHolder first sets the tick from the row's seat count,
 * booked status and isTableSelected. It then sets the background, table number, seat count and
 * elapsed time the same way WalkinAdapter does. The adapter never changes isTableSelected itself,
 * so a new tick state appears only after the row is changed elsewhere and bound again.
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
import java.util.ArrayList

/**
 * Positions index ItemModels directly, and its size is the item count.
 */
class WalkinAdapterForEditTables(private val mContext: Context, private val ItemModels: ArrayList<TablesList>) :
    RecyclerView.Adapter<WalkinAdapterForEditTables.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalkinAdapterForEditTables.ViewHolder {
            val v: View
            val layoutInflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // This layout adds img_selected to the plain tile; it is inflated without a parent,
            // and RecyclerView attaches it later.
            v = layoutInflater.inflate(R.layout.walkin_grid_adapter_select_table, null)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: WalkinAdapterForEditTables.ViewHolder, position: Int) {

            val model = ItemModels[position]
            // Logs the selection flag at error level on every bind, so scrolling writes one log
            // line per tile shown.
            Log.e("IS SELECTED", "" + model.isTableSelected)
            // The tick shows only when both strings match: a seat count other than "0" and a
            // booked_Status equal to "0". For example, no_of_seats "4" with booked_Status "1"
            // hides the icon with GONE, so it takes no space in the tile.
            if (model.no_of_seats != "0" && model.booked_Status == "0") {
                holder.img_selected.visibility = View.VISIBLE
                if (model.isTableSelected) {
                    holder.img_selected.setImageResource(R.mipmap.ok)
                } else {
                    holder.img_selected.setImageResource(R.drawable.ic_tick_unchecked)
                }
            } else {
                holder.img_selected.visibility = View.GONE
            }

            // Keys are compared as exact strings, so a key with different case or extra spaces
            // misses every branch and gets the notable background.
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
                // The text cleared here is written again below whenever table_no is non-empty,
                // because that check runs after this chain.
                holder.item.setBackgroundResource(R.drawable.notable)
                holder.item.text = ""
            }

            holder.BookedTime.text = "Seats - " + model.no_of_seats
            // An empty table_no clears the seat label that was just written and leaves the tile
            // text as the image branch set it.
            if (model.table_no == "") {
                holder.BookedTime.text = ""
            } else {
                holder.item.text = model.table_no
            }

            if (model.in_time.isEmpty()) {
                holder.BockedTimeCount.text = ""
            } else {
                val gettime = model.in_time.trim()
                // The minute is not zero-padded, such as "9:7", but the lenient "HH:mm" parse
                // still reads it as 09:07.
                val stopTime = MainActivity.G_Hours.toString() + ":" + MainActivity.G_Min
                val format = SimpleDateFormat("HH:mm")
                try {
                    val d1 = format.parse(gettime)
                    val d2 = format.parse(stopTime)
                    //in milliseconds
                    val diff = d2.time - d1.time
                    // For example, in_time "18:40" at 20:15 gives a gap of 95 minutes, so
                    // diffMinutes is 35, diffHours is 1 and the label reads "01:35".
                    val diffMinutes = diff / (60 * 1000) % 60
                    val diffHours = diff / (60 * 60 * 1000) % 24
                    // A later in_time, such as "20:30" at 20:15, gives diffMinutes -15 because %
                    // keeps the sign of the dividend, and the label then reads "00:00".
                    if (diffMinutes <= -1) {
                        holder.BockedTimeCount.text = java.lang.String.format("%02d:%02d", 0, 0)
                    } else {
                        holder.BockedTimeCount.text =
                            java.lang.String.format("%02d:%02d", diffHours, diffMinutes)
                    }

                } catch (e: Exception) {
                    // On a parse failure, only the stack trace is printed, and this bind does not
                    // set the count label.
                    e.printStackTrace()
                }

            }
        }

        override fun getItemCount(): Int {
            return ItemModels.size
        }

        /**
         * Each position is its own view type, so holders are never shared between positions, and
         * each visible tile gets its own inflated layout.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * The tile's TextViews and the tick ImageView are found once here and reused on every bind
         * of this holder.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var item: TextView = itemView.findViewById(R.id.item)
            var BookedTime: TextView = itemView.findViewById(R.id.BookedTime)
            var BockedTimeCount: TextView = itemView.findViewById(R.id.BockedtimeCount)
            var img_selected: ImageView = itemView.findViewById(R.id.img_selected)
        }
    }
