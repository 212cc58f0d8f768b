/*
 * Converts dp values to pixels with the system display density, and replaces a colour's alpha.
 */
package app.ui.support

import android.content.res.Resources
import android.graphics.Color
import kotlin.math.roundToInt

fun Number.dpToPx(): Int = (this.toFloat() * Resources.getSystem().displayMetrics.density).roundToInt()

fun Number.dpToPxFloat(): Float = this.toFloat() * Resources.getSystem().displayMetrics.density

fun withAlpha(color: Int, ratio: Float): Int {
    // A ratio of 0.5 gives alpha 128 (127.5 rounded), and the RGB channels are kept.
    return Color.argb((255 * ratio).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))
}
