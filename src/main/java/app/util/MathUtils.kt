package app.util

import kotlin.math.roundToInt

/** Rounding to whole numbers for progress percentages and pixel positions. */
object MathUtils {
    /** Rounds half up; NaN (e.g. progress over a zero duration) gives 0, infinities clamp to Int's range. */
    @JvmStatic
    fun round(value: Double): Int = if (value.isNaN()) 0 else value.roundToInt()

    /** A layout coordinate in pixels, rounded to the nearest whole pixel. */
    @JvmStatic
    fun roundToPx(value: Float): Int = if (value.isNaN()) 0 else value.roundToInt()
}
