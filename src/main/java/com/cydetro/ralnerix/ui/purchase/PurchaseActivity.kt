/*
 * Runs a Play Billing purchase page on top of SubscriptionActivity, supplying a one-SKU in-app
 * catalog and the CoverApi client. Until product details arrive, the button calls
 * launchBuyFlow(null). Once trackBuyPageVisit receives details, it shows the first product's price
 * and rebinds the button to a BuyClickListener for that product. showNewUserGuide shows the
 * waiting dialog, and every success or failure hook here dismisses the dialog before delegating to
 * super. A successful in-app purchase also logs two Facebook events for the matched SKU.
 */
package com.cydetro.ralnerix.ui.purchase

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import app.api.ApiClient
import app.api.CoverApi
import app.billing.subs.ProductCompact
import app.billing.subs.SkuInfo
import app.billing.subs.SubscriptionActivity
import app.billing.subs.SubsConfig
import app.billing.subs.findBySku
import app.billing.subs.getFirstProductId
import app.ui.drawable.ImageBackgroundDrawable
import app.media.FeatureFlags
import app.purchase.BuyClickListener
import app.purchase.PurchaseLayout
import app.rating.LoadingDialog
import app.ui.support.applyInsetsListener
import app.ui.support.setOnDebouncedClickListener
import app.web2app.fb.FacebookEvent
import app.web2app.fb.Web2AppManager
import com.android.billingclient.api.Purchase
import com.cydetro.ralnerix.R
import viewutil.WindowUtils
import java.util.ArrayList

class PurchaseActivity : SubscriptionActivity() {

    /**
     * The dialog is dismissed before super runs, so it closes whatever the base class then does.
     */
    override fun reportBuyFailed(purchase: Purchase?, message: String?) {
        progressDialog?.dismiss()
        super.reportBuyFailed(purchase, message)
    }

    override fun reportSubsBuyFailed(purchase: Purchase?, message: String?) {
        progressDialog?.dismiss()
        super.reportSubsBuyFailed(purchase, message)
    }

    override fun showNewUserGuide() {
        progressDialog?.setMessageRes(R.string.tip_waiting_payment)
        progressDialog?.show()
    }

    override fun onSubsSuccess(purchase: Purchase?) {
        progressDialog?.dismiss()
        super.onSubsSuccess(purchase)
    }

    override fun trackBuyPageVisit(details: ArrayList<ProductCompact>) {
        super.trackBuyPageVisit(details)
        // Only the first product is used. An empty list returns after super, leaving the "12"-free
        // layout price untouched and the launchBuyFlow(null) listener from onCreate in place.
        val product = details.getOrNull(0) ?: return

        // Prefer the product details price, then fall back to the legacy sku details price
        val price = product.productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
            ?: product.skuDetails?.price
        // Shows "--" when neither price is available.
        layout.setPrice(price ?: "--")
        // Replaces the listener installed in onCreate.
        layout.btnContinue.setOnDebouncedClickListener(BuyClickListener(this, product))
    }

    override fun onIapSuccess(purchase: Purchase?) {
        // A null purchase, or a SKU not in the catalog, yields no match: no events are logged, but
        // the dialog is still dismissed.
        val sku = purchase?.getFirstProductId()
        product.findBySku(sku)?.let { prod ->
            Web2AppManager.logFbEvent(FacebookEvent.fromSku("Subscribe", prod))
            Web2AppManager.logFbEvent(FacebookEvent.fromSku("Purchase", prod))
        }
        progressDialog?.dismiss()
        super.onIapSuccess(purchase)
    }

    private lateinit var layout: PurchaseLayout
    private var progressDialog: LoadingDialog? = null

    /**
     * Chosen once at construction from FeatureFlags.useEarlySku; the two configs differ only in
     * the SKU id string.
     */
    private val product = if (FeatureFlags.useEarlySku) {
        SubsConfig(
            name = "Purchase", page = "V1.0.0_b",
            listOf(
                SkuInfo(
                    "0_custom_voice_4_99_240412_all", price = "4.99", "inapp"
                ),
            )
        )
    } else {
        SubsConfig(
            name = "Purchase", page = "V1.0.0_b",
            listOf(
                SkuInfo(
                    "0_custom_voice_4_99_240708_all", price = "4.99", "inapp"
                ),
            )
        )
    }

    /**
     * Returns the same instance on every call.
     */
    override fun getCatalog(): SubsConfig = product

    override fun getViewModel(): CoverApi {
        return purchaseManager
    }

    /**
     * Initialized at construction even though it is declared below getViewModel, so it is set
     * before any lifecycle callback runs.
     */
    private val purchaseManager = ApiClient.coverApi

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        layout = PurchaseLayout(this)
        setContentView(layout)
        progressDialog = LoadingDialog(this)
        layout.apply {
            btnContinue.setOnDebouncedClickListener {
                launchBuyFlow(null)
            }
        }

        val bp = BitmapFactory.decodeResource(resources, R.mipmap.bg_royal)!!
        window.setBackgroundDrawable(ImageBackgroundDrawable(bp, true))
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Turning off decor fitting lets the window draw under the transparent bars; the insets
        // listener on the layout then handles the system insets.
        WindowUtils.setDecorFitsSystemWindows(window,false)
        layout.applyInsetsListener(true, true, true, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismissNow()
    }
}
