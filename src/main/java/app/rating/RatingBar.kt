/*
 * Shows a horizontal row of star images whose filled state follows the chosen rating. Setting
 * numStars calls imageView with a StarViewFactory for each index, and each factory attaches a
 * click listener that calls applyRating and then ratingChangeListener. onMeasure sizes the bar to
 * the summed outer widths and the tallest child, and onLayout places the children left to right.
 */
package app.rating

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.imageView
import app.ui.support.layoutAtStart
import com.cydetro.ralnerix.R

class RatingBar(context: Context) : ViewGroup(context) {
    var numStars = 0
        set(value) {
            field = value
            for (i in 0 until value) {
                imageView(factory = StarViewFactory(i, this))
            }
        }
    var ratingChangeListener: ((Int) -> Unit)? = null

    /**
     * Fills every child whose index is at or below number and empties the rest. For example,
     * number 2 on five stars fills indexes 0 to 2, which is three stars.
     */
    private fun setRating(number: Int) {
        this.children.forEachIndexed { index, view ->
            if (index <= number) {
                (view as ImageView).setImageResource(R.drawable.ic_star)
            } else {
                (view as ImageView).setImageResource(R.drawable.ic_star_empty)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        // Each child starts where the previous child's outer width ends, with its top at 0.
        for (child in children) {
            layoutAtStart(child, x, 0)
            x += child.getOuterWidth()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val width = children.sumBy { it.getOuterWidth() }
        val measuredWidth = View.resolveSize(width, widthMeasureSpec)

        val height = children.maxOf { it.getOuterHeight() }
        val measuredHeight = View.resolveSize(height, heightMeasureSpec)

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    fun setOnRatingChange(block: (Int) -> Unit) {
        this.ratingChangeListener = block
    }

    companion object {
        /**
         * Lets the star click listeners apply a rating to the bar.
         */
        @JvmStatic
        fun applyRating(index: Int, ratingBar: RatingBar) {
            ratingBar.setRating(index)
        }
    }
}
