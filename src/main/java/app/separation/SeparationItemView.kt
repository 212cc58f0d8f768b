/*
 * Builds a rounded card row with a cover image at the start and a title above a caption to its
 * right. Measuring and layout both depend on the cover's outer width. The cover is measured first,
 * and that width becomes the space the text views count as already used. In layout, the title is
 * placed before the caption because the caption's top is read from the title's bottom.
 */
package app.separation

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.ui.support.DrawableUtils
import app.ui.support.setRoundBackground
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.outerWidth
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.textView
import app.widget.TextViewHolder
import com.cydetro.ralnerix.R

class SeparationItemView(context: Context) : ViewGroup(context) {
    val coverImage: AppCompatImageView = imageView {
        setMargins(left = dpToPx(24), right = dpToPx(16))
    }
    val titleView: TextViewHolder = textView {
        setMargins(top = dpToPx(18))
        textSize = 14f
        setTextColor(Color.WHITE)
    }
    val captionView: TextViewHolder = textView {
        setMargins(top = dpToPx(6), right = dpToPx(16), bottom = dpToPx(18))
        textSize = 12f
        setTextColor(getColorCompat(R.color.txt_sub))
        setFontWeight(400)
    }

    init {
        // Margin-capable params are installed before the margins are applied just below. The card
        // fills the parent's width and has no bottom margin.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setMargins(dpToPx(16), dpToPx(16), dpToPx(16), 0)
        DrawableUtils.setRoundBackground(dpToPxFloat(16), 0, 12, this, getColorCompat(R.color.bg_misc), null)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Centres the cover vertically. With a 100px tall card and a cover outer height of 60px,
        // its top is (100 - 60) / 2 = 20px. Its left is its own left margin, or 0 if its params
        // carry no margins.
        coverImage.layoutWithGravity(
            l = (coverImage.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            t = (b - t - coverImage.outerHeight) / 2,
            gravity = Gravity.START,
        )

        val leftMargin = coverImage.outerWidth
        // Text starts after the cover's whole outer width plus the text view's own left margin.
        // The title's top is simply its top margin.
        titleView.layoutWithGravity(
            l = leftMargin + ((titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            t = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            gravity = Gravity.START,
        )
        // This needs titleView to be laid out earlier in this same pass, because titleView.bottom
        // sets where the caption begins.
        captionView.layoutWithGravity(
            l = leftMargin + ((captionView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            t = titleView.bottom + ((captionView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            gravity = Gravity.START,
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cover is measured before the text so its outer width can be passed to both text
        // views as width already used.
        measureChild(coverImage, widthMeasureSpec, heightMeasureSpec)
        val leftMargin = coverImage.outerWidth
        measureChildWithMargins(titleView, widthMeasureSpec, leftMargin, heightMeasureSpec, 0)
        measureChildWithMargins(captionView, widthMeasureSpec, leftMargin, heightMeasureSpec, 0)

        // The height comes from the two text views only. The cover is then centred inside that
        // height in onLayout.
        val h = titleView.outerHeight + captionView.outerHeight
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(h, heightMeasureSpec))
    }
}
