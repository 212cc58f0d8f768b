package app.ui

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults

/**
 * The plain page heading (when the gradient heading is off): large white bold text at the
 * start, 16dp in from the edge.
 */
class HeadingTextStyler(
    private val textResId: Int
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        // Only the start margin is given; the other margins keep setMarginsWithDefaults' defaults.
        textView.setMarginsWithDefaults(left = dpToPx(16))
        textView.setText(textResId)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 24f
        // Weight 700 is bold.
        textView.setFontWeight(700)
        textView.gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }
}
