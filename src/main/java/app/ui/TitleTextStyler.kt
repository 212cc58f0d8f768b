/*
 * An initializer for a title TextView that shows the given string resource in white 18 sp text at
 * weight 600, centered; createSubtitle uses it.
 */
package app.ui

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.support.setFontWeight

class TitleTextStyler(
    private val textResId: Int
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(18f)
        textView.setFontWeight(600)
        textView.gravity = Gravity.CENTER
        textView.setText(textResId)
    }
}
