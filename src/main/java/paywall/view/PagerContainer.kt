/*
 * Lays the pager over the container's full bounds and centers a row of small white circles near
 * the bottom edge, one circle per card. A page change callback keeps the selected card's circle
 * opaque and dims the others. The container takes the full sizes from its parent's specs.
 */
package paywall.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import app.ui.support.dpToPx

/** The VIP guide's feature cards: a pager of [GradientCardAdapter] cards with a dot indicator at the bottom. */
class PagerContainer(context: Context) : ViewGroup(context) {
    val pager = ViewPager2(context)
    val indicator = LinearLayout(context)

    init {
        val adapter = GradientCardAdapter()
        pager.adapter = adapter
        // One 6dp circle is added per adapter item when the container is built, so the number of
        // circles matches the card count.
        repeat(adapter.itemCount) {
            indicator.addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(dpToPx(6), dpToPx(6)).apply { setMargins(dpToPx(3), 0, dpToPx(3), 0) }
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.WHITE) }
            })
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // For example, selecting position 1 of three leaves circles 0 and 2 at 0.35 alpha.
                for (i in 0 until indicator.childCount) indicator.getChildAt(i).alpha = if (i == position) 1f else 0.35f
            }
        })
        addView(pager)
        addView(indicator)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        pager.layout(0, 0, r - l, b - t)
        val left = (r - l - indicator.measuredWidth) / 2
        // The indicator's bottom edge sits 16dp above the container's bottom.
        val top = b - t - dpToPx(16) - indicator.measuredHeight
        indicator.layout(left, top, left + indicator.measuredWidth, top + indicator.measuredHeight)
    }
}
