/*
 * Click listener that expands or collapses one reservation row. The details section's current
 * visibility decides the new state, and the person-info section is set to match it.
 */
package telvenex.com.Reservations

import android.view.View

class DetailsToggleListener(private val holder: ReservationsAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        if (holder.detailsLL__.visibility == View.VISIBLE) {
            holder.detailsLL__.visibility = View.GONE
            holder.ll_person_info.visibility = View.GONE
        } else {
            holder.detailsLL__.visibility = View.VISIBLE
            holder.ll_person_info.visibility = View.VISIBLE
        }
    }
}
