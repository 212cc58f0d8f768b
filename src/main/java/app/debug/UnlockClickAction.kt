package app.debug

import android.view.View

class UnlockClickAction(private val panel: DebugPanel) : (View) -> Unit {
    override fun invoke(view: View) {
        panel.unlocked = true
    }
}
