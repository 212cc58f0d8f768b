package app.celebrity

import android.view.Gravity
import android.view.View
import app.ui.support.layoutWithGravity as placeWithGravity

// The named-argument form CelebrityView lays its rows out with.

internal fun View.layoutWithGravity(left: Int = 0, top: Int, gravityHorizontal: Int = Gravity.START) =
    placeWithGravity(left, top, gravityHorizontal)
