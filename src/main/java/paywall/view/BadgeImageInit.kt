/*
 * Configures an ImageView as the paywall badge, as a function object that PaywallView passes to
 * ViewFactory.imageView; its top margin is resolved from the view with 66, and onLayout uses it in
 * the vertical stack.
 */
package paywall.view

import android.widget.ImageView
import app.billing.subs.BillingCallbackHelper
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

object BadgeImageInit : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        view.setMarginsWithDefaults(
            topMargin = BillingCallbackHelper.resolveImageValue(view, "\$this\$imageView", 66)
        )
        view.applyInsetsListenerFlags(13)
        view.setImageResource(
            R.drawable.ic_paywall_badge
        )
    }
}
