/*
 * An initializer for a white, bold, centered label with an optional leading icon and a background
 * built from the label_gradient_green colors, to which half of iconSize is passed.
 */
package app.ui

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.support.DrawableUtils
import app.ui.support.centerCompoundDrawables
import app.ui.support.dpToPx
import app.ui.support.setFontWeight
import com.cydetro.ralnerix.R

class LabelStyler(
    private val textResId: Int,
    private val iconResId: Int,
    private val iconSize: Int
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setText(textResId)
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(18f)
        textView.setFontWeight(700)
        textView.gravity = Gravity.CENTER
        // An icon id of 0, the default in createLabel, means no icon and no drawable centering.
        if (iconResId != 0) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0)
            textView.compoundDrawablePadding = dpToPx(6)
            // Centering needs final bounds, so it runs now only if the view is laid out with no
            // pending layout; otherwise a layout-change listener does it later.
            if (textView.isLaidOut && !textView.isLayoutRequested) {
                textView.centerCompoundDrawables()
            } else {
                textView.addOnLayoutChangeListener(
                    CenterDrawablesOnLayout(textView)
                )
            }
        }
        val gradientColors = textView.context.resources.getIntArray(R.array.label_gradient_green)
        DrawableUtils.applyGradientBackground(textView, iconSize / 2f, gradientColors)
    }
}
