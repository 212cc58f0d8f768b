/*
 * An initializer that shows a centered white body string and makes the first occurrence of a
 * second string inside it clickable through PrivacyLinkSpan.
 */
package app.ui

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.TextView
import app.media.PrivacyLinkSpan
import app.ui.support.dpToPxFloat
import app.ui.support.getStringRes
import app.ui.support.setFontWeight

class LinkTextStyler(
    private val textResId: Int,
    private val linkResId: Int
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setTextColor(Color.WHITE)
        val linkText = textView.getStringRes(linkResId)
        var text: CharSequence = textView.getStringRes(textResId)
        val linkIndex = text.indexOf(linkText)
        // When the link string is absent, indexOf gives -1 and the plain text is shown with no
        // span; for example, a 7-character link found at index 10 spans 10 up to 17.
        if (linkIndex >= 0) {
            val linkEnd = linkIndex + linkText.length
            val spannable = SpannableString(text).apply {
                setSpan(
                    PrivacyLinkSpan(textView),
                    linkIndex,
                    linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            text = spannable
        }
        textView.text = text
        // Without LinkMovementMethod the span would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.textSize = 16f
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.setFontWeight(400)
        textView.setLineSpacing(dpToPxFloat(2), 1f)
    }
}
