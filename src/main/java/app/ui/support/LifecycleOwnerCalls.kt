package app.ui.support

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** A view's (or screen's) form of launchInLifecycleScope: off the main thread, in its lifecycle's scope. */
fun LifecycleOwner.launchInLifecycleScope(action: suspend CoroutineScope.() -> Unit) =
    lifecycleScope.launchInScope(action)
