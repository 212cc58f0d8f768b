/*
 * Styles a TextView as the restore link, with 8 dp padding on all four sides, a ripple and a fixed
 * text colour. Its top margin is resolved with 40, but PaywallView's onLayout uses only the right
 * margin and centres the view on the close button.
 */
package paywall.view

import android.graphics.Color
import android.widget.TextView
import app.billing.subs.BillingCallbackHelper
import app.ui.support.DrawableUtils
import app.ui.support.dpToPx
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

object RestoreTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setMarginsWithDefaults(
            topMargin = BillingCallbackHelper.resolveTextValue(view, "\$this\$textView", 40),
            rightMargin = dpToPx(16),
        )
        val horizontalPadding = dpToPx(8)
        view.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
        view.setText(R.string.paywall_restore)
        view.setTextSize(13f)
        view.setTextColor(Color.parseColor("#E0E1DE"))
        DrawableUtils.applyTextRipple(view)
    }
}
