package app.ui.support

import android.view.View
import android.view.ViewGroup

/**
 * A margin of exactly Int.MIN_VALUE cannot be set, because it reads as not given.
 */
private const val KEEP = Int.MIN_VALUE

/**
 * Sets the given margins and keeps the current value of every margin not given. start/end are
 * the layout-direction-aware sides; leftMargin..bottomMargin are the same sides under their
 * MarginLayoutParams names; leading/trailing are start/end under their other names.
 * defaultsMask comes from the compiled default-argument form: bit 0..3 set means left, top,
 * right, bottom keep their current value whatever is passed.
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
    leftMargin: Int = KEEP,
    topMargin: Int = KEEP,
    rightMargin: Int = KEEP,
    bottomMargin: Int = KEEP,
    leading: Int = KEEP,
    trailing: Int = KEEP,
) {
    // When the params are replaced, the existing width and height are carried over. The params are
    // assigned back at the end so the view takes them.
    val params = layoutParams as? ViewGroup.MarginLayoutParams
        ?: ViewGroup.MarginLayoutParams(
            layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    // The MarginLayoutParams name wins over the plain one, and defaultsMask only affects the plain
    // one. For example, left = 4 with leftMargin = 8 sets 8.
    fun pick(value: Int, alias: Int, bit: Int, current: Int) = when {
        alias != KEEP -> alias
        value == KEEP || defaultsMask and bit != 0 -> current
        else -> value
    }
    params.setMargins(
        pick(left, leftMargin, 1, params.leftMargin),
        pick(top, topMargin, 2, params.topMargin),
        pick(right, rightMargin, 4, params.rightMargin),
        pick(bottom, bottomMargin, 8, params.bottomMargin),
    )
    // Applied after the four sides; a given start or end takes over that side once the layout
    // direction is resolved.
    if (start != KEEP) params.marginStart = start
    if (end != KEEP) params.marginEnd = end
    // Applied after start and end, so leading and trailing win when both are given.
    if (leading != KEEP) params.marginStart = leading
    if (trailing != KEEP) params.marginEnd = trailing
    // Assigning the params back attaches new params and asks for a new layout.
    layoutParams = params
}

/**
 * The view-first form; it takes only the MarginLayoutParams names.
 */
fun setMarginsWithDefaults(
    view: View,
    leftMargin: Int = KEEP,
    topMargin: Int = KEEP,
    rightMargin: Int = KEEP,
    bottomMargin: Int = KEEP,
) = view.setMarginsWithDefaults(leftMargin = leftMargin, topMargin = topMargin, rightMargin = rightMargin, bottomMargin = bottomMargin)
