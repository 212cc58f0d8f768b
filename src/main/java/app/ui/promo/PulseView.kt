/*
 * Draws a pulsing badge: two oval rings sharing one gradient drawable sit centered behind an icon.
 * A scale animation grows from 1 to 1.47 and back without end. onMeasure reserves room for the
 * rings at their largest scale.
 */
package app.ui.promo

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.cydetro.ralnerix.R
import app.ui.support.dpToPx
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import kotlin.math.roundToInt

class PulseView(context: Context) : ViewGroup(context) {
    val size = dpToPx(76)
    val scale = 1.47f
    /**
     * Both rings use this single drawable instance, so a change to it shows on both.
     */
    private val backgroundDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        colors = resources.getIntArray(R.array.promo_panel_background)
        orientation = GradientDrawable.Orientation.BL_TR
    }
    val innerRing = imageView(size, size) {
        background = backgroundDrawable
        // The inner ring shows the same gradient at 30% opacity.
        alpha = 0.3f
    }
    val outerRing = imageView(size, size) {
        background = backgroundDrawable
    }
    val icon = imageView {
        setImageResource(R.drawable.ic_outfit_24)
    }

    /**
     * Scaling pivots on the center of whichever view runs it. REVERSE with INFINITE makes each
     * 1000 ms pass alternate between growing and shrinking.
     */
    val pulseAnimation = ScaleAnimation(
        1f, scale,
        1f, scale,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 1000
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        innerRing.layoutWithGravity(0, 0, Gravity.CENTER)
        outerRing.layoutWithGravity(0, 0, Gravity.CENTER)
        icon.layoutWithGravity(0, 0, Gravity.CENTER)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // Leave room for the rings at full pulse scale
        val animatedSize = (size * scale).roundToInt()
        setMeasuredDimension(
            resolveSize(animatedSize, widthMeasureSpec),
            resolveSize(animatedSize, heightMeasureSpec)
        )
    }
}
