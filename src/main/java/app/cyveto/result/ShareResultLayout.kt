package app.cyveto.result

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.record.ImageItem
import app.ui.support.dpToPx
import com.cydetro.ralnerix.R

/**
 * The picture a match is shared as, drawn off screen: the result header over the matched voices,
 * two a row, each with its picture (already loaded into [ImageItem.bitmap], which ImageAdapter
 * shows first) and its percentage, on the screen's background.
 */
class ShareResultLayout(context: Context) : ViewGroup(context) {
    private val header = CelebrityHeaderView(context).also { addView(it) }
    private val adapter = ImageAdapter()
    private val grid = RecyclerView(context).also {
        it.layoutManager = GridLayoutManager(context, 2)
        it.adapter = adapter
        // With no item animator, the off-screen grid draws its final rows at once.
        it.itemAnimator = null
        addView(it)
    }

    init {
        background = ContextCompat.getDrawable(context, R.drawable.gradient_bg_with_pattern)
    }

    fun setData(items: List<ImageItem>) = adapter.submitList(items)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val side = dpToPx(16)
        // The header is at most the width less 16dp on each side; its height is free.
        header.measure(MeasureSpec.makeMeasureSpec(width - 2 * side, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        grid.measure(
            MeasureSpec.makeMeasureSpec(width - 2 * side, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(maxOf(0, height - header.measuredHeight - dpToPx(54)), MeasureSpec.AT_MOST),
        )
        // The layout takes the given sizes as they are, whatever the spec mode.
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val side = dpToPx(16)
        header.layout(side, dpToPx(22), side + header.measuredWidth, dpToPx(22) + header.measuredHeight)
        val top = header.bottom + dpToPx(32)
        grid.layout(side, top, side + grid.measuredWidth, top + grid.measuredHeight)
    }
}
