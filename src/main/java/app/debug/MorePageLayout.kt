/*
 * Builds the "more" page from a heading with a scrolling list of ActionItem.items beneath it,
 * shown through MenuAdapter. onMeasure measures the heading first so that its outer height can be
 * taken out of the list's height. onLayout places the list just below the heading's bottom edge.
 * An analytics event is logged each time the page is attached to a window.
 */
package app.debug

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import app.ui.createHeading
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

/**
 * The lint check is suppressed because this view is only built in code with a Context and has no
 * XML inflation constructors.
 */
@SuppressLint("ViewConstructor")
class MorePageLayout (context : Context) : ViewGroup(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventLogger.logEvent("more_page_show")
    }
    private val headerView: TextView = createHeading(R.string.more)
    /**
     * The 44dp bottom padding, with clipToPadding off, lets the last rows scroll clear of the
     * bottom edge while still being drawn under the padding.
     */
    private val recyclerView:RecyclerView = ViewFactory.createRecyclerView(
        width = FrameLayout.LayoutParams.MATCH_PARENT,
        height = FrameLayout.LayoutParams.MATCH_PARENT,
        parent = this,
        styler = {
            this.setMarginsWithDefaults(dpToPx(16), 0, dpToPx(16), 0)
            this.setPadding(0, 0, 0, dpToPx(44))
            this.clipToPadding = false
            adapter = MenuAdapter(ActionItem.items)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec)
        // The heading's outer height is passed as used height, so the list gets whatever height
        // the parent offers minus the heading.
        measureChildWithMargins(
            recyclerView,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            headerView.getOuterHeight()
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The heading must be laid out first, because the list's top is computed from
        // headerView.bottom.
        headerView.layoutWithGravity(headerView.marginLeft, headerView.marginTop, Gravity.START)
        recyclerView.layoutWithGravity(
            recyclerView.marginLeft,
            headerView.bottom + recyclerView.marginTop,
            Gravity.START
        )
    }
}
