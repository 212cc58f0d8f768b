/*
 * A clickable text span that opens PrivacyActivity using the held view's context rather than the
 * clicked widget's.
 */
package app.media

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.cydetro.ralnerix.ui.more.PrivacyActivity

internal class PrivacyLinkSpan(val view: View) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        view.context.startActivity(
            Intent(
                view.context,
                PrivacyActivity::class.java
            )
        )
    }

    /**
     * super is not called, so the text is underlined but the link color is not applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
}
