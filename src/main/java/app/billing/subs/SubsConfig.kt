/*
 * Groups a named page's product list with lookups by SKU and a list of all SKUs.
 */
package app.billing.subs

/** 订阅配置 */
data class SubsConfig(
        var name: String,
        val page: String,
        val data: List<SkuInfo>, // 产品
){
    // 查找指定的 SKU
    fun findBySku(sku: String): SkuInfo? {
        // Returns the first match in list order, or null when none matches.
        return data.find { it.sku == sku }
    }

    // 获取所有 SKU 列表
    fun getSkus(): ArrayList<String> {
        // Presized to the product count; keeps config order and any duplicate SKUs.
        val skuList = ArrayList<String>(data.size)
        for (item in data) {
            skuList.add(item.sku)
        }
        return skuList
    }
}
