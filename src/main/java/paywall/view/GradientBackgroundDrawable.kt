/*
 * Drawable that fills its bounds with a vertical linear gradient built from the given colours and
 * stop positions. The shader is rebuilt each time the bounds change, so draw only paints the
 * bounds rectangle with the prepared paint.
 */
package paywall.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

class GradientBackgroundDrawable(val colors: IntArray, val positions: FloatArray) :
    Drawable() {

  val paint = Paint()

  override fun draw(canvas: Canvas) {
    canvas.drawRect(bounds, paint)
  }

  /**
   * Alpha and colour filter requests are ignored, and getOpacity reports translucent regardless.
   */
  override fun setAlpha(alpha: Int) {}

  override fun setColorFilter(colorFilter: ColorFilter?) {}

  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

  override fun onBoundsChange(bounds: Rect) {
    paint.shader =
        LinearGradient(
            0f, bounds.top.toFloat(), 0f, bounds.bottom.toFloat(), colors, positions,
            Shader.TileMode.CLAMP,
        )
  }
}
