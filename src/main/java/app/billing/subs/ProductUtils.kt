/*
 * Reads product ids from a ProductCompact or a Purchase.
 */
package app.billing.subs

import com.android.billingclient.api.Purchase

object ProductUtils {

    fun getProductId(productCompact: ProductCompact?): String  {
        // Prefers the ProductDetails id, then the legacy SKU, otherwise the literal text "null".
        return productCompact?.productDetails?.productId ?: productCompact?.skuDetails?.sku ?: "null"
    }

    fun getFirstProductId(purchase: Purchase): String? {
        return purchase.products.getOrNull(0)
    }
    
}
