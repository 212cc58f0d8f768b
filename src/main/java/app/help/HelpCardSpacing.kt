package app.help

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.dpToPx

/** The 12dp gap below every help card but the last, so the cards stand apart. */
class HelpCardSpacing : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // The last card gets no gap, and neither does position -1 (a view being removed). An empty
        // adapter makes last -1.
        outRect.set(0, 0, 0, if (position in 0 until last) dpToPx(12) else 0)
    }
}
