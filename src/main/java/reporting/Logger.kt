package reporting

import android.util.Log

/** Writes throwables that were caught and contained to the log, with their stack. */
object Logger {
    private const val TAG = "CrashShield"

    @JvmStatic
    fun logThrowable(error: Throwable?) {
        // Null is dropped silently, so callers can pass an absent error.
        if (error == null) return
        Log.w(TAG, "Contained: $error", error)
    }
}
