package telvenex.com.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Pads every cell of a grid by the given dimension on all four sides.
 */
class RecyclerViewItemPadding(context: Context, @DimenRes itemPaddingId: Int) : RecyclerView.ItemDecoration() {

    private val itemPadding: Int = context.resources.getDimensionPixelSize(itemPaddingId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(itemPadding, itemPadding, itemPadding, itemPadding)
    }
}
