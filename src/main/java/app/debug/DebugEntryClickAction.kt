/*
 * Click action for the about panel's tap area. It starts DebugActivity only while the panel's
 * unlocked flag is true and otherwise does nothing.
 */
package app.debug

import android.content.Context
import android.content.Intent
import android.view.View
import com.cydetro.ralnerix.ui.more.DebugActivity

class DebugEntryClickAction(private val panel: AboutPanel, private val context: Context) : (View) -> Unit {
    override fun invoke(view: View) {
        if (panel.unlocked) {
            context.startActivity(Intent(context, DebugActivity::class.java))
        }
    }
}
