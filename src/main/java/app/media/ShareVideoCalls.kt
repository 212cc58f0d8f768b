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

fun copyToGallery(context: Context, file: File) = context.copyToGallery(file)

fun hasPermission(context: Context, name: String): Boolean = context.hasPermission(name)
