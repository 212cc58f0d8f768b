/*
 * Stacks an IconTitlePanel at the top, with a centered subtitle and a large gradient caption below
 * it. onMeasure measures the card without margins and the two texts with their margins at full
 * width. onLayout then sums every child's outer height and hands fixed shares of the leftover
 * height to the gaps.
 */
package app.ui.promo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.support.applyGradientOnLayout
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView
import kotlin.math.roundToInt

class SummaryPanel(context: Context) : ViewGroup(context) {
    val card = IconTitlePanel(context).also { addView(it) }
    val subtitle = textView {
        setMarginsWithDefaults(left = dpToPx(16), right = dpToPx(16))
        textSize = 18f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setText(R.string.status_buy_outfits)
    }
    val caption = textView {
        setText(R.string.title_all_outfits)
        textSize = 32f
        gravity = Gravity.CENTER
        setFontWeight(600)

        val colors = context.resources.getIntArray(R.array.success_gradient_colors)
        val positions = floatArrayOf(0f, 1f)
        // Positions 0 and 1 tie the gradient's colors to its two ends.
        applyGradientOnLayout(this, colors, positions)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        card.layoutWithGravity(
            0,
            card.marginTop,
            Gravity.START
        )
        val h = b - t
        // The sum includes every child, the card too, so the free space is whatever height they
        // leave unused.
        val pair = children
            .sumOf { it.getOuterHeight() }
        // Free vertical space is split into the gaps between the children
        val freeSpace = (h - pair).toFloat()
        // 12% of the free space goes above the subtitle and 24% above the caption, and the rest
        // stays below. For example, h = 1000 with 600 used gives 400 free, so the gaps are 48 and
        // 96.
        val verticalGap = (freeSpace * 0.12f).roundToInt()
        subtitle.layoutWithGravity(
            0,
            card.bottom + verticalGap,
            Gravity.CENTER_HORIZONTAL
        )
        val first = (freeSpace * 0.24f).roundToInt()
        caption.layoutWithGravity(
            0,
            subtitle.bottom + first,
            Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measureChild ignores the card's margins, while the texts below are measured with theirs
        // and no width reserved.
        measureChild(card, widthMeasureSpec, heightMeasureSpec)

        children
            .filterNot { it == card }
            .forEach {
                measureChildWithMargins(
                    it,
                    widthMeasureSpec,
                    0,
                    heightMeasureSpec,
                    0
                )
            }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
