/*
 * Builds a header that stacks a subtitle, a search hint and a clickable guide banner from top to
 * bottom, in the order init adds them. onMeasure measures each child with its margins against this
 * layout's specs. onLayout then places each child below the one before it, offset by its own top
 * margin. A click on the banner goes to GuideClickHandler, which gets this layout and the banner
 * view.
 */
package ui.separation

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import viewutil.ChildViewIterable

internal class SeparationHeaderLayout constructor(
    context: Context
) : ViewGroup(context) {

    init {
        ViewFactory.addTextView(this, ViewGroup.LayoutParams.MATCH_PARENT, 0, SubtitleStyle)
        ViewFactory.addTextView(this, ViewGroup.LayoutParams.MATCH_PARENT, 0, SearchHintStyle)

        // Guide button that opens the separation guide
        ViewFactory.addImageView(this) { view: ImageView ->
            view.setMarginsWithDefaults(top = dpToPx(24))
            view.setImageResource(R.drawable.separation_guide_banner)
            view.setOnDebouncedClickListener(GuideClickHandler(this, view))
        }

        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    override fun onLayout(
        isChanged: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Holds the bottom edge of the previous child and starts at the layout's top.
        var offset = 0

        ChildViewIterable(this).forEach {
            val layoutParams = it.layoutParams as? ViewGroup.MarginLayoutParams
            // Children without MarginLayoutParams get no top offset. For example, a subtitle with
            // a 16 dp top margin lands at y = 16 dp; if its bottom is then at 50 dp, the next
            // child starts at 50 dp plus its own top margin.
            it.layoutWithGravity(y = offset + (layoutParams?.topMargin ?: 0))
            offset = it.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        ChildViewIterable(this).forEach {
            // Zero used width and height means each child is measured against the full spec, not
            // against the space left by earlier children.
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object SearchHintStyle : (TextView) -> Unit {

        override fun invoke(view: TextView) {
            with (view) {
                setMarginsWithDefaults(dpToPx(44), dpToPx(12), dpToPx(44))

                textSize = 16f
                setTextColor(Color.WHITE)
                setText(R.string.searchBarHint)

                gravity = Gravity.CENTER
            }
        }
    }

    private object SubtitleStyle : (TextView) -> Unit {

        override fun invoke(view: TextView) {
            with(view) {
                val defaultValue = dpToPx(16)

                // Only the top margin is given here; the other sides take the helper's defaults.
                setMarginsWithDefaults(top = defaultValue)

                textSize = 14f
                setTextColor(getColorCompat(R.color.composerButtonColor))
                setText(R.string.separationListSubtitle)

                setFontWeight(600)

                gravity = Gravity.CENTER
            }
        }

    }
}
