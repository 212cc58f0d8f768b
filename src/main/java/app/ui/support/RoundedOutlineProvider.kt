package app.ui.support

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** A rounded-rectangle outline over the whole view; with clipToOutline it rounds the content. */
class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Uses the view's current size, so the outline is rounded with the same radius at any
        // size.
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
