/*
 * Lays out an image button card with a subtitle text beside it on one row. onMeasure measures the
 * card first and then measures the title in the width left after the card's outer width. onLayout
 * starts the title at that same offset, so the card must be measured before the title.
 */
package app.ui.promo

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.createImageButton
import app.ui.createSubtitle
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutWithGravity

class IconTitlePanel(context: Context) : ViewGroup(context) {
    val card = createImageButton(R.drawable.ic_promo_title)
    private val title = createSubtitle(R.string.title_promo)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        card.layoutWithGravity(
            0,
            card.marginTop,
            Gravity.START
        )
        title.layoutWithGravity(
            card.getOuterWidth(),
            title.marginTop,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(
            card,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            0
        )
        measureChildWithMargins(
            title,
            widthMeasureSpec,
            card.getOuterWidth(),
            heightMeasureSpec,
            0
        )
        // The panel's height follows the card alone; the title's height does not enter it.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(card.getOuterHeight(), heightMeasureSpec)
        )
    }

    /**
     * Replaces the subtitle text; the card keeps its drawable.
     */
    fun setTitle(@StringRes resId: Int) {
        title.setText(resId)
    }
}
