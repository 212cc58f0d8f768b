package app.media

import android.content.Context
import androidx.lifecycle.MutableLiveData

// The AndroidUtils.kt helpers with the receiver as a parameter, for the callers that use that form.

fun hasPermission(context: Context, name: String): Boolean = context.hasPermission(name)

/** Sets or posts [newValue]; null clears a live value whose type admits no null. */
@Suppress("UNCHECKED_CAST")
fun <T> setValueOnMainThread(liveData: MutableLiveData<T>, newValue: T?) =
    (liveData as MutableLiveData<T?>).setValueOnMainThread(newValue)
