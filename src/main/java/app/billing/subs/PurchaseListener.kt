package app.billing.subs

/** The outcome of a purchase's server verification: go on (acknowledge/consume) or fail with a message. */
interface PurchaseListener {
    fun consumePurchase()
    fun onPurchaseError(msg: String)
}
