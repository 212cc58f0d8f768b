package app.billing.subs

import J1.K_2
import J1.h_2
import J1.i_2
import J1.j_2
import J1.l_2
import J1.m0_2
import J1.n0_2
import android.os.Looper
import android.text.TextUtils
import app.analytics.EventLogger
import app.bridge.TaggedDelegate
import app.ui.support.DeviceIds
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.c_2
import com.android.billingclient.api.g_2
import com.google.android.gms.internal.play_billing.x_2
import com.tencent.mmkv.MMKV

class PurchaseUpdateListener(private val owner: BillingManager) : j_2, l_2, h_2, i_2 {
    override fun a(result: c_2, skuDetailsList: ArrayList<SkuDetails>?) {
        if (result.isOk) {
            // One entry per configured SKU, in config order; a SKU with no returned details still
            // gets an entry with null details.
            val productCompacts = owner.subsConfig.skuInfos.map { skuInfo ->

                val skuDetails = skuDetailsList?.firstOrNull { it.b.optString("productId") == skuInfo.sku }
                ProductCompact(skuDetails = skuDetails)
            }
            // Nothing is posted when the activity is gone.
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

    
    override fun b(
        billingResult: c_2,
        mutableList: MutableList<Purchase>?
    ) {
        // Only the first purchase in the list is handled.
        val purchase = mutableList?.getOrNull(0)
        if (billingResult.isOk) {
            val skuId = purchase?.skusString
            val skuInfo = owner.subsConfig.skuInfos.find { skuId == it.sku }
            // Also true when the SKU matches no configured entry, so unknown SKUs follow the
            // server-verification path.
            if (skuInfo?.type != "subs") {
                purchase ?: return
                val activity = owner.activity ?: return
                val viewModel = activity.viewModel ?: return
                owner.activity?.showNewUserGuide()
                val consumer = PurchaseConsumer(owner, purchase)
                val skuString = purchase.skusString
                val purchaseToken = purchase.b()
                if (skuString != null) {
                    // Falls back to an empty id when none was stored.
                    val appsFlyerId = MMKV.b().getString("appsflyer_id", "") ?: ""
                    viewModel.verifyOrder(
                        skuString,
                        purchaseToken,
                        "INITIAL_VERIFY",
                        appsFlyerId,
                        DeviceIds.ids(),
                        "singup"
                    ).v(ErrorCallback(consumer))
                } else {
                    // Without a SKU string the purchase is consumed without verification.
                    consumer.consumePurchase()
                }
                return
            }
            purchase ?: return
            owner.activity?.showNewUserGuide()
            // A purchaseState of 4 is reported as failed; a missing key defaults to 1 and
            // proceeds.
            if (purchase.c.optInt("purchaseState", 1) != 4) {
                // A missing acknowledged flag defaults to true, so the purchase goes straight to
                // verification.
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    // Acknowledge the subscription purchase
                    J1.a_2.a_3(null)
                    val purchaseToken = purchase.b()
                        ?: throw IllegalArgumentException("Purchase token must be set")
                    val acknowledgePurchaseParams = J1.a_2(null)
                    acknowledgePurchaseParams.a = purchaseToken
                    val ackPurchaseResult = TaggedDelegate(
                        owner, 3, purchase
                    )
                    val billingClient = owner.billingClient
                    // Each failed precondition reports through the same delegate and returns, so
                    // the delegate is notified exactly once.
                    if (!billingClient.c()) {
                        val failure = g_2.l
                        billingClient.m(K_2.a(2, 3, failure))
                        ackPurchaseResult.c(failure)
                        return
                    }
                    if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                        x_2.e("BillingClient", "Please provide a valid purchase token.")
                        val failure = g_2.i
                        billingClient.m(K_2.a(26, 3, failure))
                        ackPurchaseResult.c(failure)
                        return
                    }
                    if (!billingClient.l) {
                        val failure = g_2.b
                        billingClient.m(K_2.a(27, 3, failure))
                        ackPurchaseResult.c(failure)
                        return
                    }
                    // The acknowledge call runs with a 30000 ms timeout; a null return means it
                    // could not be scheduled.
                    if (billingClient.l(
                            m0_2(billingClient, acknowledgePurchaseParams, ackPurchaseResult),
                            30000L,
                            n0_2(billingClient, ackPurchaseResult),
                            billingClient.h()
                        ) == null
                    ) {
                        val failure = billingClient.j()
                        billingClient.m(K_2.a(25, 3, failure))
                        ackPurchaseResult.c(failure)
                    }
                } else {
                    owner.verifyPurchase(purchase)
                }
            } else {
                owner.activity?.reportBuyFailed(
                    purchase,
                    "purchaseState = ${if (purchase.c.optInt("purchaseState", 1) == 4) 2 else 1}"
                )
            }
        } else if (billingResult.a == 1) {
            owner.activity?.run {
                billingResult.describeFailure()
                val productId = purchase?.skusString ?: selectedProduct?.productId
                EventLogger.logEvent2(
                    "subs_buy_cancel",
                    "$productId#${this.catalog.first}#${this.catalog.second}"
                )
            }

        } else if (
            billingResult.a == 7
        ) {
            Looper.getMainLooper().thread == Thread.currentThread()

            val doIfAll = PurchaseUpdateListener(owner)
            if (owner.billingClient.isSubscriptionSupported()) {
                val builder = J1.k_2.a_2(null)
                builder.a = "inapp"
                val p = J1.k_2(builder, null)
                owner.billingClient.o(p.a, doIfAll)
            } else {
                owner.billingClient.o("inapp", doIfAll)
            }
        } else {
            owner.activity?.reportBuyFailed(
                purchase,
                billingResult.describeFailure()
            )
        }
    }

    fun onProductDetailsResponse(
        result: c_2,
        productDetails: ArrayList<com.android.billingclient.api.d_2>
    ) {
        if (result.isOk) {
            val productCompacts = owner.subsConfig.skuInfos.map { skuInfo ->
                val details = productDetails.firstOrNull {
                    it.c == skuInfo.sku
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

    override fun e(
        billingResult: c_2,
        purchaseList: MutableList<Purchase>
    ) {
        if (billingResult.isOk) {
            // Every listed purchase is consumed; an empty list does nothing.
            purchaseList.isEmpty()
            // Consume every returned purchase
            purchaseList.forEach { purchase ->

                J1.e_2.a_2(null)
                val purchaseToken = purchase.b()
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = J1.e_2(null)
                consumeParams.a = purchaseToken
                val callback = BillingCallbackHelper(0)
                owner.billingClient.f(consumeParams, callback)


            }
        }
    }
}
