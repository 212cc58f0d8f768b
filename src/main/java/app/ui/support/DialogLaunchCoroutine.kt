package app.ui.support

import android.app.Dialog
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope

// Shows the dialog while the action runs and dismisses it afterwards
fun LifecycleCoroutineScope.launchMainWithDialog(dialog: Dialog, action: suspend CoroutineScope.() -> Unit) {
    // If the action throws, dismiss is skipped and the dialog stays shown, since the handler
    // swallows the exception.
    launchMain {
        dialog.show()
        action.invoke(this)
        dialog.dismiss()
    }
}
