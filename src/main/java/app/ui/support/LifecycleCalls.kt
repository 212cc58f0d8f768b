package app.ui.support

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope

// LifecycleKt's helpers in the form that takes the context or owner as the first argument.

fun launchFromContext(context: Context, action: suspend CoroutineScope.() -> Unit) = context.launchFromContext(action)

/**
 * The owner-first form of the LifecycleOwner extension.
 */
fun doOnDestroy(owner: LifecycleOwner, onDestroy: () -> Unit) = owner.doOnDestroy(onDestroy)
