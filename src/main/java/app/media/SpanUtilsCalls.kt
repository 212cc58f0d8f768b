package app.media

import android.text.SpannableString
import app.widget.TextViewHolder

/** The span helpers of SpanUtils.kt in the object form the paywall calls them in. */
object SpanUtils {
    fun applyAbsoluteSize(text: SpannableString, size: Float?) = text.applyAbsoluteSize(size)
    fun applyFontWeight(text: SpannableString, weight: Int?) = text.applyFontWeight(weight)
    fun setJoinedText(view: TextViewHolder, vararg texts: CharSequence) = view.setJoinedText(*texts)
}
