package app.media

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
    Glide.with(this).clear(this)
    setImageResource(resId)
}
