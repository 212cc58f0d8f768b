package app.ui.support

import android.view.Gravity
import android.view.View

/** Places the view at [y]; by default centred across its parent (the stacked headers' form). */
fun View.layoutWithGravity(y: Int, gravity: Int = Gravity.CENTER_HORIZONTAL) = layoutWithGravity(0, y, gravity)
