/*
 * Full-size card view whose background is set by the adapter and whose only child is a title label
 * styled by BannerTextStyle. It exposes the label and a four-colour fade built from one dark
 * colour. During layout it looks three parents up for a PagerContainer and places the label just
 * above that container's indicator.
 */
package paywall.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.textView
import app.ui.support.withAlpha
import app.widget.TextViewHolder

class GradientBannerView(context: Context) : ViewGroup(context) {

  val label: TextViewHolder
  val gradientColors: IntArray

  init {
    // The alphas 0, 0.78, 1 and 0 give four colours, which pair one-to-one with each card's four
    // gradient positions.
    val color = Color.parseColor("#090B23")
    gradientColors =
        intArrayOf(
            color.withAlpha(0F),
            color.withAlpha(0.78F),
            color,
            color.withAlpha(0F),
        )
    label = textView(init = BannerTextStyle)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    measureChildren(widthMeasureSpec, heightMeasureSpec)
    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
  }

  // Places the label right above the pager indicator of the enclosing container.
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // If no PagerContainer sits three levels up, layout returns early and the label is not
    // positioned.
    val pagerContainer = parent?.parent?.parent as? PagerContainer ?: return
    // For example, an indicator top of 900 and a label outer height of 80 give a label top of 820.
    val top = pagerContainer.indicator.top - label.getOuterHeight()
    label.layoutWithGravity(l = 0, t = top, gravity = Gravity.CENTER_HORIZONTAL)
  }
}
