package app.ui.tag

import androidx.viewpager2.widget.ViewPager2

/** Redraws the dots when the pager they follow moves to another page. */
class PageIndicatorListener(private val indicator: PageIndicator) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // A page change moves the highlighted dot but not the size, so a redraw is enough.
        indicator.invalidate()
    }
}
