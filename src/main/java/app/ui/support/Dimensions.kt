package app.ui.support

// The density conversions of DensityKt in the other spellings callers use: dpToPx(16), 16.dpToPx,
// 16.dp (Int pixels) and 16.dpf (Float pixels).

fun dpToPx(value: Number): Int = value.dpToPx()

/**
 * Kept as a Float, for drawing sizes that should not be rounded.
 */
fun dpToPxFloat(value: Number): Float = value.dpToPxFloat()

val Number.dpToPx: Int
    @JvmName("dpToPxValue") get() = dpToPx()

val Number.dpToPxFloat: Float
    @JvmName("dpToPxFloatValue") get() = dpToPxFloat()

/**
 * 16.dp and 16.dpToPx give the same Int; dpf matches dpToPxFloat.
 */
val Number.dp: Int
    get() = dpToPx()

val Number.dpf: Float
    get() = dpToPxFloat()

/** Keeps the RGB of this colour and sets its alpha from a 0..1 ratio. */
fun Int.withAlpha(ratio: Float): Int = withAlpha(this, ratio)
