package myvoice.fetch

import android.graphics.drawable.GradientDrawable
import android.view.View
import app.ui.support.layoutWithGravity
import app.ui.support.setGradientBackground

// The named-argument forms DeleteConfirmLayout calls. It imports the app.ui.support helpers,
// whose forms take precedence; these are reached only by the argument names below.

@JvmName("layoutAtXY")
internal fun View.layoutWithGravity(x: Int, y: Int, horizontalGravity: Int) = layoutWithGravity(x, y, horizontalGravity)

/** A rounded background filled with a left-to-right gradient of [colorList]. */
internal fun View.setGradientBackground(radius: Float, colorList: IntArray) =
    setGradientBackground(radius, colorList, GradientDrawable.Orientation.LEFT_RIGHT)
