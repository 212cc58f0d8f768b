/*
 * Click action that sets the given panel's unlocked flag to true.
 */
package app.debug

import android.view.View

class UnlockClickAction(private val panel: AboutPanel) : (View) -> Unit {
    override fun invoke(view: View) {
        panel.unlocked = true
    }
}
