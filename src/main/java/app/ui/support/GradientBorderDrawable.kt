/*
 * Draws a wrapped drawable clipped to a rounded rectangle, then strokes a rounded border just
 * inside that outline in a solid colour or a linear gradient. onBoundsChange sizes the wrapped
 * drawable and builds the gradient shader, and draw reads both through the shared paint. draw
 * reuses one path and one rect on every call. Alpha and colour filters are passed to both the
 * wrapped drawable and the stroke.
 */
package app.ui.support

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.withSave
import kotlin.math.ceil

class GradientBorderDrawable(
    val drawable: Drawable,
    strokeWidth: Int = 0,
    val cornerRadius: Float = 0f,
    strokeColor: Int = 0,
    val colors: IntArray? = null,
    val orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
) : Drawable() {

    /**
     * Rounded up, so an odd width such as 5 gives 3.
     */
    private val halfStroke = ceil(strokeWidth / 2.0)
    private val path = Path()
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        this.strokeWidth = strokeWidth.toFloat()
        // Zero leaves the paint's default colour. When colours are given, the shader supplies the
        // stroke colour instead.
        if (strokeColor != 0) color = strokeColor
    }

    override fun draw(canvas: Canvas) {
        // Example: cornerRadius 12 and stroke 4 give halfStroke 2 and innerRadius 10. The clip
        // uses radius 12 on the full bounds, and the stroke uses radius 10 on bounds inset by 2,
        // so the stroke's outer edge meets the clip outline.
        val innerRadius = cornerRadius - halfStroke.toInt()
        canvas.withSave {
            path.reset()
            rect.set(bounds)
            path.addRoundRect(rect, halfStroke.toInt() + innerRadius.toFloat(), halfStroke.toInt() + innerRadius.toFloat(), Path.Direction.CW)
            canvas.clipPath(path)

            drawable.draw(canvas)

            path.reset()
            rect.inset(halfStroke.toFloat(), halfStroke.toFloat())
            path.addRoundRect(rect, innerRadius.toFloat(), innerRadius.toFloat(), Path.Direction.CW)

            canvas.drawPath(path, paint)
        }
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        // Grown by halfStroke on every side so the wrapped content reaches under the stroke; the
        // clip in draw trims it back to the bounds.
        drawable.bounds = Rect(bounds).apply { inset(-halfStroke.toInt(), -halfStroke.toInt()) }

        val rectF = RectF(bounds)
        // Null colours clear the shader. Otherwise the gradient is rebuilt for each new bounds
        // from the orientation's point pair, and CLAMP holds the end colours beyond it.
        paint.shader = colors?.let {
            val (start, end) = when (orientation) {
                GradientDrawable.Orientation.TOP_BOTTOM -> PointF(0f, rectF.top) to PointF(0f, rectF.bottom)
                GradientDrawable.Orientation.BOTTOM_TOP -> PointF(0f, rectF.bottom) to PointF(0f, rectF.top)
                GradientDrawable.Orientation.LEFT_RIGHT -> PointF(0f, rectF.top) to PointF(rectF.right, 0f)
                GradientDrawable.Orientation.RIGHT_LEFT -> PointF(rectF.right, 0f) to PointF(0f, rectF.top)
                GradientDrawable.Orientation.TL_BR -> PointF(0f, rectF.top) to PointF(rectF.right, rectF.bottom)
                GradientDrawable.Orientation.TR_BL -> PointF(rectF.right, 0f) to PointF(0f, rectF.bottom)
                GradientDrawable.Orientation.BL_TR -> PointF(0f, rectF.bottom) to PointF(rectF.right, 0f)
                GradientDrawable.Orientation.BR_TL -> PointF(rectF.right, rectF.bottom) to PointF(0f, rectF.top)
            }
            LinearGradient(
                start.x, start.y,
                end.x, end.y,
                it, null, Shader.TileMode.CLAMP)
        }
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
        paint.colorFilter = colorFilter
    }
}
