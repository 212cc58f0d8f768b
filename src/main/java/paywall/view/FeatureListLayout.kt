/*
 * Builds a fixed list of four feature rows, each an icon-and-text label, and stacks them as one
 * block centred in the view. The first row has no top margin and the other three have 12dp, so
 * spacing appears only between rows. Measuring hands the incoming specs to the children and the
 * view itself, and layout positions the children by their measured sizes and margins.
 */
package paywall.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.textView
import com.cydetro.ralnerix.R
import viewutil.ChildViewIterable

class FeatureListLayout(context: Context) : ViewGroup(context) {

  init {
    textView(init = FeatureTextStyle(0, R.string.vip_no_ads, R.drawable.ic_vip_no_ads))
    addFeature(R.string.vip_no_limit, R.drawable.ic_vip_no_limit)
    addFeature(R.string.vip_can_generate_immediately, R.drawable.ic_vip_instant)
    addFeature(R.string.vip_HD, R.drawable.ic_vip_hd)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    measureChildren(widthMeasureSpec, heightMeasureSpec)
    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
  }

  // Centers the rows as one block, left-aligned at the widest row.
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // maxOf throws on an empty child list; the init block adds four rows, so there is always at
    // least one.
    val width = ChildViewIterable(this).maxOf { it.measuredWidth }
    // Caps the block width at the view width; for example, a 400px row in a 360px view gives a
    // left edge of 0, while a 300px row gives 30.
    val layoutWidth = if (width > measuredWidth) measuredWidth else width
    val left = (measuredWidth - layoutWidth) / 2
    val height = b - t
    val childHeight = ChildViewIterable(this).sumOf { it.getOuterHeight() }
    // Starting top for the block: a height of 800 with rows totalling 300 gives 250, and the value
    // goes negative if the rows overflow.
    var top = (height - childHeight) / 2
    for (child in ChildViewIterable(this)) {
      // The child's own top margin shifts its top, and the running top then advances by its outer
      // height.
      child.layoutWithGravity(
          l = left,
          t = top + ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
          gravity = Gravity.START,
      )
      top += child.getOuterHeight()
    }
  }

  private fun addFeature(textRes: Int, iconRes: Int) {
    textView(
        init =
            FeatureTextStyle(
                marginTop = dpToPx(12),
                textRes = textRes,
                iconRes = iconRes,
            ))
  }
}
