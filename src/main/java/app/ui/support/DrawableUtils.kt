package app.ui.support

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView

/**
 * Backgrounds for the hand-built views: rounded fills and strokes, gradients and the theme's
 * touch ripples.
 */
object DrawableUtils {

    /** The theme's borderless ripple, used behind icon buttons. */
    @JvmStatic
    fun applyBackground(view: View) = applyRipple(view)

    /**
     * The fill is always set. With the default transparent strokeColor, strokeWidth adds no
     * visible outline.
     */
    @JvmStatic
    fun applyBackground(view: View, fillColor: Int, cornerRadius: Float, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT) {
        // Replaces any earlier background, including a ripple.
        view.background = roundedDrawable(cornerRadius, fillColor, strokeWidth, strokeColor)
    }

    /** Null colours leave the fill clear or the stroke off. */
    @JvmStatic
    fun applyRoundedBackground(radius: Float, strokeWidth: Int, view: View, strokeColor: Int?, fillColor: Int?) {
        // The view comes third, in the order the callers pass it. A null strokeColor or a 0 width
        // leaves the stroke off.
        view.background = roundedDrawable(radius, fillColor, strokeWidth, strokeColor)
    }

    /** The compiled default-argument form of [applyRoundedBackground]. */
    @JvmStatic
    fun applyBackground(radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, strokeColor: Int?, fillColor: Int?) =
        applyRoundedBackground(radius, strokeWidth, view, strokeColor, fillColor)

    /**
     * The same result as applyBackground(view, fillColor, ...), with the radius given before the
     * colour.
     */
    @JvmStatic
    fun setRoundedBackground(view: View, radius: Float, color: Int, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT) {
        view.background = roundedDrawable(radius, color, strokeWidth, strokeColor)
    }

    /**
     * Returns the drawable without setting it, for callers that place it in another drawable.
     */
    @JvmStatic
    fun roundedBackground(radius: Float, strokeWidth: Int, strokeColor: Int, fillColor: Int): Drawable =
        roundedDrawable(radius, fillColor, strokeWidth, strokeColor)

    @JvmStatic
    fun applyGradientBackground(
        view: View,
        radius: Float,
        colors: IntArray,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
    ) {
        // GradientDrawable spaces the colours evenly from one edge to the other.
        view.background = gradientDrawable(radius, colors, orientation)
    }

    /**
     * The same as applyGradientBackground, but the orientation must be given.
     */
    @JvmStatic
    fun setGradientBackground(view: View, radius: Float, colors: IntArray, orientation: GradientDrawable.Orientation) =
        applyGradientBackground(view, radius, colors, orientation)

    /** A clear rounded shape whose stroke runs from startColor to endColor, left to right. */
    @JvmStatic
    fun createGradientDrawable(cornerRadius: Float, strokeWidth: Int, startColor: Int, endColor: Int): Drawable =
        GradientBorderDrawable(ColorDrawable(Color.TRANSPARENT), strokeWidth, cornerRadius, colors = intArrayOf(startColor, endColor))

    /**
     * For icon buttons. The ripple may spread past the view's bounds into its parent.
     */
    @JvmStatic
    fun applyRipple(view: View) {
        // themeDrawable is null when the theme does not set the attribute, and the background is
        // then cleared.
        view.background = view.context.themeDrawable(android.R.attr.selectableItemBackgroundBorderless)
    }

    @JvmStatic
    fun applySelectableBackground(view: View) {
        // Bounded to the view, for rows and text buttons; also null when the theme lacks it.
        view.background = view.context.themeDrawable(android.R.attr.selectableItemBackground)
    }
}

// Further DrawableUtils forms, as the separation, player and export views call them.

/** The theme's borderless ripple behind an icon button. */
fun DrawableUtils.applyClickEffect(view: View) = applyRipple(view)

/** The compiled default-argument form with the fill before the stroke; null colours leave them off. */
fun DrawableUtils.setRoundBackground(radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, fillColor: Int?, strokeColor: Int?) =
    applyRoundedBackground(radius, strokeWidth, view, strokeColor, fillColor)

/** [content] with a touch ripple over it, kept inside the same rounded corners. */
fun DrawableUtils.createRipple(content: Drawable, context: Context, radius: Float): RippleDrawable =
    RippleDrawable(ColorStateList.valueOf(Color.argb(0x33, 0xFF, 0xFF, 0xFF)), content, roundedDrawable(radius, Color.WHITE))

/** [selected] while the view is selected, [normal] otherwise. */
fun DrawableUtils.selectorOf(view: View, selected: Drawable, normal: Drawable): StateListDrawable =
    createStateList(view, normal, selected)

/**
 * Selected comes first because the list takes the first match; the empty set matches everything
 * and so goes last.
 */
fun DrawableUtils.createStateList(view: View, normal: Drawable, selected: Drawable): StateListDrawable =
    StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_selected), selected)
        addState(intArrayOf(), normal)
    }

/** [drawable] drawn [inset] px inside the view's left and right edges. */
fun DrawableUtils.applyInset(drawable: Drawable, context: Context, inset: Float): InsetDrawable =
    InsetDrawable(drawable, inset.toInt(), 0, inset.toInt(), 0)

/** An icon button's touch feedback: the theme's borderless ripple behind the image. */
fun ImageView.fillDrawable() = DrawableUtils.applyRipple(this)
