package feedback

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory

// The view helpers in the forms the ticket form calls.

/** A rounded outline: [strokeWidth] in [strokeColor], filled with [fillColor] (none when null). */
internal fun DrawableUtils.applyStrokeBackground(
    radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, strokeColor: Int, fillColor: Int?,
) = applyBackground(radius, strokeWidth, defaultsMask, view, strokeColor, fillColor)

/** A rounded fill of [fillColor] (a stroke only when [strokeColor] is given). */
internal fun DrawableUtils.applyRoundBackground(
    radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, fillColor: Int, strokeColor: Int?,
) = applyRoundedBackground(radius, strokeWidth, view, strokeColor, fillColor)

/** The list builder with a plain (non-receiver) styler. */
internal fun ViewFactory.recyclerView(
    height: Int, defaultsMask: Int, parent: ViewGroup, init: (RecyclerView) -> Unit, hasFixedSize: Boolean,
): RecyclerView = createRecyclerView(height, defaultsMask, parent, init, hasFixedSize)
