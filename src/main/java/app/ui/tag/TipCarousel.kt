/*
 * Shows one song tip at a time in a dialog: a 97dp banner, a centred icon, a title and body built
 * from the current RandomSong entry, and a row with skip and next buttons. Skip cycles through
 * RandomSong.SONGS, wrapping after the last entry. Next reports the displayed song through
 * onTipChanged and then runs the dialog's dismiss callback. The dialog measures and places its
 * children itself, stacking them top to bottom. The two buttons share one row and split the
 * available width evenly.
 */
package app.ui.tag

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.DismissCallbackDialog
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getStringRes
import app.ui.support.horizontalMargin
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.outerWidth
import app.ui.support.setFontWeight
import app.ui.support.setGradientBackground
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setStrokedBackground
import app.ui.support.textView
import app.ui.support.view
import com.cydetro.ralnerix.R

internal class TipCarousel(context: Context) : DismissCallbackDialog(context) {
    private val container = view(
        ViewGroup.LayoutParams.MATCH_PARENT,
        97.dpToPx(),
        this,
        { setBackgroundResource(R.drawable.tip_carousel_background) },
        true
    )
    /**
     * This is the first view placed below the banner, centred horizontally. Its top margin sets
     * the gap under the banner.
     */
    private val iconView = textView {
        setMarginsWithDefaults(top = 26.dpToPx())
        setText(R.string.dynamic_island_new_song_icon)
        setTextColor(Color.WHITE)
        textSize = 20f
        setFontWeight(600)
    }
    private val titleView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMarginsWithDefaults(left = 30.dpToPx(), top = 20.dpToPx(), right = 30.dpToPx())
        setTextColor(Color.WHITE)
        textSize = 16f
    }
    private val bodyView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMarginsWithDefaults(left = 30.dpToPx(), top = 12.dpToPx(), right = 30.dpToPx())
        setTextColor(Color.WHITE)
        textSize = 16f
    }
    /**
     * Skip only swaps the text to the following song. It neither dismisses the dialog nor calls
     * onTipChanged.
     */
    private val skipButton = textView(ViewGroup.LayoutParams.MATCH_PARENT, 40.dpToPx()) {
        setMarginsWithDefaults(left = 30.dpToPx(), top = 30.dpToPx(), bottom = 30.dpToPx())
        setText(R.string.dynamic_island_skip)
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER
        setFontWeight(600)
        includeFontPadding = false
        setStrokedBackground(20.dpToPxFloat(), null, strokeWidth = 1.5.dpToPx(), strokeColor = getColorCompat(R.color.gray_strong))
        setOnClickListener {
            showNextTip()
        }
    }
    private val nextButton = textView(ViewGroup.LayoutParams.MATCH_PARENT, 40.dpToPx()) {
        setMarginsWithDefaults(left = 16.dpToPx(), right = 30.dpToPx())
        setText(R.string.dynamic_island_next)
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER
        setFontWeight(600)
        includeFontPadding = false
        val gradientColors = context.resources.getIntArray(R.array.gradient_stronger)
        setGradientBackground(20.dpToPxFloat(), gradientColors)
        // The song reported is currentTip, the one on screen, not the entry at tipIndex, which
        // already points one ahead.
        setOnDebouncedClickListener {
            onTipChanged(currentTip)
            invokeDismissCallback()
        }
    }
    /**
     * tipIndex always holds the index of the song the next showNextTip call will display.
     */
    private var tipIndex = DEFAULT_INDEX
    private val tips = RandomSong.SONGS
    /**
     * This read requires SONGS to be non-empty. An empty list throws here, and the modulo in
     * showNextTip would also divide by zero.
     */
    private var currentTip = tips[0]
    /**
     * This defaults to a no-op, so a caller must assign it before Next is tapped for the choice to
     * be received.
     */
    var onTipChanged: (RandomSong) -> Unit = {}

    /**
     * The init block must stay after the tips and tipIndex declarations, because property
     * initializers run in textual order. After it runs, the first song is displayed and tipIndex
     * is 1.
     */
    init {
        showNextTip()
    }

    // Shows the tip at the current index and advances the index, wrapping around.
    fun showNextTip() {
        currentTip = tips[tipIndex]
        // The text is replaced first and then the song title is appended. Repeated calls therefore
        // do not accumulate text.
        titleView.text = getStringRes(R.string.dynamic_island_new_song)
        titleView.append(currentTip.title)
        bodyView.text = getStringRes(R.string.dynamic_island_song_hint)
        bodyView.append(currentTip.artist)
        // With three songs, the index sequence is 0, 1, 2, 0, and so on.
        tipIndex = (tipIndex + 1) % tips.size
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        container.layoutAtStart(0, 0)
        // Each view's top is the previous view's bottom plus its own top margin. Reordering these
        // calls would place views against stale coordinates.
        iconView.layoutWithGravity(0, container.bottom + iconView.marginTop, Gravity.CENTER_HORIZONTAL)
        titleView.layoutWithGravity(titleView.marginLeft, iconView.bottom + titleView.marginTop, Gravity.START)
        bodyView.layoutWithGravity(bodyView.marginLeft, titleView.bottom + bodyView.marginTop, Gravity.START)
        skipButton.layoutWithGravity(skipButton.marginLeft, bodyView.bottom + skipButton.marginTop, Gravity.START)
        // The next button shares the skip button's row, placed right of it.
        nextButton.layoutWithGravity(
            skipButton.outerWidth + nextButton.marginLeft,
            skipButton.top,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The buttons are skipped here because their width depends on the split computed below
        // rather than on the parent's spec.
        for (view in children.filter { it != skipButton && it != nextButton }) {
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Both buttons get half of the width left after their horizontal margins.
        val margins = skipButton.horizontalMargin + nextButton.horizontalMargin
        // For example, a width of 1000px with 200px of combined button margins gives each button
        // exactly 400px.
        val childWidth = View.MeasureSpec.makeMeasureSpec(
            (View.MeasureSpec.getSize(widthMeasureSpec) - margins) / 2,
            View.MeasureSpec.EXACTLY
        )
        measureChild(skipButton, childWidth, heightMeasureSpec)
        measureChild(nextButton, childWidth, heightMeasureSpec)
        // nextButton is excluded because it sits beside skipButton. Adding it would count the
        // button row's height twice.
        val newHeight = children
            .filter { it != nextButton }
            .fold(0) { sum, child ->
                sum + child.outerHeight
            }
        // resolveSize lets a fixed or at-most height spec override the summed content height.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), resolveSize(newHeight, heightMeasureSpec))
    }

    private companion object {
        const val DEFAULT_INDEX = 0
    }
}
