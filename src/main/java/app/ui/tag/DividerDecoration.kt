package app.ui.tag

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.dpToPx

/** An 8dp gap after every chip of the horizontal category row but the last. */
class DividerDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With an empty adapter, last is -1, so no position gets a gap.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // For example, with 5 items positions 0–3 get 8dp at their end. Position 4 and NO_POSITION
        // (-1) get none.
        outRect.set(0, 0, if (position in 0 until last) dpToPx(8) else 0, 0)
    }
}
