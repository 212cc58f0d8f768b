package app.ui.support

import android.view.View
import android.view.ViewGroup

private const val KEEP = Int.MIN_VALUE

/**
 * Sets the given margins and keeps the current value of every margin not given. start/end are
 * the layout-direction-aware sides. defaultsMask comes from the compiled default-argument form:
 * bit 0..3 set means left, top, right, bottom keep their current value whatever is passed.
 * A view without margin params gets MarginLayoutParams (wrap content) first.
 */
fun View.setMarginsWithDefaults(
    left: Int = KEEP,
    top: Int = KEEP,
    right: Int = KEEP,
    bottom: Int = KEEP,
    defaultsMask: Int = 0,
    start: Int = KEEP,
    end: Int = KEEP,
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams
        ?: ViewGroup.MarginLayoutParams(
            layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    fun pick(value: Int, bit: Int, current: Int) = if (value == KEEP || defaultsMask and bit != 0) current else value
    params.setMargins(
        pick(left, 1, params.leftMargin),
        pick(top, 2, params.topMargin),
        pick(right, 4, params.rightMargin),
        pick(bottom, 8, params.bottomMargin),
    )
    if (start != KEEP) params.marginStart = start
    if (end != KEEP) params.marginEnd = end
    layoutParams = params
}
