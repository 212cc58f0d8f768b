package app.ui.support

import android.graphics.Color
import android.view.View
import androidx.core.view.marginBottom
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.core.view.marginTop

// The background and margin helpers under the names the custom-voice views call them.

/** A rounded background: the fill (clear by default) and an optional stroke. */
fun View.setRoundBackground(radius: Float, color: Int = Color.TRANSPARENT, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT) =
    setRoundedBackground(radius, color, strokeWidth, strokeColor)

/**
 * Only the radius and fill are passed; the stroke takes setRoundedBackground's own defaults.
 */
fun View.createRoundedBackground(cornerRadius: Float, solidColor: Int) = setRoundedBackground(cornerRadius, solidColor)

/** A rounded outline: the fill (null for none) and a stroke of the given width and colour. */
fun View.setRoundedStroke(radius: Float, fillColor: Int?, strokeWidth: Int, strokeColor: Int) =
    setStrokedBackground(radius, fillColor, strokeWidth, strokeColor)

/**
 * The same value as horizontalMargin, under the plural name the custom-voice views read.
 */
val View.horizontalMargins: Int
    get() = getHorizontalMargin()

/** Sets the given layout-direction-aware margins and keeps the others. */
fun View.updateMarginsRelative(start: Int = marginStart, top: Int = marginTop, end: Int = marginEnd, bottom: Int = marginBottom) =
    setMarginsWithDefaults(top = top, bottom = bottom, start = start, end = end)
