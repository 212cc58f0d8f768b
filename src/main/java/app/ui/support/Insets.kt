package app.ui.support

import android.view.View

/** Which window-inset sides a view takes as extra margin. */
data class InsetsSides(val left: Boolean, val top: Boolean, val right: Boolean, val bottom: Boolean)

/** A view's padding as it was before any inset was applied. */
data class PaddingValues(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A view's margins as they were before any inset was applied; insets are added to these. */
data class MarginValues(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Asks for the insets once the view is attached (insets only reach attached views), then removes
 * itself.
 */
class AttachStateListener : View.OnAttachStateChangeListener {
    /**
     * Insets are only dispatched to attached views, so the request waits until the view is
     * attached.
     */
    override fun onViewAttachedToWindow(v: View) {
        // Removed first, so there is one request per listener; a later re-attach does not ask
        // again.
        v.removeOnAttachStateChangeListener(this)
        v.requestApplyInsets()
    }

    /**
     * Nothing to undo on detach.
     */
    override fun onViewDetachedFromWindow(v: View) {}
}

/** Bits 1, 2, 4 and 8 switch off left, top, right and bottom; 0 takes all four sides. */
fun View.applyInsetsListenerFlags(flags: Int = 0) = applyInsetsListener(flags)

/**
 * true means that side takes its inset.
 */
fun applyInsetsListener(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) =
    view.applyInsetsListener(left, top, right, bottom)
