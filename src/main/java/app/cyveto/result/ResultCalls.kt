package app.cyveto.result

import android.view.Gravity
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.record.ImageItemList
import app.record.VoiceMatchViewModel
import app.ui.support.DrawableUtils
import app.ui.support.dpToPx
import app.ui.support.layoutWithGravity as placeWithGravity
import app.ui.support.setMarginsWithDefaults as setMargins

// The named-argument forms and the names the match result views call.

private const val KEEP = Int.MIN_VALUE

/** Margins by their MarginLayoutParams names; a margin not given keeps its value. */
internal fun View.setMarginsWithDefaults(
    marginStart: Int = KEEP,
    marginTop: Int = KEEP,
    marginEnd: Int = KEEP,
    marginBottom: Int = KEEP,
) = setMargins(start = marginStart, topMargin = marginTop, end = marginEnd, bottomMargin = marginBottom)

/** At [top], by default centred across the parent. */
internal fun View.layoutWithGravity(left: Int = 0, top: Int, gravity: Int = Gravity.CENTER_HORIZONTAL) =
    placeWithGravity(left, top, gravity)

/** A rounded background filled with a left-to-right gradient of [colors]. */
internal fun View.applyGradientOnLayout(radius: Float, colors: IntArray) =
    DrawableUtils.applyGradientBackground(this, radius, colors)

/** The voices the server matched to the recording, as the upload chain stores them. */
internal val VoiceMatchViewModel.imageList: MutableLiveData<ImageItemList?> get() = closestTimbre

/** The share image's sizes. */
internal object ShareImage {
    /** A voice's picture: as large as on the result screen (ImageItemView). */
    val imageSize: Int get() = dpToPx(112)
}
