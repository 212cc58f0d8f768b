/*
 * Styles a TextView as a bullet-point hint: 12sp text in the description color, with a 4dp dot of
 * the same color drawn before the text, and then sets the given text.
 */
package app.ui.voiceupload

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R
import lambdas.LambdaBase

class HintTextStyle(private val text: String) : LambdaBase(1), Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        textView.setMarginsWithDefaults(start = 16.dpToPx(), end = 16.dpToPx())
        textView.textSize = 12f
        textView.gravity = Gravity.TOP
        textView.setTextColor(textView.getColorCompat(R.color.text_desc))

        val drawable = GradientDrawable().apply {
            // A 10dp radius on a 4dp square is more than half its side, so the dot is drawn fully
            // round.
            cornerRadius = 10.dpToPxFloat()
            setColor(textView.getColorCompat(R.color.text_desc))
            setSize(4.dpToPx(), 4.dpToPx())
        }
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        textView.compoundDrawablePadding = 6.dpToPx()

        // Before the first layout, or while a layout is pending, the dot's offset is left to
        // DrawableOffsetListener; otherwise it is applied here.
        if (!textView.isLaidOut || textView.isLayoutRequested) {
            textView.addOnLayoutChangeListener(DrawableOffsetListener(textView))
        } else {
            // Shift the start drawable vertically next to the text
            textView.compoundDrawables[0]?.let {
                val height = textView.getHalfMeasuredHeight()
                // Example: half height 30px, padding 18px and a 12px dot give -30 + 18 + 6 = -6,
                // so the dot's top moves to -6.
                val verticalOffset = -height + textView.compoundDrawablePadding + (it.bounds.height() / 2)
                it.bounds.offsetTo(0, verticalOffset)
            }
        }

        textView.setFontWeight(400)
        textView.text = text
    }
}
