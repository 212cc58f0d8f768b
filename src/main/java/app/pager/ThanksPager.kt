/*
 * Builds a thank-you dialog. It holds a heading with the app name, a ViewPager2 of preference
 * images, a page indicator tied to that pager, and a dismiss label that fires the dismiss
 * callback. Children stack vertically in the order they were added. Measuring sizes every other
 * child first and then gives the pager exactly the remaining height.
 */
package app.pager

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.getSize
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import app.ui.DismissCallbackDialog
import app.ui.createLabel
import app.ui.support.createTextView
import app.ui.support.createViewPager
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.getStringRes
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.tag.PageIndicator
import app.ui.tag.PageIndicatorListener
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.cydetro.ralnerix.R

class ThanksPager(context: Context) : DismissCallbackDialog(context) {
    @JvmField
    val pager: ViewPager2

    init {
        // Heading
        createTextView(MATCH_PARENT, WRAP_CONTENT, {
            setMarginsWithDefaults(top = 26.dpToPx())
            setText(R.string.ty_thanks_for_downloading)
            text = context.getString(
                R.string.ty_thanks_for_downloading,
                getStringRes(R.string.app_name)
            )
            setTextColor(Color.WHITE)
            textSize = 18f
            setFontWeight(600)
            gravity = Gravity.CENTER
        })

        // ViewPager
        pager = createViewPager(WRAP_CONTENT, {
            setMarginsWithDefaults(top = 26.dpToPx())
            adapter = ImageResourceAdapter()
        })

        // Page indicator
        val indicator = PageIndicator(context).apply {
            layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setMarginsWithDefaults(top = 16.dpToPx())
            this.pager = this@ThanksPager.pager
        }

        // Add listener to the pager to update indicator
        val indicatorListener = PageIndicatorListener(indicator)
        pager.registerOnPageChangeCallback(indicatorListener)

        // It is added after the pager, so onLayout stacks it below the pager.
        addView(indicator)

        // Dismiss button
        createLabel(this, R.string.dismiss).setMargins(
            16.dpToPx(),
            24.dpToPx(),
            16.dpToPx(),
            24.dpToPx()
        ).setOnDebouncedClickListener {
            invokeDismissCallback()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // currentTop grows by each child's getOuterHeight, and each child is placed at that offset
        // plus its own top margin. For example, if the heading's outer height is 100 and the
        // pager's top margin is 26dp, the pager's top is placed at 100 plus 26dp.
        var currentTop = 0
        for (view in children) {
            // A child without MarginLayoutParams falls back to zero margins.
            val left = (view.layoutParams as? MarginLayoutParams)?.leftMargin ?: ZERO
            val top = (view.layoutParams as? MarginLayoutParams)?.topMargin ?: ZERO
            view.layoutWithGravity(left, top + currentTop, Gravity.START)
            currentTop += view.getOuterHeight()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The non-pager children are measured first, so their summed outer heights are known
        // before the pager's height is chosen.
        val height = children
            .filter { it != pager }
            .sumOf {
                measureChildWithMargins(it, widthMeasureSpec, ZERO, heightMeasureSpec, ZERO)
                it.getOuterHeight()
            }
        // For example, a 1000px height spec with 400px of other rows gives the pager an exact
        // 600px.
        val pagerHeight = getSize(heightMeasureSpec) - height
        measureChildWithMargins(
            pager, widthMeasureSpec, ZERO,
            makeMeasureSpec(pagerHeight, EXACTLY), ZERO
        )
        // The reported height is the pager plus the other rows, resolved against the parent's
        // height spec.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(pager.getOuterHeight() + height, heightMeasureSpec)
        )
    }

    companion object {
        const val ZERO = 0
    }
}
