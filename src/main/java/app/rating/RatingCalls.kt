package app.rating

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.support.imageView as addImageView
import app.ui.support.layoutAtStart as placeAtStart

// The view helpers in the forms the rating card calls.

/** An image view that [factory] sets up, added to this group. */
internal fun ViewGroup.imageView(factory: (ImageView) -> Unit) = addImageView(init = factory)

internal fun View.layoutAtStart(margin: Int, top: Int) = placeAtStart(margin, top)
