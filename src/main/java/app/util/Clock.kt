package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The time as the log store keeps it: milliseconds, and the day as "yyyy-MM-dd" (which sorts as text). */
object Clock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** Today, e.g. "2026-12-12". */
    @JvmStatic
    fun currentDate(): String = formatDate(now())

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits ASCII so the text still sorts, and the day follows the device's time zone.
     */
    @JvmStatic
    fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))
}
