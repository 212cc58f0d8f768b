package app.ui.promo

import android.view.View
import android.widget.TextView
import app.ui.support.applyGradientOnLayout as applyTextGradient
import app.ui.support.setMarginsWithDefaults as setMargins
import com.cydetro.ralnerix.R

// The named-argument forms and helpers the promo views call.

private const val KEEP = Int.MIN_VALUE

/**
 * KEEP (Int.MIN_VALUE) marks a margin that was not given. It is passed on unchanged so the support
 * helper keeps that margin's current value. startMargin goes to start, the layout-direction-aware
 * side.
 */
internal fun View.setMarginsWithDefaults(startMargin: Int = KEEP, topMargin: Int = KEEP, bottomMargin: Int = KEEP) =
    setMargins(start = startMargin, topMargin = topMargin, bottomMargin = bottomMargin)

/** Text painted with a left-to-right gradient of [colors] once it is laid out. */
internal fun applyGradientOnLayout(view: TextView, colors: IntArray, positions: FloatArray?) =
    view.applyTextGradient(colors, positions)

/**
 * Paints a headline of [LoadingContainer] with the card's gradient (splash_loading) once the text
 * has its width, then stops listening.
 */
internal class GradientLayoutChangeListener(
    private val text: TextView,
    private val container: LoadingContainer,
) : View.OnLayoutChangeListener {
    // Runs on the first layout change only, when the text has its width; later layouts do not
    // repaint the gradient.
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removed before painting, so the gradient is applied once even if painting triggers
        // another layout.
        v.removeOnLayoutChangeListener(this)
        text.applyTextGradient(container.resources.getIntArray(R.array.splash_loading), null)
    }
}
