/*
 * Acts as the PurchaseListener that consumes a verified one-time purchase through the manager's
 * BillingClient, or reports a failure to the activity.
 */
package app.billing.subs

import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

class PurchaseConsumer constructor(
        val manager: BillingManager,
        val purchase: Purchase?)
    : PurchaseListener {

    override fun consumePurchase() {
        manager.run {
            // A null purchase is neither consumed nor reported.
            purchase?.let {
                val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                // Inside run, this is the manager; a new listener per call keeps its once-only
                // flag per purchase.
                val consumeListener = PurchaseConsumeListener(manager = this, purchase = it)
                billingClient.consumeAsync(consumeParams, consumeListener)
            }
        }
    }

    override fun onPurchaseError(msg: String) {
        manager.activity?.reportBuyFailed(purchase, msg)
    }
}
