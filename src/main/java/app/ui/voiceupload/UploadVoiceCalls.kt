package app.ui.voiceupload

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.support.layoutWithGravity as placeWithGravity

/** The form's view model, the one its activity holds. */
fun UploadVoiceView.viewModelOf(): UploadVoiceViewModel =
    ViewModelProvider(context as ComponentActivity)[UploadVoiceViewModel::class.java]

/** The start/end-named form of setMargins the form's rows call (left to right: start is left). */
internal fun View.setMargins(start: Int = 0, top: Int = 0, end: Int = 0, bottom: Int = 0) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(start, top, end, bottom)
}

/** The named-argument form of layoutWithGravity the form calls. */
internal fun View.layoutWithGravity(left: Int, top: Int, gravity: Int) = placeWithGravity(left, top, gravity)

/** The picker rows' layout listener that centres their icon with their text. */
typealias CenterContentListener = app.ui.CenterDrawablesOnLayout

/** An outlined row: [strokeWidth] in [strokeColor], filled with [fillColor] (none when null). */
internal fun app.ui.support.DrawableUtils.setRoundedBackground(
    radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, fillColor: Int?, strokeColor: Int,
) = applyBackground(radius, strokeWidth, defaultsMask, view, strokeColor, fillColor)
