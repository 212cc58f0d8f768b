package paywall.view

// Kind 0 re-posts a starter of kind 1; any other kind starts the owner's animator.
class AnimationStarter(private val owner: BasePaywallView, private val kind: Int) : Runnable {
    /**
     * Kind 0 waits one extra post so the animator starts a frame later.
     */
    override fun run() {
        when (kind) {
            0 -> {
                owner.post(AnimationStarter(owner, 1))
            }

            else -> {
                owner.animator?.start()
            }
        }
    }
}
