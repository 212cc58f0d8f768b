package app.billing

import app.billing.subs.PurchaseListener
import com.android.billingclient.api.BillingClient
import com.tencent.mmkv.MMKV

/** Billing-side settings (e.g. the date the VIP guide was last shown) and the unverifiable-purchase path. */
object BillingSetup {
    fun getString(key: String, default: String): String = MMKV.defaultMMKV().getString(key, default) ?: default

    fun putString(key: String, value: String) {
        MMKV.defaultMMKV().putString(key, value)
    }

    /** A purchase without product id or token cannot be verified by the server: it fails. */
    fun handleUnverified(client: BillingClient, listener: PurchaseListener) {
        listener.onPurchaseError("unverified purchase")
    }
}
