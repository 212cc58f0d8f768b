/*
 * Starts a product lookup for every SKU in the manager's SubsConfig. When subscriptions are
 * supported, it uses the ProductDetails API. Otherwise it falls back to the legacy SkuDetails
 * query. Both paths deliver results to a new BillingResponseListener.
 */
package app.billing.subs

import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetailsParams
import kotlin.jvm.functions.Function0

class QueryProductDetailsAction(val manager: BillingManager) : Function0<Unit>{

    override fun invoke() {
        manager.run {
            // Each SkuInfo becomes one Product carrying its own sku and type.
            if (billingClient.isSubscriptionSupported()){
                val productList = subsConfig.data.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it.sku)
                        .setProductType(it.type)
                        .build()
                }
                val query = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
                // The return stops the legacy query from also running.
                billingClient.queryProductDetailsAsync(query, BillingResponseListener(this))
                return
            }

            // The SKU type is taken from the first configured product.
            val inApp = SkuDetailsParams.newBuilder().setSkusList(subsConfig.getSkus()).setType(subsConfig.data[0].type).build()
            // An empty product list makes data[0] throw before this call.
            billingClient.querySkuDetailsAsync(inApp, BillingResponseListener(this))
        }
    }
}
