/*
 * Scroll listener that only logs RecyclerView scroll-state changes at error level under the tag
 * newState. Settling is logged as SCROLL_STATE_FLING, dragging as SCROLL_STATE_TOUCH_SCROLL and
 * any other state as "Do Something"; onScrolled only calls the default.
 */
package telvenex.com.fragment

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

internal class SetMenuItemsScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_SETTLING -> Log.e("newState", "SCROLL_STATE_FLING")
            RecyclerView.SCROLL_STATE_DRAGGING -> Log.e("newState", "SCROLL_STATE_TOUCH_SCROLL")
            else -> {
                //The RecyclerView is not currently scrolling.
                Log.e("newState", "Do Something")
            }
        }
    }
}
