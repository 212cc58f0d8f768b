package app.util

import android.util.Log

/** The log SDK's own messages, to logcat under "LogStats". */
object DebugLog {
    private const val TAG = "LogStats"

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        // A null tag or message appears as "null" in the text.
        Log.i(TAG, "[$tag] $msg")
    }

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Log.d(TAG, "[$tag] $msg")
    }

    @JvmStatic
    fun error(msg: String?) {
        // Log.e gets the text "null" rather than a null message.
        Log.e(TAG, msg ?: "null")
    }
}
