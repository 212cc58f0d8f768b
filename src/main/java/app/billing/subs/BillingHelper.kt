/*
 * Extension helpers for the Play Billing client. They connect using two plain lambdas, test a
 * result for OK, format a failure as Failed_ plus the response code, and check subscription
 * support.
 */
package app.billing.subs

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

fun BillingClient.connectWithCallbacks(
    connected: () -> Unit,
    disconnected: () -> Unit
) {
    // A client that is already ready skips startConnection and runs connected straight away on the
    // caller's thread.
    if (isReady) {
        connected()
    } else {
        val subsListener = ServiceConnectionCallback(connected, disconnected)
        // Bind to the Play Store billing service (BillingClient.startConnection)
        startConnection(subsListener)
    }
}

fun BillingResult.describeFailure() = "Failed_${responseCode}"

val BillingResult.isOk
    get() = responseCode == BillingClient.BillingResponseCode.OK


fun BillingClient.isSubscriptionSupported(): Boolean {
    val billingResult = isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
    return billingResult.isOk
}
