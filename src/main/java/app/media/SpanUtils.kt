/*
 * Span helpers for styled text: joining pieces into one TextViewHolder text, and applying a font
 * weight or an absolute size over the whole of a SpannableString. On P and later, font weight uses
 * the typeface from typefaceForWeight. Below P, only 400, 600 and 700 are mapped, and any other
 * weight leaves the text unchanged.
 */
package app.media

import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import app.widget.TextViewHolder
import app.ui.font.createTypefaceSpan
import app.ui.font.typefaceForWeight

fun TextViewHolder.setJoinedText(vararg texts: CharSequence) {
    val sb = SpannableStringBuilder()
    for (content in texts) {
        sb.append(content)
    }
    setText(sb)
}

fun SpannableString.applyFontWeight(fontWeight: Int?) {
    val fontSpan: TypefaceSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        createTypefaceSpan(typefaceForWeight(fontWeight))
    } else {
        // Older platforms only offer fixed family names for a few weights
        when (fontWeight) {
            400 -> TypefaceSpan("sans-serif")
            600 -> TypefaceSpan("sans-serif-medium")
            // 700 sets a bold style on plain sans-serif and returns at once, so the later
            // applySpans is skipped.
            700 -> return applySpans(TypefaceSpan("sans-serif"), StyleSpan(Typeface.BOLD))
            else -> return
        }
    }
    applySpans(fontSpan)
}

fun SpannableString.applySpans(vararg spans: CharacterStyle) {
    for (span in spans) {
        // Each span covers the text from 0 to its current length.
        setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun SpannableString.applyAbsoluteSize(absoluteSize: Float?) {
    // A null size throws, and because dip is true the value is read as dp.
    applySpans(AbsoluteSizeSpan(absoluteSize!!.toInt(), true))
}

/** The span helpers above as members of one object, the form the paywall calls them in. */
object SpanUtils {
    fun applyAbsoluteSize(text: SpannableString, size: Float?) = text.applyAbsoluteSize(size)
    fun applyFontWeight(text: SpannableString, weight: Int?) = text.applyFontWeight(weight)
    fun setJoinedText(view: TextViewHolder, vararg texts: CharSequence) = view.setJoinedText(*texts)
}
