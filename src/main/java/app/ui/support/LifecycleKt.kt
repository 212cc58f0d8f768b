/*
 * Coroutine launchers that drop any uncaught exception and run on IO or Main, plus a destroy hook
 * for lifecycle owners.
 */
package app.ui.support

import app.base.HostActivity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The observer is never removed and runs once, when the lifecycle reaches ON_DESTROY.
 */
inline fun LifecycleOwner.doOnDestroy(crossinline onDestroy: () -> Unit) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            onDestroy.invoke()
        }
    })
}

/**
 * Runs on Dispatchers.IO, and the job ends with the scope it was launched in.
 */
fun CoroutineScope.launchInScope(action: suspend CoroutineScope.() -> Unit) {
    // Exceptions from the launched block are swallowed
    val handler = CoroutineExceptionHandler { _, _ -> } + Dispatchers.IO
    this.launch(handler, block = action)
}

/**
 * Runs only when this context is itself a HostActivity. Any other context, including a wrapper
 * around one, launches nothing.
 */
fun Context.launchFromContext(action: suspend CoroutineScope.() -> Unit) {
    (this as? HostActivity)?.lifecycleScope?.launchInScope(action)
}

/**
 * viewModelScope is cancelled when the ViewModel is cleared, and the job ends with it.
 */
fun ViewModel.launchInLifecycleScope(action: suspend CoroutineScope.() -> Unit) {
    this.viewModelScope.launchInScope(action)
}

/**
 * Uses the same swallowing handler as launchInScope, but runs on the main thread.
 */
fun LifecycleCoroutineScope.launchMain(action: suspend CoroutineScope.() -> Unit) {
    this.launch(CoroutineExceptionHandler { _, _ -> } + Dispatchers.Main, block = action)
}

/** A view's (or screen's) form of launchInLifecycleScope: off the main thread, in its lifecycle's scope. */
fun LifecycleOwner.launchInLifecycleScope(action: suspend CoroutineScope.() -> Unit) =
    lifecycleScope.launchInScope(action)
