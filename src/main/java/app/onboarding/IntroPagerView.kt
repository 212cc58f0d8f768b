/*
 * Hosts the onboarding ViewPager2 over GuideAdapter with a page indicator at the bottom center.
 * When the last page is selected, swiping is turned off and the indicator hidden, so the
 * completion page cannot be swiped away from. While attached the activity window draws edge to
 * edge behind transparent system bars, and fitting system windows is turned back on at detach.
 * PAGER_HEIGHT is also used by TutorialCompleteView as its button's bottom margin.
 */
package app.onboarding

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.viewpager2.widget.ViewPager2
import androidx.core.view.children
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.viewPager2
import app.ui.tag.PageIndicator
import app.ui.tag.bindPager

class IntroPagerView(context: Context) : ViewGroup(context) {
    private val adapter = GuideAdapter(context)
    private val pager: ViewPager2 = viewPager2(-1) { setAdapter(this@IntroPagerView.adapter) }
    private val indicator = PageIndicator(context)

    init {
        indicator.layoutParams = MarginLayoutParams(-2, -2)
        indicator.setMarginsWithDefaults(bottom = 30.dpToPx())
        // Set to 4 while the adapter holds 5 items; the indicator is hidden once the fifth is
        // reached.
        indicator.setCustomizeCount(4)
        indicator.bindPager(pager)
        this.addView(indicator)
        indicator.applyInsetsListenerFlags(7)
        val pageCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // itemCount - 1 is 4, the completion page; nothing here turns input back on.
                if (position == adapter.itemCount - 1) {
                    pager.setUserInputEnabled(false)
                    indicator.visibility = GONE
                }
            }
        }
        pager.registerOnPageChangeCallback(pageCallback)
    }

    companion object {
        val PAGER_HEIGHT = 60.dpToPx()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = (this.context as? Activity)?.window ?: return
        // Lets content draw behind the status and navigation bars, which are then made
        // transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val window = (this.context as? Activity)?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, true)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        pager.layoutAtStart(0, 0)
        // b - t is this view's height, so the indicator's outer bottom edge meets this view's
        // bottom; gravity 1 is Gravity.CENTER_HORIZONTAL.
        indicator.layoutWithGravity(0, b - t - indicator.getOuterHeight(), 1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in this.children) {
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
