package app.widget

import android.view.Gravity
import android.view.View
import app.ui.support.layoutWithGravity

/**
 * The named form RecordPanelView lays its rows out with: at [y], by default centred across the
 * parent. Callers import app.ui.support.layoutWithGravity, whose positional form takes precedence.
 */
@JvmName("layoutAtXY")
internal fun View.layoutWithGravity(x: Int = 0, y: Int, gravity: Int = Gravity.CENTER_HORIZONTAL) =
    layoutWithGravity(x, y, gravity)
