/*
 * Owns the BillingClient for a subscription screen and forwards verification results back to that
 * screen. The activity is held weakly so pending billing work does not keep it alive.
 * verifyPurchase sends the first product id and the purchase token to the server through the
 * activity's viewModel. The outcome is routed to onSubsSuccess or reportSubsBuyFailed.
 */
package app.billing.subs

import app.billing.BillingSetup
import app.ui.support.DeviceIds
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

class BillingManager constructor(_activity: SubscriptionActivity, val subsConfig: SubsConfig){
    /**
     * The referent can be cleared at any time, so every use goes through the nullable activity
     * getter.
     */
    val activityRef: WeakReference<SubscriptionActivity> = WeakReference(_activity)
    val activity: SubscriptionActivity?
        get() = activityRef.get()

    /**
     * Initialise Billing Client
     */
    val billingClient: BillingClient = BillingClient.newBuilder(_activity.applicationContext)
        .setListener(BillingResponseListener(this))
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * 检查凭据，同步给服务器
     */
    fun verifyPurchase(purchase: Purchase) {
        // With no live activity there is no API to call, and the purchase is dropped without any
        // callback.
        val api = activity?.viewModel ?: return
        val simpleCallback = object : PurchaseListener {
            override fun consumePurchase() {
                activity?.onSubsSuccess(purchase)
            }
            override fun onPurchaseError(msg: String) {
                activity?.reportSubsBuyFailed(purchase, msg)
            }
        }
        billingClient.run {
            // Only the first product of a multi-product purchase is sent.
            val productId = purchase.products.getOrNull(0)
            val purchaseToken = purchase.purchaseToken
            if (productId != null && purchaseToken != null) {
                // A missing stored id is sent as an empty string.
                val appsFlyerId = MMKV.defaultMMKV().getString("appsflyer_id", "")
                // Inside run, this is the billingClient, which is handed to SilentCallback along
                // with the listener.
                api.verifySubscription(productId, purchaseToken, "INITIAL_VERIFY", appsFlyerId ?: "", DeviceIds.getDeviceId(), "singup").enqueue(SilentCallback(simpleCallback, this))
            } else {
                // Without a product id or purchase token the purchase cannot be verified on the server.
                BillingSetup.handleUnverified(this, simpleCallback)
            }
        }
    }
}
