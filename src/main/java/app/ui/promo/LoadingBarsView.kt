/*
 * Draws a row of seven rounded bars in one paint color, centered in the view. Bar heights come
 * from a list in which every bar starts at full height. onMeasure asks for the width of the row
 * and three times the bar height.
 */
package app.ui.promo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.cydetro.ralnerix.R
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import java.util.LinkedList

internal class LoadingBarsView(context: Context) : View(context) {

    private val maxBarHeight = 34.dpToPxFloat()
    private val barWidth = 30.dpToPxFloat()
    private val barSpacing = 8.dpToPxFloat()
    private val barCount = 7
    private val gapCount = barCount - 1
    private val heightScale = 3f
    /**
     * Half the bar width, so the short ends of each bar are fully rounded.
     */
    private val cornerRadius = barWidth / 2
    private val barHeights = LinkedList<Float>().apply { repeat(barCount) { add(maxBarHeight) } }
    private val stepDuration = 10L
    private val cycleDuration = 200L
    private var animating = false
    private val barPaint = Paint().apply {
        color = getColorCompat(R.color.ab_white_400)
        style = Paint.Style.FILL
    }
    private var currentBarHeight = maxBarHeight

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bars are centered horizontally and vertically
        var left = (width - barCount * barWidth - gapCount * barSpacing) / 2f
        val centerY = height / 2
        var right = left + barWidth
        for (barHeight in barHeights) {
            // Each bar extends half its height above and below the vertical center.
            val halfHeight = barHeight / 2
            canvas.drawRoundRect(
                left, centerY - halfHeight, right, centerY + halfHeight,
                cornerRadius, cornerRadius, barPaint
            )
            val step = barSpacing + barWidth
            left += step
            right += step
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Requests 34dp x 3 = 102dp of height and 30dp x 7 + 8dp x 6 = 258dp of width, which
        // resolveSize may reduce or replace according to the parent's spec.
        val desiredHeight = (maxBarHeight * heightScale).toInt()
        val desiredWidth = (barSpacing * gapCount + barWidth * barCount).toInt()
        setMeasuredDimension(
            View.resolveSize(desiredWidth, widthMeasureSpec),
            View.resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

}
