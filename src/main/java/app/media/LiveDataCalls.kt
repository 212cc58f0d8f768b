package app.media

import androidx.lifecycle.MutableLiveData

/** Sets or posts [newValue]; null clears a live value whose type admits no null. */
@Suppress("UNCHECKED_CAST")
fun <T> setValueOnMainThread(liveData: MutableLiveData<T>, newValue: T?) =
    (liveData as MutableLiveData<T?>).setValueOnMainThread(newValue)
