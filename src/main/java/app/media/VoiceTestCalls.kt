package app.media

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide

// The forms the voice tests call.

fun openAppSettings(context: Context) = context.openAppSettings()

/**
 * The picture at [path] (a URL or a file) as a bitmap of at most [size] px a side, loaded on the
 * calling thread, which must not be the main thread; null when it cannot be loaded.
 */
fun loadBitmapSync(context: Context, size: Int, path: String): Bitmap? = try {
    Glide.with(context.applicationContext).asBitmap().load(path).submit(size, size).get()
} catch (e: Exception) {
    null
}
