package app.jaltedor.share

import android.view.View
import android.widget.TextView
import app.ui.support.centerCompoundDrawables

/** Centres the button's icon with its text once the button has its size, then stops listening. */
internal class SuggestListener(private val button: TextView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // The listener is removed first so later layouts don't centre again. This layout has
        // already sized the button.
        v.removeOnLayoutChangeListener(this)
        button.centerCompoundDrawables()
    }
}
