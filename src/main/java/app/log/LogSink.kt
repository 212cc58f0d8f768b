package app.log

import android.util.Log

/** Where the log SDK reports its own problems (e.g. a failed cell position read): logcat. */
class LogSink private constructor() {
    fun interface Listener {
        fun onLog(tag: String, message: String)
    }

    @JvmField
    val listener: Listener = Listener { tag, message -> Log.w(tag, message) }

    companion object {
        /**
         * This is the only instance. The constructor is private, so getInstance always returns it.
         */
        private val sink = LogSink()

        @JvmStatic
        fun getInstance(): LogSink = sink
    }
}
