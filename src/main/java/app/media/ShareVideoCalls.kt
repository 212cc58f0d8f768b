package app.media

import android.content.Context
import android.net.Uri
import java.io.File

/** The image URL asking the image host for a copy at most [width] pixels wide; other URLs pass as they are. */
fun withResizeParam(url: String, width: Int = 720): String {
    if (!url.startsWith("http") || url.contains("x-oss-process=")) return url
    val separator = if (Uri.parse(url).query == null) "?" else "&"
    return "$url${separator}x-oss-process=image/resize,w_$width"
}

/** The track's duration in microseconds, under the name the share video sets it by. */
var AudioTrackInfo.audioDurationUs: Long
    get() = durationUs
    set(value) {
        durationUs = value
    }

fun copyToGallery(context: Context, file: File) = context.copyToGallery(file)

fun hasPermission(context: Context, name: String): Boolean = context.hasPermission(name)
