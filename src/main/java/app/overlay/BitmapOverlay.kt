package app.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.filter.OverlayTransform

/** A still image drawn over every video frame at the place [transform] gives. */
class BitmapOverlay(val bitmap: Bitmap, val transform: OverlayTransform) {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    fun draw(canvas: Canvas, frameWidth: Int, frameHeight: Int) {
        val w = frameWidth * transform.size.x
        val h = frameHeight * transform.size.y
        val cx = frameWidth * transform.position.x
        val cy = frameHeight * transform.position.y
        canvas.save()
        canvas.rotate(transform.rotation, cx, cy)
        canvas.drawBitmap(bitmap, null, RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), paint)
        canvas.restore()
    }
}
