/*
 * Configures an ImageView as the paywall close button, as a function object passed to
 * ViewFactory.imageView; PaywallView's onLayout places it by its left and top margins.
 */
package paywall.view

import android.widget.ImageView
import app.billing.subs.BillingCallbackHelper
import app.ui.support.DrawableUtils
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.dpToPx
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

object CloseButtonInit : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        view.setMarginsWithDefaults(
            topMargin = BillingCallbackHelper.resolveImageValue(view, "\$this\$imageView", -12)
        )
        // The 24 dp padding on every side enlarges the touch area around the icon.
        val padding = dpToPx(24)
        view.setPadding(padding, padding, padding, padding)
        view.setImageResource(R.drawable.ic_paywall_close)
        DrawableUtils.applyRipple(view)
        view.applyInsetsListenerFlags(13)
    }
}
