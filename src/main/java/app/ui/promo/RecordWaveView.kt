package app.ui.promo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import com.cydetro.ralnerix.R

/**
 * The sing test's live wave: a row of bars, the newest on the right, each as tall as the recording
 * was loud when it came in ([setScale]: 1 is quiet, larger is louder).
 */
class RecordWaveView(context: Context) : View(context) {
    private val barWidth = 6.dpToPxFloat()
    private val gap = 6.dpToPxFloat()
    private val baseHeight = 12.dpToPxFloat()
    /**
     * Starts as a row of quiet bars (scale 1), so the row always holds exactly BARS bars.
     */
    private val scales = ArrayDeque(List(BARS) { 1f })
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColorCompat(R.color.ab_white_400) }

    /**
     * Drops the oldest bar and adds the newest, so each call moves the wave one bar to the left.
     */
    fun setScale(scale: Float) {
        scales.removeFirst()
        scales.addLast(scale)
        invalidate()
    }

    /**
     * The wanted size is 24 bars of 6dp plus 23 gaps of 6dp (282dp wide) by 96dp, unless the
     * parent's spec limits it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((BARS * barWidth + (BARS - 1) * gap).toInt(), widthMeasureSpec),
            resolveSize(dpToPx(96), heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Centres the row. A view narrower than the row starts left of 0 and cuts off both ends.
        var left = (width - BARS * barWidth - (BARS - 1) * gap) / 2
        val centerY = height / 2f
        for (scale in scales) {
            // Height grows with the square of the scale, capped at the view's height. For example,
            // scale 2 gives 12 × 4 = 48dp.
            val half = minOf(height.toFloat(), baseHeight * scale * scale) / 2
            // A corner radius of half the bar width gives the bars round ends.
            canvas.drawRoundRect(left, centerY - half, left + barWidth, centerY + half, barWidth / 2, barWidth / 2, paint)
            left += barWidth + gap
        }
    }

    private companion object {
        const val BARS = 24
    }
}
