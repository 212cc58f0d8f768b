package app.ui

import android.view.View
import android.widget.TextView
import app.ui.support.centerCompoundDrawables

/**
 * Centres the text view's compound drawables with its text after its first layout (the text
 * width is known only then), then stops listening.
 */
class CenterDrawablesOnLayout(private val textView: TextView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // Removed first, so a re-layout caused by centring does not call this again.
        v.removeOnLayoutChangeListener(this)
        textView.centerCompoundDrawables()
    }
}
