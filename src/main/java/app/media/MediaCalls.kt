package app.media

import android.view.ViewGroup

// The property and receiver forms of the UiUtils helpers, as the record and custom-voice views call them.

val ViewGroup.isLandscape: Boolean
    @JvmName("isLandscapeValue") get() = isLandscape()

/** This many seconds as mm:ss, or hh:mm:ss from an hour on. */
fun Int.formatDuration(): String = formatDuration(this)
