package paywall.view

import android.widget.TextView
import app.ui.support.applyGradientOnLayout
import app.ui.support.getColorCompat
import app.ui.support.setFontWeight

object PriceTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setText(2131886224)
        view.setTextSize(32f)
        view.setFontWeight(600)
        // The gradient is passed the two colours with null positions, so a gradient applied on
        // layout can follow the measured size.
        view.applyGradientOnLayout(intArrayOf(view.getColorCompat(2131099717), view.getColorCompat(2131099720)), null)
    }
}
