package app.billing.subs

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

/**
 * The owned subscriptions found by a restore: the first is verified by the server again
 * (then VIP, as after a purchase); none, or no answer from Play, ends the restore.
 */
class RestoreListener(private val activity: VipGuideActivity) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        activity.runOnUiThread {
            val purchase = purchases.firstOrNull()
            if (billingResult.isOk && purchase != null) activity.client.verifyPurchase(purchase) else activity.showErrorToast()
        }
    }
}
