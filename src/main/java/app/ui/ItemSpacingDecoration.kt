package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.dpToPx

/**
 * The same space around every item of a grid or list: 4dp on each side, so neighbours sit 8dp
 * apart and the list's own padding sets the outer edge.
 */
class ItemSpacingDecoration(private val space: Int = dpToPx(4)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets the full space, so neighbours sit twice apart: the 4dp default gives 8dp.
        outRect.set(space, space, space, space)
    }
}
