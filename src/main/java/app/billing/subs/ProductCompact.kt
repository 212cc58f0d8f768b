/*
 * Wraps either legacy SkuDetails or newer ProductDetails; both default to null.
 */
package app.billing.subs

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

data class ProductCompact (
        val skuDetails: SkuDetails? = null,
        val productDetails: ProductDetails? = null
)
