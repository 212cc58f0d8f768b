/*
 * An initializer that makes a TextView a large bold heading with default margins, 32 sp text at
 * weight 700, and a gradient text fill applied on layout from two integer array resources.
 */
package app.ui

import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.applyGradientOnLayout
import app.ui.support.getDimensionPixelSize
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

class GradientTextStyler(
    private val textResId: Int
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMarginsWithDefaults(
            dpToPx(16),
            textView.getDimensionPixelSize(R.dimen.label_top_margin),
            0,
            0,
            12
        )
        textView.setText(textResId)
        textView.setTextSize(32f)
        textView.setFontWeight(700)
        val startColors = textView.context.resources.getIntArray(R.array.action_button_gradient_start)
        val endColors = textView.context.resources.getIntArray(R.array.action_button_gradient_end)
        // The second array's integers are used as gradient stop positions scaled by 10 000, so
        // 5000 becomes 0.5; its length sets the number of stops.
        val positions = FloatArray(endColors.size) { endColors[it] / 10_000f }
        textView.applyGradientOnLayout(
            colors = startColors,
            positions = positions
        )
    }
}
