package app.billing.subs

/** The listener of every BillingClient answer (purchases, product and sku details, owned purchases). */
typealias BillingResponseListener = PurchaseUpdateListener
