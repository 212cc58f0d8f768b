package paywall.view

import android.widget.ImageView
import app.billing.subs.BillingCallbackHelper
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.setMarginsWithDefaults

object BackImageInit : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        view.setMarginsWithDefaults(
            topMargin = BillingCallbackHelper.resolveImageValue(view, "\$this\$imageView", 66)
        )
        // Same inset flags as the close button, keeping the badge aligned with it.
        view.applyInsetsListenerFlags(13)
        view.setImageResource(
            2131230956
        )
    }
}
