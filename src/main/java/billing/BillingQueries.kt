package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams

object BillingQueries {
    /** The subscriptions this Play account owns, for a restore. */
    fun queryPurchases(client: BillingClient, listener: PurchasesResponseListener) {
        // Queries subscriptions only, so in-app products are not returned. The answer arrives on
        // the listener.
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        client.queryPurchasesAsync(params, listener)
    }
}
