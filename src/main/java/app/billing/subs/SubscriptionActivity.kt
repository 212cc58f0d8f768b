package app.billing.subs

import android.app.Activity
import android.os.Bundle
import app.analytics.EventLogger
import app.base.HostActivity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import java.util.ArrayList

/**
 * Base of the Google Play purchase screens (VipGuideActivity, PurchaseActivity): connects the
 * [BillingManager] for [getCatalog], loads its products (then [trackBuyPageVisit], or
 * [onProductsLoadFailed] when Play billing is unavailable), starts the buy flow and ends in
 * [onSubsSuccess] / [onIapSuccess] (RESULT_OK) once the server has verified the purchase.
 */
abstract class SubscriptionActivity : HostActivity() {

    abstract fun getCatalog(): SubsConfig

    /** The backend that verifies the purchases. */
    abstract fun getViewModel(): SuggestViewModel

    val catalog: SubsConfig @JvmName("catalogValue") get() = getCatalog()
    val viewModel: SuggestViewModel @JvmName("viewModelValue") get() = getViewModel()

    lateinit var client: BillingManager
    var selectedProduct: ProductCompact? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        client = BillingManager(this, catalog)
        client.billingClient.connectWithCallbacks({ QueryProductDetailsAction(client).invoke() }) {
            runOnUiThread(CallbackRunnable(client, 0))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        client.billingClient.endConnection()
    }

    /** A purchase came back from Play and is being checked: subclasses show their waiting dialog. */
    open fun showNewUserGuide() {}

    open fun trackBuyPageVisit(details: ArrayList<ProductCompact>) {
        EventLogger.logEvent2("subs_buyPage_show", catalog.name, catalog.page, value = details.joinToString(",") { ProductUtils.getProductId(it) })
    }

    /** Play billing is unavailable or has none of the products: nothing can be bought here. */
    open fun onProductsLoadFailed() {
        ToastUtils.showToast(this, R.string.subs_billing_unavailable)
    }

    open fun showErrorToast() {
        ToastUtils.showToast(this, R.string.subs_restore_none)
    }

    fun launchBuyFlow(product: ProductCompact?) {
        val details = product?.productDetails
        val params = when {
            details != null -> BillingFlowParams.newBuilder().setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).apply {
                    details.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { setOfferToken(it) }
                }.build())
            ).build()
            product?.skuDetails != null -> BillingFlowParams.newBuilder().setSkuDetails(product.skuDetails).build()
            else -> null
        }
        if (params == null) {
            reportBuyFailed(null, "no product details")
            return
        }
        val result = client.billingClient.launchBillingFlow(this, params)
        if (!result.isOk) reportBuyFailed(null, result.describeFailure())
    }

    /** Play reported the purchase failed (or it could not start): the user stays unpaid. */
    open fun reportBuyFailed(purchase: Purchase?, message: String?) {
        EventLogger.logEvent2("subs_buy_failed", catalog.name, purchase?.getFirstProductId() ?: selectedProduct?.productId, value = message)
        ToastUtils.showToast(this, R.string.failed_buy_product)
    }

    /** The server did not verify the purchase: the user stays unpaid. */
    open fun reportSubsBuyFailed(purchase: Purchase?, message: String?) {
        EventLogger.logEvent2("subs_verify_failed", catalog.name, purchase?.getFirstProductId(), value = message)
        ToastUtils.showToast(this, R.string.failed_buy_product)
    }

    open fun onSubsSuccess(purchase: Purchase?) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    open fun onIapSuccess(purchase: Purchase?) {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
