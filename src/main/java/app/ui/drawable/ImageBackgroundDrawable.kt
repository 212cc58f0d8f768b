/*
 * Draws one bitmap at the canvas origin with a single uniform scale, then restores the canvas so
 * the scale does not affect later drawing.
 */
package app.ui.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * 按边界宽度缩放绘制位图；fillBounds 为 true 时取较大的缩放比以铺满边界。
 */
class ImageBackgroundDrawable(
    private val bitmap: Bitmap,
    private val fillBounds: Boolean = false
) : Drawable() {

    override fun draw(canvas: Canvas) {
        val scaleX = bounds.width().toFloat() / bitmap.width
        val scaleY = bounds.height().toFloat() / bitmap.height
        // For example, with 1080×1920 bounds and a 540×540 bitmap, scaleX is 2 and scaleY is about
        // 3.56. fillBounds picks 3.56, which covers the height and crops the width; otherwise 2 is
        // used.
        val scale = if (fillBounds && scaleX < scaleY) scaleY else scaleX
        canvas.save()
        canvas.scale(scale, scale)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
