package app.ui.support

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Backgrounds for the hand-built views: rounded fills and strokes, gradients and the theme's
 * touch ripples.
 */
object DrawableUtils {

    /** The theme's borderless ripple, used behind icon buttons. */
    @JvmStatic
    fun applyBackground(view: View) = applyRipple(view)

    @JvmStatic
    fun applyBackground(view: View, fillColor: Int, cornerRadius: Float, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT) {
        view.background = roundedDrawable(cornerRadius, fillColor, strokeWidth, strokeColor)
    }

    /** Null colours leave the fill clear or the stroke off. */
    @JvmStatic
    fun applyRoundedBackground(radius: Float, strokeWidth: Int, view: View, strokeColor: Int?, fillColor: Int?) {
        view.background = roundedDrawable(radius, fillColor, strokeWidth, strokeColor)
    }

    /** The compiled default-argument form of [applyRoundedBackground]. */
    @JvmStatic
    fun applyBackground(radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, strokeColor: Int?, fillColor: Int?) =
        applyRoundedBackground(radius, strokeWidth, view, strokeColor, fillColor)

    @JvmStatic
    fun setRoundedBackground(view: View, radius: Float, color: Int, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT) {
        view.background = roundedDrawable(radius, color, strokeWidth, strokeColor)
    }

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
        view.background = gradientDrawable(radius, colors, orientation)
    }

    @JvmStatic
    fun setGradientBackground(view: View, radius: Float, colors: IntArray, orientation: GradientDrawable.Orientation) =
        applyGradientBackground(view, radius, colors, orientation)

    /** A clear rounded shape whose stroke runs from startColor to endColor, left to right. */
    @JvmStatic
    fun createGradientDrawable(cornerRadius: Float, strokeWidth: Int, startColor: Int, endColor: Int): Drawable =
        GradientBorderDrawable(ColorDrawable(Color.TRANSPARENT), strokeWidth, cornerRadius, colors = intArrayOf(startColor, endColor))

    @JvmStatic
    fun applyRipple(view: View) {
        view.background = view.context.themeDrawable(android.R.attr.selectableItemBackgroundBorderless)
    }

    @JvmStatic
    fun applySelectableBackground(view: View) {
        view.background = view.context.themeDrawable(android.R.attr.selectableItemBackground)
    }
}
