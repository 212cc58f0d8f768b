/*
 * Shows one promo entry as a rounded card. bind fills the title, subtitle and image from a
 * PromoData and builds a diagonal gradient background with a ripple. The measure and layout passes
 * stack the two texts at the start edge while the image sits centered at the end.
 */
package app.ui.promo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.record.PromoData
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterWidth
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.rippleBackground
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView

internal class PromoItemView(context: Context) : ViewGroup(context) {

    private val title = textView {
        setMarginsWithDefaults(left = dpToPx(8), top = dpToPx(10))
        textSize = 12f
        setFontWeight(600)
        setTextColor(Color.WHITE)
    }
    private val subtitle = textView {
        setMarginsWithDefaults(left = dpToPx(8), top = dpToPx(8), bottom = dpToPx(10))
        textSize = 10f
        setFontWeight(400)
        setTextColor(Color.WHITE)
    }
    private val image = imageView {
    }

    fun bind(data: PromoData) {
        title.text = data.title
        subtitle.text = data.subtitle
        image.setImageResource(data.imageRes)

        // One radius feeds both the gradient corners and the ripple, so their shapes match.
        val radius = dpToPxFloat(12)
        background = GradientDrawable().apply {
            cornerRadius = radius
            orientation = GradientDrawable.Orientation.BL_TR
            // The gradient colors come from an integer array resource chosen by the data.
            colors = resources.getIntArray(data.gradientColorsRes)
        }.rippleBackground(context, radius)
    }
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // h is the view's own height, used to center the image; for example, h = 200 with an image
        // 120 tall gives a top of 40.
        val h = b - t
        title.layoutWithGravity(
            title.marginLeft,
            title.marginTop,
            Gravity.START
        )
        // The subtitle starts below the title's bottom edge, so the title must be laid out first
        // in this pass.
        subtitle.layoutWithGravity(
            subtitle.marginLeft,
            title.bottom + subtitle.marginTop,
            Gravity.START
        )
        // Image sits at the end edge, vertically centered
        image.layoutWithGravity(
            0,
            (h - image.measuredHeight) / 2,
            Gravity.END
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(image, widthMeasureSpec, heightMeasureSpec)
        measureChild(title, widthMeasureSpec, heightMeasureSpec)
        // The image is measured first so its outer width can be reserved from the subtitle's
        // available width, while the title is measured against the full width.
        val imageWidth = image.getOuterWidth()
        measureChildWithMargins(
            subtitle,
            widthMeasureSpec,
            imageWidth,
            heightMeasureSpec,
            0
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
