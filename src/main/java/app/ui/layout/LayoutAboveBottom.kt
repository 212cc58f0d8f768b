package app.ui.layout

import android.view.View
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity

/** Lays out [view] at [start] so that this view's outer height ends at [bottom]. */
fun View.layoutAboveBottom(bottom: Int, view: View, start: Int, gravity: Int) =
    view.layoutWithGravity(start, bottom - getOuterHeight(), gravity)
