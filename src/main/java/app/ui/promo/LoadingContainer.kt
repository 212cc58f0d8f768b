/*
 * Builds a rounded card with four text views: two small white labels from string resources, each
 * followed by a large bold view whose text is painted with a horizontal gradient of the
 * splash_loading colors. The gradient needs the view's width. It is applied at once if the view is
 * already laid out, and otherwise on a later layout pass through a layout-change listener.
 * onMeasure measures every child with its margins and sums their outer heights, and onLayout
 * stacks the children vertically.
 */
package app.ui.promo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import com.cydetro.ralnerix.R
import app.ui.support.DrawableUtils
import app.ui.support.applyGradientOnLayout
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutChildrenVertically
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView
import viewutil.ChildViewIterable
import app.widget.TextViewHolder

@SuppressLint(value = ["ViewConstructor"])
internal class LoadingContainer(context: Context) : ViewGroup(context) {

    /**
     * Read once at construction and shared by the title and subtitle gradients.
     */
    private val barColors: IntArray = resources.getIntArray(R.array.splash_loading)
    private val title: TextViewHolder
    private val subtitle: TextViewHolder

    init {
        textView {
            textSize = 12f
            setTextColor(Color.WHITE)
            setText(R.string.splash_loading_container_title)
            setMarginsWithDefaults(
                startMargin = 20.dpToPx(),
                topMargin = 20.dpToPx()
            )
        }

        title = textView {
            textSize = 28f
            setFontWeight(700)
            setMarginsWithDefaults(
                startMargin = 20.dpToPx(),
                topMargin = 8.dpToPx()
            )

            // isLaidOut alone is not enough, because a pending layout request may still change the
            // width the gradient has to span.
            if (isLaidOut && !isLayoutRequested) {
                // Already laid out, can apply now!
                paint.shader = LinearGradient(
                    0f, 0f, width.toFloat(), 0f,
                    barColors, null, Shader.TileMode.CLAMP
                )
            } else {
                // We can't apply the shader yet so lets do it as soon as it is laid out
                addOnLayoutChangeListener(
                    GradientLayoutChangeListener(
                        this,
                        this@LoadingContainer
                    )
                )
            }
        }

        textView {
            textSize = 12f
            setTextColor(Color.WHITE)
            setText(R.string.splash_loading_container_subtitle)
            setMarginsWithDefaults(
                startMargin = 20.dpToPx(),
                topMargin = 16.dpToPx()
            )
        }

        subtitle = textView {
            textSize = 28f
            setFontWeight(700)
            setMarginsWithDefaults(
                startMargin = 20.dpToPx(),
                topMargin = 8.dpToPx(),
                bottomMargin = 20.dpToPx()
            )

            if (isLaidOut && !isLayoutRequested) {
                // Already laid out, can apply now!
                applyGradientOnLayout(barColors, null)
            } else {
                // We can't apply the shader yet so lets do it as soon as it is laid out
                addOnLayoutChangeListener(
                    GradientLayoutChangeListener(
                        this,
                        this@LoadingContainer
                    )
                )
            }
        }

        DrawableUtils.applyBackground(
            16.dpToPxFloat(),
            Color.TRANSPARENT, 6,
            this, null,
            getColorCompat(R.color.loading_card)
        )

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutChildrenVertically()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Zero width and height are passed as already used, so each child is measured against the
        // full parent spec minus its own margins and the padding.
        for (view in ChildViewIterable(this)) {
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The children are stacked, so the height is the sum of their outer heights
        var totalHeight = 0
        for (view in ChildViewIterable(this)) {
            totalHeight += view.getOuterHeight()
        }
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(totalHeight, heightMeasureSpec))
    }

}
