/*
 * Draws a centred row of page dots, with the current page's dot in the darker paint. onMeasure and
 * onDraw take the dot count the same way: customCount, or the pager adapter's item count when
 * customCount is 0. onDraw reads the pager's current item each time it runs. This class registers
 * no pager callback, so a page change shows only after the view is redrawn.
 */
package app.ui.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.ui.support.dpToPx
import androidx.viewpager2.widget.ViewPager2 as PagerView

@SuppressLint("ViewConstructor")
class PageIndicator(context: Context) : View(context) {

    /**
     * Both paints use the same gray, but the inactive colour carries a low alpha byte, so the
     * other dots look faded next to the active one.
     */
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotSize = 6.dpToPx()
    private val activeDotWidth = 6.dpToPx()
    private val dotSpacing = 8.dpToPx()

    /**
     * 0 means "use the pager's count", so a custom count of zero can't be set.
     */
    private var customCount = 0

    var pager: PagerView? = null

    init {
        inactivePaint.color = Color.parseColor("#32A1A1A1")
        activePaint.color = Color.parseColor("#A1A1A1")
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        // A custom count of 0 falls back to the pager's page count
        val count = if (customCount == 0) pager?.adapter?.itemCount ?: 0 else customCount
        // With no pager attached, page 0 is the highlighted one.
        val currentPage = pager?.currentItem ?: 0
        // Centres the row inside the view. For example, 3 dots at 6dp with 8dp gaps span 2*6 + 6 +
        // 2*8 = 34dp, so drawing starts at (width - 34dp) / 2.
        var startX =
            (width - (((count - 1) * dotSize) + activeDotWidth + ((count - 1) * dotSpacing))) / 2f
        for (i in 0 until count) {
            if (i == currentPage) {
                canvas.drawRoundRect(
                    startX,
                    0f,
                    startX + activeDotWidth,
                    dotSize.toFloat(),
                    dotSize / 2f,
                    dotSize / 2f,
                    activePaint
                )
                // Moves past this dot and one gap so the next dot starts right after it.
                startX += activeDotWidth + dotSpacing
            } else {
                canvas.drawCircle(startX + (dotSize / 2f), y, dotSize / 2f, inactivePaint)
                startX += dotSize + dotSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes from the count onDraw draws: the custom count, or the pager's when it is 0.
        val itemCount = if (customCount == 0) pager?.adapter?.itemCount ?: 0 else customCount
        val contentWidth = ((itemCount - 1) * dotSize) + activeDotWidth
        val totalItemsSpacing = dotSpacing * (itemCount - 1)
        var h = dotSize

        setMeasuredDimension(
            resolveSize(contentWidth + totalItemsSpacing, widthMeasureSpec),
            resolveSize(h, heightMeasureSpec)
        )
    }

    /**
     * Only stores the count; nothing is invalidated or remeasured here. Passing 0 switches back to
     * the pager's count.
     */
    fun setCustomizeCount(count: Int) {
        this.customCount = count
    }
}
