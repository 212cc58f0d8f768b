/*
 * Styles a TextView with the paywall title at size 18, weight 600 and colour -1; PaywallView
 * assigns it to btnBack and stacks it after the badge by its top margin.
 */
package paywall.view

import android.widget.TextView
import app.billing.subs.BillingCallbackHelper
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

object TitleTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setMarginsWithDefaults(
            topMargin = BillingCallbackHelper.resolveTextValue(view, "\$this\$textView", 22)
        )
        view.setText(R.string.paywall_title)
        view.setTextSize(18f)
        view.setTextColor(-1)
        view.setFontWeight(600)
    }
}
