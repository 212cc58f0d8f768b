package app.ui.layout

import android.view.View
import android.view.ViewGroup
import app.ui.support.layoutWithGravity

/**
 * Places [view] with its bottom margin on [bottom] (e.g. a button pinned to the foot of its
 * parent), at [x] by [gravity].
 */
fun View.layoutAtBottom(bottom: Int, view: View, x: Int, gravity: Int) {
    val bottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    // For example, bottom 1000, bottom margin 16 and height 52 put the view's top at 932.
    view.layoutWithGravity(x, bottom - bottomMargin - view.measuredHeight, gravity)
}
