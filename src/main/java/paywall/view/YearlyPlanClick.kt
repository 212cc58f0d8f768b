package paywall.view

import android.view.View

/**
 * Passed as a view callback; whatever view it receives, it only tells the host to give the yearly plan the
 * selection.
 */
class YearlyPlanClick(private val host:SubscribeView):(View)->Unit {
    /**
     * false picks the second plan; with no second SKU, confirm buys the first.
     */
    override fun invoke(p1: View) {
        host.selectPlan(false)
    }
}
