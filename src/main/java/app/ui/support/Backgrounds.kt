package app.ui.support

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel

/** A rounded rectangle: null fill leaves the inside clear; the stroke shows when width and colour are set. */
internal fun roundedDrawable(radius: Float, fillColor: Int?, strokeWidth: Int = 0, strokeColor: Int? = null) =
    GradientDrawable().apply {
        cornerRadius = radius
        // A null fill is set as transparent, so the inside stays clear.
        setColor(fillColor ?: Color.TRANSPARENT)
        // Needs both a positive width and a colour; otherwise no stroke is set.
        if (strokeWidth > 0 && strokeColor != null) setStroke(strokeWidth, strokeColor)
    }

/** A rounded rectangle filled with a linear gradient (evenly spaced colours, at least two). */
internal fun gradientDrawable(radius: Float, colors: IntArray, orientation: GradientDrawable.Orientation) =
    GradientDrawable(orientation, colors).apply { cornerRadius = radius }

/** The theme's drawable for a drawable attribute, e.g. the selectable-item ripple. */
internal fun Context.themeDrawable(@AttrRes attr: Int): Drawable? =
    getThemeAttribute(attr).takeIf { it != 0 }?.let { AppCompatResources.getDrawable(this, it) }

/** The resource id a theme attribute points at, 0 when the theme does not set it. */
fun Context.resolveThemeAttribute(@AttrRes attr: Int): Int = getThemeAttribute(attr)

/**
 * With the default transparent strokeColor, a positive strokeWidth sets a stroke that shows
 * nothing.
 */
fun View.setRoundedBackground(radius: Float, color: Int, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT) {
    background = roundedDrawable(radius, color, strokeWidth, strokeColor)
}

/** A rounded background filled with a left-to-right gradient of the colours. */
fun View.setRoundedBackground(radius: Float, colors: IntArray) = setGradientBackground(radius, colors)

/**
 * Left to right unless another orientation is given; the colours are spaced evenly.
 */
fun View.setGradientBackground(
    radius: Float,
    colors: IntArray,
    orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
) {
    // Replaces any earlier background, including a ripple.
    background = gradientDrawable(radius, colors, orientation)
}

/**
 * The same as setGradientBackground with the left-to-right default.
 */
fun View.applyGradientBackground(radius: Float, colors: IntArray) = setGradientBackground(radius, colors)

/** The theme's borderless ripple, for icon buttons. */
fun View.applyRipple() = DrawableUtils.applyRipple(this)

/** The theme's bounded selectable-item background, for rows and text buttons. */
fun View.setSelectableBackground() = DrawableUtils.applySelectableBackground(this)

/**
 * Despite its name, this sets the theme's borderless ripple, not a fill.
 */
fun View.applyBackground() = DrawableUtils.applyBackground(this)

/** Rounds all four corners of the image's shape (and so its clip and any stroke). */
fun ShapeableImageView.applyCornerRadius(radius: Float) {
    // Replaces the whole shape model, so any earlier corner or edge settings are dropped.
    shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(radius).build()
}

/** The first drawable while the view is selected or pressed, the second otherwise. */
fun View.selectorDrawable(@DrawableRes selected: Int, @DrawableRes normal: Int): StateListDrawable =
    StateListDrawable().apply {
        // StateListDrawable uses the first entry that matches, so the specific states come first.
        addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(selected))
        // Pressed shows the same drawable as selected.
        addState(intArrayOf(android.R.attr.state_pressed), getDrawableCompat(selected))
        // The empty state set matches every state, so it must stay last or it hides the entries
        // above.
        addState(intArrayOf(), getDrawableCompat(normal))
    }

/**
 * The JVM name keeps this from clashing with View.applyRipple(), which compiles to the same static
 * applyRipple(View) in this file's class.
 */
@JvmName("applyRippleTo")
fun applyRipple(view: View) = DrawableUtils.applyRipple(view)
