/*
 * Adapts BillingClientStateListener to two lambdas: a successful setup runs onConnected, while a
 * failed setup or a later disconnection runs onDisconnected.
 */
package app.billing.subs

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class ServiceConnectionCallback(
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit
) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.isOk) onConnected() else onDisconnected()
    }

    override fun onBillingServiceDisconnected() {
        onDisconnected()
    }
}
