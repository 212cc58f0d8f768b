package paywall.view

import config.PaywallConfig

/**
 * The separation screen's hook for the user turning VIP while it shows: the same as the home
 * page's (PaywallConfig.onVipActivated), so events report the user as VIP from then on.
 */
object PaywallNavigator {
    /**
     * Only calls PaywallConfig.onVipActivated; nothing is shown or navigated to here.
     */
    fun showPaywall() = PaywallConfig.onVipActivated()
}
