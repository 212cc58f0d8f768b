package app.billing.subs

import com.android.billingclient.api.Purchase

/** The purchase's products joined by commas; null when it lists none. */
val Purchase.skusString: String?
    get() = products.takeIf { it.isNotEmpty() }?.joinToString(",")

fun Purchase.getFirstProductId(): String? = ProductUtils.getFirstProductId(this)

val ProductCompact.productId: String
    get() = ProductUtils.getProductId(this)

/** The catalog entry of [sku]; null for a null or unknown id. */
fun SubsConfig.findBySku(sku: String?): SkuInfo? = sku?.let { id -> data.find { it.sku == id } }

fun SubsConfig.getSkuInfo(sku: String?): SkuInfo? = findBySku(sku)
