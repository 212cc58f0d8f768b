/*
 * A horizontal header row with a 40dp square logo, a thin vertical divider, and two text lines
 * stacked to the right of the divider. onMeasure measures all four children first; onLayout then
 * relies on those measured sizes. It places the logo at the start and the divider after it, then
 * puts both texts against the divider's right edge, split around the row's vertical center.
 */
package app.cyveto.result

import com.cydetro.ralnerix.R
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.getStringRes
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults

class CelebrityHeaderView(context: Context) : ViewGroup(context) {

    /**
     * A fixed 40dp square whose outer height alone sets the header's measured height.
     */
    val logoView = ViewFactory.imageView(this, 40.dpToPx(), 40.dpToPx()) {
        setBackgroundResource(R.drawable.selector_share)
    }

    /**
     * 0.5dp wide and 40dp tall, the same height as the logo, so centering it vertically lines it
     * up with the logo.
     */
    val divider = ViewFactory.createDivider(0.5.dpToPx(), 40.dpToPx(), this, {
        setMarginsWithDefaults(marginStart = 12.dpToPx())
        setBackgroundColor(getColorCompat(R.color.white_94pc))
    }, true)

    val titleView = ViewFactory.createTextView(this) {
        setMarginsWithDefaults(marginStart = 12.dpToPx(), marginTop = 4.dpToPx())
        setTextColor(getColorCompat(R.color.white_94pc))
        setFontWeight(400)
        setText(R.string.celeb_test_result_title)
    }

    val subtitleView = ViewFactory.createTextView(this) {
        setMarginsWithDefaults(marginStart = 12.dpToPx(), marginBottom = 4.dpToPx())
        setTextColor(getColorCompat(R.color.white_94pc))
        setFontWeight(600)
        text = context.getString(R.string.celeb_test_result_subtitle, getStringRes(R.string.app_name))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        logoView.layoutAtStart(0, 0)
        // x is the logo's outer width plus the divider's left margin. In a left-to-right layout
        // the 12dp start margin gives 40dp + 12dp = 52dp.
        divider.layoutWithGravity(
            logoView.getOuterWidth() + ((divider.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            0,
            Gravity.CENTER_VERTICAL
        )

        // Reads divider.right, so the divider must be laid out before the texts.
        val startX = divider.right
        // Uses the height (b - t), not t, because children are positioned in this view's own
        // coordinates.
        val centerY = (b - t) / 2
        // The title ends at the vertical center, the subtitle starts there
        titleView.layoutWithGravity(
            startX + ((titleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            centerY - titleView.getOuterHeight(),
            Gravity.START
        )
        subtitleView.layoutWithGravity(
            startX + ((subtitleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            centerY,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A used width of zero gives each child the full spec minus only its own margins, with no
        // space reserved for siblings.
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }

        // The height comes from the logo only; the two texts are placed around its center rather
        // than adding to it.
        val myHeight = logoView.getOuterHeight()
        // Logo plus divider (including its 12dp margin) plus the wider text. For example, 40 +
        // 12.5 + 150 = 202.5dp.
        val myWidth = logoView.getOuterWidth() +
                divider.getOuterWidth() +
                maxOf(titleView.getOuterWidth(), subtitleView.getOuterWidth())

        setMeasuredDimension(
            resolveSize(myWidth, widthMeasureSpec),
            resolveSize(myHeight, heightMeasureSpec)
        )
    }
}
