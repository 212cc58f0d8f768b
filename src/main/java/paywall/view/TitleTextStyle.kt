/*
 * Styles a title as centred, 16sp, weight-400 text in colorClassic66, adding 10dp of spacing to
 * each line with the multiplier left at 1.
 */
package paywall.view

import android.view.Gravity
import android.widget.TextView
import app.ui.support.dpToPxFloat
import app.ui.support.setTextStyle
import com.cydetro.ralnerix.R

object TitleTextStyle : (TextView) -> Unit {
  override fun invoke(view: TextView) {
    view.apply {
      setTextStyle(size = 16F, colorRes = R.color.colorClassic66, weight = 400)
      gravity = Gravity.CENTER
      setLineSpacing(dpToPxFloat(10), 1F)
    }
  }
}
