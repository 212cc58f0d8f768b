/*
 * Shows the terms-of-service and privacy-policy web pages in a ViewPager2 with swiping turned off,
 * so the page changes only through the linked TabLayout. A back button sits over the start of the
 * tab row, and a thin divider separates the tabs from the pager. onMeasure sizes every non-pager
 * child against the full space first. The pager then gets the height left after the tab row and
 * divider. pager is public so that callers can switch pages on it directly.
 */
package app.debug

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.viewpager2.widget.ViewPager2
import app.intent.PositionSelector
import app.ui.BackgroundViewStyler
import app.ui.createImageButton
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cydetro.ralnerix.R

@SuppressLint("ViewConstructor")
class TabPagerLayout(context: Context) : ViewGroup(context){
    companion object{
        private val firstTabTitleRes = R.string.term_of_service
        private val secondTabTitleRes =R.string.privacy_policy
    }

    val pager: ViewPager2
    private val tabLayout: TabLayout
    private val backButton: AppCompatImageView
    private val divider: View

    init {
        // The URL order fixes the pages: page 0 is the terms and page 1 the privacy policy. The
        // tabs follow that same order.
        pager = ViewFactory.createViewPager(
            width = FrameLayout.LayoutParams.MATCH_PARENT,
            height = FrameLayout.LayoutParams.MATCH_PARENT,
            parent = this,
            styler = {
                val urls = listOf(
                    PolicyPages.termsUrl(context),
                    PolicyPages.privacyUrl(context)
                )
                adapter = UrlPagerAdapter(urls)
                isUserInputEnabled = false
            }
        )
        tabLayout = TabLayout(context)
        tabLayout.layoutParams = ViewGroup.MarginLayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        tabLayout.setBackgroundColor(Color.TRANSPARENT)
        // The tab row is added with a transparent background and fixed, centred tabs. The
        // unselected text uses the dark title color, and the selected text is white.
        addView(tabLayout)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.setTabTextColors(
            tabLayout.getColorCompat(R.color.title_text_black),
            Color.WHITE
        )
        // The mediator makes one tab per pager page and keeps the selected tab and the current
        // page in sync. PositionSelector acts as the strategy that fills in each tab.
        TabLayoutMediator(tabLayout, pager, PositionSelector(26)).attach()

        backButton = createImageButton(R.drawable.ic_back)


        divider = ViewFactory.createView(
            width = FrameLayout.LayoutParams.MATCH_PARENT,
            height = dpToPx(0.5),
            parent = this,
            styler = BackgroundViewStyler
        )
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children other than the pager are measured with no height used yet, so they do not
        // depend on each other's size.
        val headerViews = children.filter { it != pager }
        headerViews.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Outer heights include margins. The pager's height is the parent's height minus the tab
        // row and the divider.
        val tabHeight = tabLayout.getOuterHeight()
        measureChildWithMargins(
            pager,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            tabHeight + divider.getOuterHeight(),
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Order matters: the divider is placed from tabLayout.bottom and the pager from
        // divider.bottom. The back button shares the tab row's top and sits at the start, over the
        // tabs.
        tabLayout.layoutWithGravity(0, 0, Gravity.CENTER_HORIZONTAL)
        backButton.layoutWithGravity(backButton.marginLeft, 0, Gravity.START)
        divider.layoutAtStart(0, tabLayout.bottom)
        pager.layoutAtStart(0, divider.bottom)
    }
}
