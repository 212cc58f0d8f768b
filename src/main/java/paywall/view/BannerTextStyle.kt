/*
 * Styles a banner label as white, 32sp, weight-600 text, centred, with 42dp side padding and a
 * 12dp bottom margin.
 */
package paywall.view

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults

object BannerTextStyle : (TextView) -> Unit {
  override fun invoke(textView: TextView) {
    textView.apply {
      setMarginsWithDefaults(bottomMargin = dpToPx(12))
      // Vertical padding stays zero, so the label's height comes only from its text.
      setPadding(dpToPx(42), 0, dpToPx(42), 0)
      setTextColor(Color.WHITE)
      setFontWeight(600)
      textSize = 32F
      gravity = Gravity.CENTER
    }
  }
}
