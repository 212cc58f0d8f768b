package app.media

import android.media.MediaFormat

/** Reads a number from a MediaFormat whatever type it was stored as (Integer, Long or Float). */
object MediaFormats {
    @JvmStatic
    fun getNumber(format: MediaFormat, key: String, default: Number): Number {
        if (!format.containsKey(key)) return default
        // Each getter throws on another stored type, so the first getter that matches wins.
        // Integer is tried first.
        runCatching { return format.getInteger(key) }
        runCatching { return format.getFloat(key) }
        runCatching { return format.getLong(key) }
        return default
    }
}
