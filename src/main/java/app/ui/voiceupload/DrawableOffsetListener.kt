package app.ui.voiceupload

import android.view.View
import android.widget.TextView
import app.ui.support.getHalfMeasuredHeight

/**
 * Moves a tip's dot up to its first line once the tip has been laid out (its height is known only
 * then), the same shift HintTextStyle makes on a tip that is already laid out; then stops listening.
 */
class DrawableOffsetListener(private val textView: TextView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // Removed first, so the shift is made once and not repeated on later layouts.
        v.removeOnLayoutChangeListener(this)
        // Index 0 is the left drawable; without one, nothing moves.
        textView.compoundDrawables[0]?.let {
            // For example, half height 30, padding 8 and a 12px dot give -30 + 8 + 6 = -16.
            val verticalOffset = -textView.getHalfMeasuredHeight() + textView.compoundDrawablePadding + (it.bounds.height() / 2)
            it.bounds.offsetTo(0, verticalOffset)
        }
    }
}
