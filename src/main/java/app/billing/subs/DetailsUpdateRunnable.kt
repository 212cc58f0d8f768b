/*
 * Runnable run on the UI thread that passes the loaded product list to the activity's
 * trackBuyPageVisit; every kind does the same, and a null activity skips it.
 */
package app.billing.subs

class DetailsUpdateRunnable(
    private val owner: BillingManager,
    private val details: ArrayList<ProductCompact>,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                owner.activity?.trackBuyPageVisit(details)
            }
            else -> {
                owner.activity?.trackBuyPageVisit(details)
            }
        }

    }

}
