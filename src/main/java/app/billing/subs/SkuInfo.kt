/*
 * Describes one product: id, price text, and type defaulting to subs.
 */
package app.billing.subs

/** 产品信息 */
data class SkuInfo(
        val sku: String,
        val price: String,
        val type: String = "subs"
) {
    companion object
}
