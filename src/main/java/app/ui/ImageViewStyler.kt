/*
 * An initializer for a close button image: the image is centered without scaling, described by the
 * platform cancel string, given a background by DrawableUtils, and on a debounced click runs
 * ImageCloseHandler.
 */
package app.ui

import android.widget.ImageView
import app.ui.support.DrawableUtils
import app.ui.support.getStringRes
import app.ui.support.setOnDebouncedClickListener

class ImageViewStyler(
    private val imageResId: Int
) : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER)
        imageView.setImageResource(imageResId)
        imageView.contentDescription = imageView.getStringRes(android.R.string.cancel)
        DrawableUtils.applyBackground(imageView)
        imageView.setOnDebouncedClickListener(
            ImageCloseHandler(imageView)
        )
    }
}
