/*
 * Styles a small centred badge that shows the free-trial text on a left-to-right gradient between
 * the two VIP colours, with unequal rounded corners.
 */
package paywall.view

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.setTextStyle
import com.cydetro.ralnerix.R

object GradientBadgeStyle : (TextView) -> Unit {
  override fun invoke(view: TextView) {
    view.apply {
      setTextStyle(size = 10F, colorRes = R.color.colorClassic66, weight = 900)
      gravity = Gravity.CENTER
      setText(R.string.vip_7_day_free_trial)
      val colors =
          intArrayOf(
              getColorCompat(R.color.colorVipStart),
              getColorCompat(R.color.colorVipEnd),
          )
      // cornerRadii holds x/y pairs for the top-left, top-right, bottom-right and bottom-left
      // corners: 12dp top-left, 10dp top-right and bottom-right, and 4dp bottom-left.
      val radii =
          floatArrayOf(
              dpToPxFloat(12),
              dpToPxFloat(12),
              dpToPxFloat(10),
              dpToPxFloat(10),
              dpToPxFloat(10),
              dpToPxFloat(10),
              dpToPxFloat(4),
              dpToPxFloat(4),
          )
      val drawable =
          GradientDrawable().apply {
            // With two colours and no positions, the gradient spreads evenly from the left edge to
            // the right edge.
            setColors(colors)
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            cornerRadii = radii
          }
      setBackground(drawable)
    }
  }
}
