/*
 * Styles one feature row as white 16sp text with its icon at the start side, 12dp from the text,
 * and applies the given top margin.
 */
package paywall.view

import android.graphics.Color
import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.setMarginsWithDefaults

class FeatureTextStyle(val marginTop: Int, val textRes: Int, val iconRes: Int) :
    Function1<TextView, Unit> {

  override fun invoke(view: TextView) {
    view.apply {
      setMarginsWithDefaults(topMargin = marginTop)
      setText(textRes)
      textSize = 16F
      setTextColor(Color.WHITE)
      // The relative start slot puts the icon on the right in right-to-left layouts.
      setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
      compoundDrawablePadding = dpToPx(12)
    }
  }
}
