package app.ui.tag

import androidx.viewpager2.widget.ViewPager2

/** Shows the pager's pages as dots and follows its current page. */
fun PageIndicator.bindPager(pager: ViewPager2) {
    this.pager = pager
    pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            invalidate()
        }
    })
    // A new pager may have a different page count, so the dots are measured again rather than only
    // redrawn.
    requestLayout()
}
