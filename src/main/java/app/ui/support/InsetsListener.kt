/*
 * Sets a view's margins to its starting margins plus the system window insets on the chosen sides,
 * and passes the insets on unconsumed.
 */
package app.ui.support

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

class InsetsListener(
    private val sides: InsetsSides,
    private val initialPadding: PaddingValues,
    private val initialMargin: MarginValues,
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val left = if(sides.left) insets.systemWindowInsetLeft else 0
        val top = if(sides.top) insets.systemWindowInsetTop else 0
        val right = if(sides.right) insets.systemWindowInsetRight else 0
        val bottom = if(sides.bottom) insets.systemWindowInsetBottom else 0

        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Built from initialMargin rather than the current margins, so repeated inset
            // dispatches never add up.
            leftMargin = initialMargin.left + left
            topMargin = initialMargin.top + top
            rightMargin = initialMargin.right + right
            bottomMargin = initialMargin.bottom + bottom
        }.also {
            view.layoutParams = it
        }

        // Returned unchanged so child views still receive them.
        return insets
    }
}
