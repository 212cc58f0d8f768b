/*
 * Lays out a back button and a one-line title side by side in a 44 dp row, with a list of search
 * results filling the space below. onMeasure sizes the back button first, then gives the title the
 * width left beside it and the list the height left under it. onLayout places the views in the
 * same order, using the back button's measured extents as offsets.
 */
package app.search

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.LinearLayoutManager
import com.cydetro.ralnerix.R
import app.ui.support.LifecycleViewGroup
import app.ui.support.addImageView
import app.ui.support.addRecyclerView
import app.ui.support.addTextView
import app.ui.support.applyTint
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults

class SearchHeaderLayout(context: Context) :
    LifecycleViewGroup(context) {
    val ivBack = addImageView(
        w = dpToPx(44),
        h = dpToPx(44)
    ) {
        // CENTER draws the icon at its own size in the middle of the 44 dp square, without
        // scaling.
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_back)
        imageTintList = ColorStateList.valueOf(Color.WHITE)
        applyTint()
    }
    val title = addTextView(
        w = -1,
        h = dpToPx(44)
    ) {
        // The 16 dp right margin keeps the ellipsized title clear of the right edge.
        setMarginsWithDefaults(right = dpToPx(16))
        setTextColor(getColorCompat(R.color.white60))
        textSize = 14f
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
    /**
     * Property initializers run in order, so this must stay above recyclerView, whose block reads
     * it; moved below, the list would be bound to null.
     */
    val adapter = SearchResultAdapter()
    val recyclerView = addRecyclerView {
        setMarginsWithDefaults(top = dpToPx(8))
        // The qualified this is needed because a bare adapter here would be RecyclerView's own
        // property.
        adapter = this@SearchHeaderLayout.adapter
        layoutManager = LinearLayoutManager(context)
        // Without an item animator, swapping the loading row for the results list happens at once,
        // with no change animation.
        itemAnimator = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The back button is measured first because both calls below subtract its outer size.
        measureChild(ivBack, widthMeasureSpec, heightMeasureSpec)
        // The back button's outer width is passed as width used, so the title gets the parent
        // width minus that and minus its own margins.
        measureChildWithMargins(
            title,
            widthMeasureSpec,
            ivBack.getOuterWidth(),
            heightMeasureSpec,
            0
        )
        // The back button's outer height is passed as height used, so the list fills what remains
        // below the row, less its 8 dp top margin.
        measureChildWithMargins(
            recyclerView,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            ivBack.getOuterHeight()
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ivBack.layoutAtStart(0, 0)
        // The title starts at the back button's outer width plus its own left margin, at its top
        // margin.
        title.layoutWithGravity(
            ivBack.getOuterWidth() + title.marginLeft,
            title.marginTop,
            Gravity.START
        )
        // The list starts 8 dp (its top margin) below the back button's bottom edge.
        recyclerView.layoutWithGravity(
            0,
            ivBack.bottom + recyclerView.marginTop, Gravity.START
        )
    }

    override fun setupViews() {

    }
}
