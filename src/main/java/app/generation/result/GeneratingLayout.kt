/*
 * Custom card view with a cover image on top and a label pinned to its bottom-end corner. Below
 * the cover, title and subtitle rows sit at the start, while a thumbnail, divider and price form a
 * row at the end, with a badge at the bottom-end. onMeasure measures the fixed-size children
 * first, so title and subtitle get only the width left beside that end group. onLayout reads
 * measured sizes and some siblings' final positions, so the call order in both methods matters.
 */
package app.generation.result

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.core.graphics.toColorInt
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.support.RoundedOutlineProvider
import app.ui.support.ViewFactory
import app.ui.support.applyGradientOnLayout
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setTextStyle
import com.cydetro.ralnerix.R

class GeneratingLayout(context: Context) : ViewGroup(context) {

    val coverImage = ViewFactory.createImageView(this, MATCH_PARENT, MATCH_PARENT) {
        it.scaleType = ImageView.ScaleType.CENTER_CROP
    }
    val labelView = ViewFactory.createTextView(
        this, WRAP_CONTENT, 26.dpToPx()
    ) {
        it.setMarginsWithDefaults(end = 10.dpToPx())
        it.gravity = Gravity.CENTER
        it.setText(R.string.home_generating_title)
        it.setTextStyle(12f, R.color.white, 400)
    }

    val titleView = ViewFactory.createTextView(this, MATCH_PARENT, WRAP_CONTENT) {
        it.setMarginsWithDefaults(10.dpToPx(), 10.dpToPx())
        it.setTextStyle(16f, R.color.font_333333, 700)
        it.maxLines = 1
        it.ellipsize = TextUtils.TruncateAt.END
    }
    val subtitleView = ViewFactory.createTextView(this, MATCH_PARENT, WRAP_CONTENT) {
        it.setMarginsWithDefaults(10.dpToPx(), bottom = 8.dpToPx())
        it.setTextStyle(12f, R.color.font_333333, 400)
        it.maxLines = 1
        it.ellipsize = TextUtils.TruncateAt.END
    }

    val thumbnailView =
        ViewFactory.createImageView(this, 34.dpToPx(), 34.dpToPx()) {
            it.setMargins(left = 0.dpToPx(), top = 14.dpToPx(), right = 8.dpToPx(), bottom = 14.dpToPx())
            it.setImageResource(R.drawable.appbar_logo)
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.outlineProvider = RoundedOutlineProvider(6.dpToPxFloat())
            it.clipToOutline = true
        }
    val dividerView =
        ViewFactory.createView(1.dpToPx(), 32.dpToPx(), parent = this, attachToParent = true) {
            it.setMargins(left = 0.dpToPx(), top = 15.dpToPx(), right = 8.dpToPx(), bottom = 15.dpToPx())
            it.background = ColorDrawable(Color.BLACK)
        }
    /**
     * The fixed 40dp width keeps the end group's total width in onMeasure independent of the price
     * text.
     */
    val priceView = ViewFactory.createTextView(this, 40.dpToPx(), WRAP_CONTENT) {
        it.setMarginsWithDefaults(top = 10.dpToPx(), end = 10.dpToPx())
        it.applyGradientOnLayout(intArrayOf("#63C5FF".toColorInt(), "#87FFF0".toColorInt()), null)
        it.textSize = 20f
        it.setFontWeight(700)
        it.setText(R.string.free)
    }
    val badgeView = ViewFactory.createTextView(this, 40.dpToPx(), 26.dpToPx()) {
        it.setMarginsWithDefaults(bottom = 6.dpToPx(), end = 10.dpToPx())
        it.setTextStyle(10f, R.color.font_333333, 400)
        it.gravity = Gravity.CENTER
        it.setText(R.string.home_generating_badge)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Every other child's vertical position is derived from coverImage.bottom, so the cover
        // must be laid out first.
        layoutAtStart(coverImage, 0, 0)

        // Bottom edge of the label sits on the bottom edge of the cover image
        labelView.layoutWithGravity(
            labelView.marginRight,
            coverImage.bottom - labelView.getOuterHeight(),
            Gravity.END
        )

        titleView.layoutWithGravity(titleView.marginLeft, coverImage.bottom + titleView.marginTop, Gravity.START)
        subtitleView.layoutWithGravity(subtitleView.marginLeft, titleView.bottom + subtitleView.marginTop, Gravity.START)

        val totalHeight = bottom - top

        priceView.layoutWithGravity(
            priceView.marginRight,
            coverImage.bottom + priceView.marginTop,
            Gravity.END
        )
        // The badge is anchored to this view's own bottom, not the cover, so extra height from the
        // parent moves it down.
        badgeView.layoutWithGravity(
            badgeView.marginRight,
            totalHeight - badgeView.getOuterHeight(),
            Gravity.END
        )

        // The divider goes just left of priceView.left and the thumbnail just left of
        // dividerView.left; both read positions set earlier in this method, so reordering would
        // use stale values.
        dividerView.layoutWithGravity(
            priceView.left - dividerView.getOuterWidth(),
            coverImage.bottom + dividerView.marginTop,
            Gravity.START
        )
        thumbnailView.layoutWithGravity(
            dividerView.left - thumbnailView.getOuterWidth(),
            coverImage.bottom + thumbnailView.marginTop,
            Gravity.START
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // The width spec doubles as the height spec, so with MATCH_PARENT on both axes an exact
        // 344dp width yields a 344dp square cover.
        measureChild(coverImage, widthMeasureSpec, widthMeasureSpec)
        measureChild(labelView, widthMeasureSpec, heightMeasureSpec)
        measureChild(priceView, widthMeasureSpec, heightMeasureSpec)
        measureChild(badgeView, widthMeasureSpec, heightMeasureSpec)
        measureChild(dividerView, widthMeasureSpec, heightMeasureSpec)
        measureChild(thumbnailView, widthMeasureSpec, heightMeasureSpec)

        // Sums outer widths measured just above and passes them as used width, so ellipsized title
        // and subtitle text stops before the end group.
        val rightViewsWidth =
            listOf(thumbnailView, dividerView, priceView).sumOf { it.getOuterWidth() }
        measureChildWithMargins(
            titleView,
            widthMeasureSpec, rightViewsWidth,
            heightMeasureSpec, 0
        )
        measureChildWithMargins(
            subtitleView,
            widthMeasureSpec, rightViewsWidth,
            heightMeasureSpec, 0
        )

        // Only the cover plus the thumbnail's outer height is requested, so title, subtitle and
        // badge must fit in that band. resolveSize takes the EXACTLY size, the smaller value under
        // AT_MOST, or this value when unspecified.
        val measureHeight = resolveSize(
            coverImage.getOuterHeight() + thumbnailView.getOuterHeight(),
            heightMeasureSpec
        )
        setMeasuredDimension(widthMeasureSpec, measureHeight)
    }

    init {
        layoutParams = MarginLayoutParams(344.dpToPx(), WRAP_CONTENT)
        background = ColorDrawable(Color.WHITE)
    }

    companion object
}
