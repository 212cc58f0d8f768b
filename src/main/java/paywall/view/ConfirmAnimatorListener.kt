package paywall.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Replays the confirm button's wiggle [delay] ms after each run, [BasePaywallView.animatorRepeatCount] times. */
class ConfirmAnimatorListener(private val view: BasePaywallView, private val delay: Long) : AnimatorListenerAdapter() {
    private var runs = 0

    override fun onAnimationEnd(animation: Animator) {
        // runs counts ends. With animatorRepeatCount 2, the first two ends restart it and the
        // third stops it, so it plays three times.
        if (++runs > view.animatorRepeatCount || !view.isAttachedToWindow) return
        // Checked again when the post runs, as the view can detach during the delay.
        view.postDelayed({ if (view.isAttachedToWindow) animation.start() }, delay)
    }
}
