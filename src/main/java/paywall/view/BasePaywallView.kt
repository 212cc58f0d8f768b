/*
 * Abstract ViewGroup that holds the state every paywall shares: overridable views that default to
 * null, the selected product id and SKUs, and an animator whose run follows the window. Visibility
 * VISIBLE starts the animator and GONE pauses it, while any other value changes nothing; detaching
 * cancels it and removes any pending post of the starter.
 */
package paywall.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import app.billing.subs.ProductCompact
import com.cydetro.ralnerix.R

abstract class BasePaywallView(context: Context) : ViewGroup(context) {
    private val animatorStarter = AnimationStarter(this, DEFAULT_INDEX)
    val separator: String = context.getString(R.string.paywall_separator)
    val comma: String = context.getString(R.string.paywall_comma)
    open val tvRule: TextView? = null
    open val btnTryFree: TextView? = null
    open val btnSubscribe: TextView? = null
    open val btnConfirm: TextView? = null
    open val btnClose: View? = null

    open val tvRestore: TextView? = null

    var currentProductId: String? = null
    open val animator: Animator? = null

    var firstSku: ProductCompact? = null
    var secondSku: ProductCompact? = null
    var currentSku: ProductCompact? = null
    open var animatorRepeatCount: Int = Int.MAX_VALUE

    /**
     * Reads btnConfirm when called, so a subclass must assign it first; the rotation swings from
     * -1.8 to 1.8 to 0 degrees in 200 ms and repeats 3 times, which makes four runs or 800 ms in
     * all.
     */
    fun createConfirmAnimator(): ObjectAnimator = ObjectAnimator.ofFloat(
        btnConfirm, "rotation", -1.8f, 1.8f, 0.0f,
    ).apply {
        duration = 200L
        interpolator = AccelerateDecelerateInterpolator()
        setRepeatCount(3)
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        removeCallbacks(animatorStarter)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> {
                animator?.start()
            }

            View.GONE -> {
                animator?.pause()
            }
        }
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
