/*
 * A two-child view group that stacks a 32 dp progress spinner above a full-width message line and
 * is the content of AutoDismissDialog. Both children are built in init through ViewFactory with
 * the styler objects below. onMeasure sums their outer heights and the padding, and onLayout
 * places them top to bottom, each centered horizontally. setMessage sets the text and adds a
 * rounded dark background the first time a message is shown.
 */
package app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getStringRes
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.widget.TextViewHolder
import com.cydetro.ralnerix.R

class LoadingView(context: Context) : ViewGroup(context) {
    private val progressBar: ProgressBar
    private val messageView: TextViewHolder

    init {
        progressBar = ViewFactory.createProgressBar(
            this,
            width = dpToPx(32),
            height = dpToPx(32),
            init = ProgressStyler,
            defaultsMask = 4
        )
        messageView = ViewFactory.createTextHolder(
            this,
            width = LayoutParams.MATCH_PARENT,
            height = LayoutParams.WRAP_CONTENT,
            init = MessageStyler,
            defaultsMask = 4
        )
        val padding = dpToPx(16)
        setPadding(padding, padding, padding, padding)
        setMarginsWithDefaults(dpToPx(32), 0, dpToPx(32), 0, 10)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // The height is the stacked total: spinner plus message outer heights plus 16 dp of
        // padding above and below; resolveSize then caps it for an AT_MOST spec or uses the size
        // of an EXACTLY spec.
        val totalHeight =
            getOuterHeight(progressBar) +
                getOuterHeight(messageView) +
                paddingTop +
                paddingBottom
        setMeasuredDimension(widthMeasureSpec, resolveSize(totalHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val top = paddingTop
        progressBar.layoutWithGravity(0, top, Gravity.CENTER_HORIZONTAL)
        // The message sits right below the spinner's bottom edge plus its own top margin, which is
        // 0 when its params are not margin params.
        val offsetTop =
            progressBar.bottom +
                ((messageView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        messageView.layoutWithGravity(0, offsetTop, Gravity.CENTER_HORIZONTAL)
    }

    fun setMessage(messageResId: Int) {
        setMessage(getStringRes(messageResId))
    }

    fun setMessage(message: String) {
        messageView.text = message
        // The background is added only while none is set, so later messages keep the first one.
        if (background == null) {
            DrawableUtils.applyRoundedBackground(
                dpToPxFloat(6),
                0,
                this,
                null,
                getColorCompat(R.color.component_input_dark_5)
            )
        }
    }

    /**
     * Styles the message line: 8 dp above it, 14 sp centered text in the measurement_text color.
     */
    object MessageStyler : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setMarginsWithDefaults(
                0,
                dpToPx(8),
                0,
                0,
                13
            )
            textView.textSize = 14f
            textView.setTextColor(textView.getColorCompat(R.color.measurement_text))
            textView.gravity = Gravity.CENTER
        }
    }

    /**
     * Tints the indeterminate spinner with the component_primary_1 color.
     */
    object ProgressStyler : (ProgressBar) -> Unit {
        override fun invoke(progressBar: ProgressBar) {
            progressBar.indeterminateTintList =
                ColorStateList.valueOf(progressBar.getColorCompat(R.color.component_primary_1))
        }
    }
}
