package app.media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/** Loads the image at [url] (http(s) or a file path) into the view; a blank url clears it. */
fun ImageView.loadImageUrl(url: String?) {
    if (url.isNullOrBlank()) {
        setImageDrawable(null)
        return
    }
    Glide.with(this).load(url).into(this)
}

@JvmName("loadImageUrlInto")
fun loadImageUrl(view: ImageView, url: String?) = view.loadImageUrl(url)

fun ImageView.loadImageResource(@DrawableRes resId: Int) {
    // The view's pending Glide load is cleared first, so it can't overwrite this resource when it
    // finishes.
    Glide.with(this).clear(this)
    setImageResource(resId)
}

/**
 * The picture at [path] (a URL or a file) as a bitmap of at most [size] px a side, loaded on the
 * calling thread, which must not be the main thread; null when it cannot be loaded.
 */
fun loadBitmapSync(context: Context, size: Int, path: String): Bitmap? = try {
    // get() blocks until the load ends. Any exception, including an interrupt or a failed load,
    // gives null.
    Glide.with(context.applicationContext).asBitmap().load(path).submit(size, size).get()
} catch (e: Exception) {
    null
}

/** The image URL asking the image host for a copy at most [width] pixels wide; other URLs pass as they are. */
fun withResizeParam(url: String, width: Int = 720): String {
    // Non-http paths and URLs already carrying the parameter come back unchanged, so a second call
    // adds nothing.
    if (!url.startsWith("http") || url.contains("x-oss-process=")) return url
    val separator = if (Uri.parse(url).query == null) "?" else "&"
    return "$url${separator}x-oss-process=image/resize,w_$width"
}
