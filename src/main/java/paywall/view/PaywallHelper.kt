package paywall.view

/**
 * The voice tests' hook for a VIP user going on to the upload: the same as the separation
 * screen's (PaywallNavigator.showPaywall), which reports the user as VIP from then on.
 */
object PaywallHelper {
    /**
     * Only forwards to PaywallNavigator.showPaywall; no screen is opened here.
     */
    fun show() = PaywallNavigator.showPaywall()
}
