package app.ui.support

import android.app.Dialog
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope

// Shows the dialog while the action runs and dismisses it afterwards
fun LifecycleCoroutineScope.launchMainWithDialog(dialog: Dialog, action: suspend CoroutineScope.() -> Unit) {
    // The dialog is dismissed also when the action throws (the handler swallows the exception)
    // or the scope is cancelled.
    launchMain {
        dialog.show()
        try {
            action.invoke(this)
        } finally {
            dialog.dismiss()
        }
    }
}
