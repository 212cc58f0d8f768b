/*
 * Handles Play Billing callbacks for one BillingManager owner: SKU and product detail lookups,
 * purchase updates and owned-purchase queries. Detail responses are matched against the owner's
 * subsConfig entries and passed to the activity on the UI thread. A purchase update sends its
 * first purchase either to server order verification (non-subscription) or to acknowledgement and
 * then owner.verifyPurchase (subscription). Code 7 starts an in-app purchase query whose results
 * this class consumes, and other failures are reported.
 */
package app.billing.subs

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsResponseListener
import android.os.Looper
import android.text.TextUtils
import app.analytics.EventLogger
import com.android.billingclient.api.ConsumeParams
import app.ui.support.DeviceIds
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.tencent.mmkv.MMKV

class PurchaseUpdateListener(private val owner: BillingManager) : PurchasesUpdatedListener, SkuDetailsResponseListener, ProductDetailsResponseListener, PurchasesResponseListener {
    override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (result.isOk) {
            // Builds one ProductCompact per config entry, in config order; an entry with no
            // matching SKU gets null skuDetails, so the list size always equals subsConfig.data.
            val productCompacts = owner.subsConfig.data.map { skuInfo ->

                val skuDetails = skuDetailsList?.firstOrNull { it.sku == skuInfo.sku }
                ProductCompact(skuDetails = skuDetails)
            }
            // Kind 1 marks the SKU-details path; the activity is reached only through
            // runOnUiThread.
            owner.activity?.runOnUiThread(
                DetailsUpdateRunnable(
                    owner,
                    productCompacts as ArrayList<ProductCompact>,
                    1
                )
            )
        } else {
            owner.activity?.runOnUiThread(
                CallbackRunnable(owner, 1)
            )
        }
    }

    
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        mutableList: MutableList<Purchase>?
    ) {
        // Only the first purchase in the update is handled; a null or empty list leaves purchase
        // null.
        val purchase = mutableList?.getOrNull(0)
        if (billingResult.isOk) {
            val skuId = purchase?.skusString
            val skuInfo = owner.subsConfig.data.find { skuId == it.sku }
            // True both for non-subscription entries and when no entry matches, e.g. an unknown
            // skuId gives a null skuInfo and takes this one-time product path.
            if (skuInfo?.type != "subs") {
                // A missing purchase, activity or view model ends handling silently, before the
                // guide is shown.
                purchase ?: return
                val activity = owner.activity ?: return
                val viewModel = activity.viewModel ?: return
                owner.activity?.showNewUserGuide()
                val consumer = PurchaseConsumer(owner, purchase)
                val skuString = purchase.skusString
                val purchaseToken = purchase.purchaseToken
                // With a SKU string, the order is verified on the server and the consumer is
                // handed to the callback; without one, the purchase is consumed at once.
                if (skuString != null) {
                    val appsFlyerId = MMKV.defaultMMKV().getString("appsflyer_id", "") ?: ""
                    viewModel.verifyOrder(
                        skuString,
                        purchaseToken,
                        "INITIAL_VERIFY",
                        appsFlyerId,
                        DeviceIds.ids(),
                        "singup"
                    ).enqueue(ErrorCallback(consumer))
                } else {
                    consumer.consumePurchase()
                }
                return
            }
            purchase ?: return
            owner.activity?.showNewUserGuide()
            // Only non-pending subscriptions are verified; unacknowledged ones are acknowledged
            // first and verified only when acknowledgement returns OK.
            if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                if (!purchase.isAcknowledged) {
                    // Acknowledge the subscription purchase
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    owner.billingClient.acknowledgePurchase(acknowledgePurchaseParams) { if (it.isOk) owner.verifyPurchase(purchase) }
                } else {
                    owner.verifyPurchase(purchase)
                }
            } else {
                // Reached only for PENDING purchases, so the message always reads purchaseState =
                // 2.
                owner.activity?.reportBuyFailed(
                    purchase,
                    "purchaseState = ${if (purchase.purchaseState == Purchase.PurchaseState.PENDING) 2 else 1}"
                )
            }
        } else if (billingResult.responseCode == 1) {
            // Code 1 is logged as subs_buy_cancel with the product id (falling back to the
            // selected product), catalog name and page.
            owner.activity?.run {
                billingResult.describeFailure()
                val productId = purchase?.skusString ?: selectedProduct?.productId
                EventLogger.logEvent2(
                    "subs_buy_cancel",
                    "$productId#${this.catalog.name}#${this.catalog.page}"
                )
            }

        } else if (
            billingResult.responseCode == 7
        ) {
            Looper.getMainLooper().thread == Thread.currentThread()

            // A fresh listener receives the owned in-app purchases, and its
            // onQueryPurchasesResponse consumes each one after code 7 (ITEM_ALREADY_OWNED).
            val doIfAll = PurchaseUpdateListener(owner)
            // The subscription-support check picks the params-based or the string-based
            // queryPurchasesAsync; both query the inapp type.
            if (owner.billingClient.isSubscriptionSupported()) {
                val p = QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                owner.billingClient.queryPurchasesAsync(p, doIfAll)
            } else {
                owner.billingClient.queryPurchasesAsync("inapp", doIfAll)
            }
        } else {
            // Any other code is reported with the purchase, which may be null, and a Failed_<code>
            // message.
            owner.activity?.reportBuyFailed(
                purchase,
                billingResult.describeFailure()
            )
        }
    }

    override fun onProductDetailsResponse(
        result: BillingResult,
        productDetails: MutableList<ProductDetails>
    ) {
        if (result.isOk) {
            // Same mapping as the SKU path but by productId, with null productDetails for
            // unmatched entries; kind 0 marks this path.
            val productCompacts = owner.subsConfig.data.map { skuInfo ->
                val details = productDetails.firstOrNull {
                    it.productId == skuInfo.sku
                }
                ProductCompact(productDetails = details)
            }
            owner.activity?.runOnUiThread(
                DetailsUpdateRunnable(
                    owner,
                    productCompacts as ArrayList<ProductCompact>,
                    0
                )
            )
        } else {
            owner.activity?.runOnUiThread(
                CallbackRunnable(owner, 0)
            )
        }
    }

    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchaseList: MutableList<Purchase>
    ) {
        // A failed query does nothing, so no purchase is consumed.
        if (billingResult.isOk) {
            purchaseList.isEmpty()
            // Consume every returned purchase
            purchaseList.forEach { purchase ->

                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                val callback = BillingCallbackHelper(0)
                owner.billingClient.consumeAsync(consumeParams, callback)


            }
        }
    }
}
