/*
 * Lays out a progress bar above a message text inside a padded ViewGroup that LoadingDialog uses
 * as its content. onMeasure measures both children and sets the height from the padding plus their
 * outer heights. onLayout places the progress bar at the top padding and the message below it,
 * offset by the message's top margin. The message stays GONE until setMessage makes it visible
 * and, on the first call, gives the view a rounded background.
 */
package app.rating

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getStringRes
import app.ui.support.layoutWithGravity
import app.ui.support.progressBar
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setRoundedBackground
import app.ui.support.textView
import com.cydetro.ralnerix.R

class LoadingView(context: Context) : ViewGroup(context) {
    private val progressBar: ProgressBar = progressBar(32.dpToPx, 32.dpToPx, styler = ProgressStyler)
    private val messageView = textView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, init = MessageStyler)

    init {
        val padding = 16.dpToPx
        setPadding(padding, padding, padding, padding)
        setMarginsWithDefaults(left = 32.dpToPx, right = 32.dpToPx)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutWithGravity(progressBar, y = paddingTop)
        // The message top is the progress bar's bottom plus the message's top margin, which counts
        // only when its layout params are MarginLayoutParams and is 0 otherwise.
        layoutWithGravity(messageView, y = progressBar.bottom + messageView.layoutParams.let { if (it is MarginLayoutParams) it.topMargin else 0})
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val width = widthMeasureSpec
        // Sums the two children's outer heights, then adds the top and bottom padding before
        // resolving the total against the height spec.
        val height = progressBar.getOuterHeight() + messageView.getOuterHeight()
        setMeasuredDimension(
            width,
            View.resolveSize(paddingTop + height + paddingBottom, heightMeasureSpec)
        )
    }

    fun setMessage(@StringRes message: Int) = setMessage(getStringRes(message))
    fun setMessage(message: String) {
        messageView.visibility = View.VISIBLE
        messageView.text = message

        // The background is set only once, so later calls keep the existing one.
        if (background == null) {
            setRoundedBackground(cornerRadius = 12.dpToPxFloat, backgroundColor = getColorCompat(R.color.rating_view_bg), borderWidth = 0)
        }
    }

    /**
     * Applied to the message view when it is created; GONE keeps it hidden until setMessage runs.
     */
    object MessageStyler : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.setMarginsWithDefaults(top = 8.dpToPx)
            view.textSize = 14f
            view.setTextColor(Color.WHITE)
            view.gravity = Gravity.CENTER
            view.visibility = View.GONE
        }
    }

    object ProgressStyler : (ProgressBar) -> Unit {
        override fun invoke(view: ProgressBar) {
            view.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }
}
