/*
 * Styles a TextView as the paywall price heading: the price title at size 32 and weight 600, with
 * a gradient between the two price gradient colours applied through applyGradientOnLayout.
 */
package paywall.view

import android.widget.TextView
import app.ui.support.applyGradientOnLayout
import app.ui.support.getColorCompat
import app.ui.support.setFontWeight
import com.cydetro.ralnerix.R

object PriceTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setText(R.string.paywall_price_title)
        view.setTextSize(32f)
        view.setFontWeight(600)
        view.applyGradientOnLayout(intArrayOf(view.getColorCompat(R.color.paywall_price_gradient_start), view.getColorCompat(R.color.paywall_price_gradient_end)), null)
    }
}
