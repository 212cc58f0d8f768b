package app.alipay

/** The Alipay screens' base (PayGuideActivity, AliPayPurchaseActivity): AliPayActivity under the name its subclasses use. */
typealias BasePayActivity = AliPayActivity
