package app.ui.font

import android.graphics.Typeface
import android.os.Build
import android.text.style.TypefaceSpan
import androidx.annotation.RequiresApi

/** The default typeface at [weight] (100..900; null is the regular 400). */
@RequiresApi(Build.VERSION_CODES.P)
fun typefaceForWeight(weight: Int?): Typeface = Typeface.create(Typeface.DEFAULT, weight ?: 400, false)

/**
 * Needs API 28, the first level where TypefaceSpan accepts a Typeface.
 */
@RequiresApi(Build.VERSION_CODES.P)
fun createTypefaceSpan(typeface: Typeface): TypefaceSpan = TypefaceSpan(typeface)
