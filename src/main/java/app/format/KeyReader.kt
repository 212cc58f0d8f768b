package app.format

import android.media.MediaFormat
import app.media.MediaFormats

/** A format's numeric value for [key], or null when the format lacks it. */
object KeyReader {
    @JvmStatic
    fun readKey(format: MediaFormat, key: String): Number? =
        if (format.containsKey(key)) MediaFormats.getNumber(format, key, 0) else null
}
