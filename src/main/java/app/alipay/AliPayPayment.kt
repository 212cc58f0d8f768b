package app.alipay

/** Opens the pay page of [productId] (see [aliPayCoroutine]): the call PayGuideActivity's confirm button makes. */
suspend fun AliPayCoroutine(productId: String?, activity: AliPayActivity) = activity.aliPayCoroutine(productId)
