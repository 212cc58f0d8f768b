package app.help

import android.view.View
import app.ui.support.layoutWithGravity as placeWithGravity

/** The named-argument form of layoutWithGravity the help screen calls. */
internal fun View.layoutWithGravity(left: Int, top: Int, gravity: Int) = placeWithGravity(left, top, gravity)
