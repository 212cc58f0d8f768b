/*
 * Handles the result of consuming a one-time purchase exactly once. A success is passed to the
 * activity's onIapSuccess. A failure is logged as an analytics event with its reason, first
 * product id and token.
 */
package app.billing.subs

import app.analytics.EventLogger
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

class PurchaseConsumeListener constructor(
        val manager: BillingManager,
        val purchase: Purchase) : ConsumeResponseListener {
    // Only the first response is handled; later ones are ignored.
    var consumed = false

    /**
     * Callback from consumeAsync.
     */
    override fun onConsumeResponse(billingResult: BillingResult, reason: String) {
        if (consumed) {
            return
        }
        consumed = true
        // When the activity is already gone, a successful consume is not reported anywhere.
        if (billingResult.isOk) {
            manager.activity?.onIapSuccess(purchase)
        } else {
            EventLogger.logEvent2("iap_consume_failed", billingResult.describeFailure(), ProductUtils.getFirstProductId(purchase), purchase.purchaseToken)
        }
    }

}
