/*
 * Binds kitchen orders into RecyclerView rows showing table number, order type and kot id, and
 * gives each bound row a task on the shared Timer that recomputes, once a second, the time since
 * the order's start. The task runs off the main thread, then posts the work to the row's label,
 * where getDateFromMillis both formats the duration and recolours the row. Tapping a row hands its
 * model and screen position to the fragment's popup. Cancelling the Timer stops every row's task
 * at once.
 */
package telvenex.com.adapters

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.BaseActivity
import telvenex.com.R
import telvenex.com.kitchen.KitchenFragment
import telvenex.com.pojo.KitchenOrdersDetailModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class KitchenOrdersAdapter(val myContext: Context, data: List<KitchenOrdersDetailModel>,val kitchenFragment: KitchenFragment) : RecyclerView.Adapter<KitchenOrdersAdapter.MyViewHolder>(){

    /**
     * Replaced in init by the constructor list; both binding and getItemCount read this field.
     */
    internal var data = emptyList<KitchenOrdersDetailModel>()
    private val inflater: LayoutInflater
    var timeInMilliseconds:Long=0
    var timeSwapBuff:Long=0
    var updatedTime:Long=0
    private val customHandler = Handler()
    private var startTime:Long=0
    /**
     * One Timer thread is shared by every row, so all elapsed-time tasks run on it in turn. It is
     * cancelled when the adapter leaves its list, and when the board closes.
     */
    internal var T = Timer()
    init {
        inflater = LayoutInflater.from(myContext)
        this.data = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.row_kitchen_order_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Each bind schedules a fresh task, so a row keeps ticking after it scrolls off until it is
     * bound again or the Timer is cancelled.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.model = data[position]

        if (holder.model!!.table_no.equals("Pick Up") || holder.model!!.table_no.toLowerCase().equals("delivery")){

            holder.txt_tableNumber.text = "TB: ${holder.model!!.table_no}"
            holder.txt_tokenNumber.text = "${holder.model!!.ordertype} : ${holder.model!!.kotid}"
        }else{

            holder.txt_tableNumber.text = "TB: ${holder.model!!.table_no}"
            holder.txt_tokenNumber.text = "${holder.model!!.ordertype} : ${holder.model!!.kotid}"
        }

        // Refresh the elapsed-time label every second; a holder bound again drops its old task
        holder.task?.cancel()
        holder.task = object : TimerTask() {
            override fun run() {
                try {

                    val starttime = holder.model!!.starttime

                    val currenttime = BaseActivity.getCurrentDateTime()
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                    // Both times must match "yyyy-MM-dd HH:mm:ss". A start time missing or in
                    // another format leaves this row's label as it is; the other rows go on.
                    val date1: Date = simpleDateFormat.parse(starttime)
                    val date2: Date = simpleDateFormat.parse(currenttime)

                    // Milliseconds between the start and now, e.g. start 12:00:00 and now 12:16:05
                    // give 965000.
                    val different = date2!!.time - date1!!.time

                    // getDateFromMillis runs inside the posted Runnable, so the text and the
                    // background colour are both changed on the main thread.
                    holder.txt_orderTimer.post(Runnable { holder.txt_orderTimer.setText(getDateFromMillis(different, holder.rrTableMain)) })
                } catch (e: Exception) {
                }

            }


        }
        // The first run is one second after binding, then one every second.
        T!!.scheduleAtFixedRate(holder.task, 1000, 1000)


        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {

                val location = IntArray(2)
                // Fills location with the row's top-left corner in screen coordinates, which the
                // popup receives as x and y.
                holder.view.getLocationOnScreen(location)

                val x = location[0]
                val y = location[1]

                kitchenFragment.KitchenOrderPopup(holder.model!!,myContext,x,y)
            }

        })

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view=itemView
        val txt_tableNumber: TextView=itemView.findViewById<TextView>(R.id.txt_tableNumber)
        val txt_tokenNumber: TextView=itemView.findViewById<TextView>(R.id.txt_tokenNumber)
        val txt_orderTimer: TextView=itemView.findViewById<TextView>(R.id.txt_orderTimer)
        val rrTableMain: RelativeLayout=itemView.findViewById<RelativeLayout>(R.id.rrTableMain)
        var model: KitchenOrdersDetailModel?=null
        var task: TimerTask?=null

    }
    /**
     * Formats the duration and, as a side effect, sets the row's background colour from the total
     * minutes elapsed.
     */
    fun  getDateFromMillis(different:Long,relativeLayout: RelativeLayout):String {

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60

        // Integer division drops the leftover milliseconds, so 965000 becomes 965 seconds.
        val seconds = different / 1000

        var elapsedDays:Int = (seconds / 86400).toInt()

        var hours = 0
        // Total whole minutes, e.g. 3725 s gives 62, which the block below splits into 1 hour and
        // 2 minutes.
        var minutes:Int = seconds.toInt() / 60
        var mintodisplay:Int = seconds.toInt() / 60
        // Amounts to seconds % 60, since 86400 and 3600 are both multiples of 60; 3725 s leaves 5.
        var elapsedSeconds: Int = (seconds % 86400 % 3600 % 60).toInt()


        if (minutes>=60){
            hours = minutes/60
            minutes%=60
        }

        // Uses the unsplit minute count, so 62 minutes is red: green under 15, orange from 15 to
        // 19, red from 20.
        if (mintodisplay<15){

            relativeLayout.setBackgroundColor(myContext.resources.getColor(R.color.Green))

        }else if (mintodisplay>=15 && mintodisplay<20){

            relativeLayout.setBackgroundColor(myContext.resources.getColor(R.color.Orange))

        }else if (mintodisplay>=20){

            relativeLayout.setBackgroundColor(myContext.resources.getColor(R.color.Red))
        }

        // The hour field appears only past 60 minutes, e.g. "01:02:05" versus "16:05"; hours are
        // not wrapped into days, so they can exceed 24.
        if (hours>0){
            return String.format("%02d:%02d:%02d",hours,minutes,elapsedSeconds)
        }else{
            return String.format("%02d:%02d",minutes,elapsedSeconds)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * A board loaded again gets a new adapter; the old one's clocks stop with its Timer.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        T.cancel()
    }

    /**
     * Every position returns its own view type, so a recycled holder is only offered back to the
     * position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
