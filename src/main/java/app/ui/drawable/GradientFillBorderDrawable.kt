/*
 * Draws one rounded rectangle twice with a single shared Paint: first filled at low alpha, then
 * stroked at full alpha, both through the vertical gradient shader. onBoundsChange sets both the
 * shader and the inset rectangle, so draw depends on bounds having been set first.
 */
package app.ui.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import app.ui.support.dpToPxFloat

/**
 * 半透明渐变背景 + 实线边框的 Drawable。
 */
class GradientFillBorderDrawable(
    private val colors: IntArray
) : Drawable() {
    private val borderRect = RectF()
    private val cornerRadius = dpToPxFloat(6)
    /**
     * This is half the 1dp stroke width. A stroke is centred on its path, so the inset keeps the
     * whole border inside the bounds.
     */
    private val strokeInset = dpToPxFloat(0.5)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = dpToPxFloat(1)
        color = Color.WHITE
        style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        // 先绘制渐变填充
        strokePaint.style = Paint.Style.FILL
        strokePaint.alpha = 0x28 // ~15% 半透明
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, strokePaint)

        // 再绘制边框
        strokePaint.alpha = 0xFF
        strokePaint.style = Paint.Style.STROKE
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, strokePaint)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        // The gradient runs from the top to the bottom edge. Passing null positions spreads the
        // colours evenly.
        strokePaint.shader = LinearGradient(
            0f, bounds.top.toFloat(),
            0f, bounds.bottom.toFloat(),
            colors, null, Shader.TileMode.CLAMP
        )
        borderRect.set(
            bounds.left.toFloat() + strokeInset,
            bounds.top.toFloat() + strokeInset,
            bounds.right.toFloat() - strokeInset,
            bounds.bottom.toFloat() - strokeInset
        )
    }
}
