/*
 * Drives the subscription paywall on top of the subscription base activity, which loads the
 * products of the catalog from getCatalog and reports back through the overridden callbacks.
 * onCreate builds the view with provisional click handlers. Once products arrive,
 * trackBuyPageVisit binds each button to the loaded SKUs and fills in the plan labels. One loading
 * dialog, created in onCreate, is shown during purchase checks and restore, and the load-failure,
 * buy-failure, error and success callbacks dismiss it. Successful purchases of a SKU found in the
 * catalog are also logged as Facebook events.
 */
package com.cydetro.ralnerix.ui.subscription

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import app.api.ApiClient
import app.api.CoverApi
import app.analytics.EventLogger
import app.billing.subs.ProductCompact
import app.billing.subs.ProductUtils
import app.billing.subs.RestoreListener
import app.billing.subs.SkuInfo
import app.billing.subs.SubsConfig
import app.billing.subs.SubscriptionActivity
import app.billing.subs.findBySku
import app.media.FeatureFlags
import app.rating.LoadingDialog
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.getStringRes
import app.ui.support.setOnDebouncedClickListener
import app.web2app.fb.FacebookEvent
import app.web2app.fb.Web2AppManager
import billing.BillingQueries
import com.android.billingclient.api.Purchase
import com.cydetro.ralnerix.R
import paywall.view.ActivityActionClick
import paywall.view.ApplySkuOnClick
import paywall.view.CheckoutClick
import paywall.view.ConfirmAnimatorListener
import paywall.view.PaywallStatus
import paywall.view.SelectSkuOnClick
import paywall.view.SubscribeView
import viewutil.WindowUtils

class VipGuideActivity : SubscriptionActivity() {

    var layout: SubscribeView? = null

    private var loadingDialog: LoadingDialog? = null

    /**
     * Both branches offer a weekly 6.99 plan and a yearly 39.99 plan and differ only in their SKU
     * ids; the flag picks which set of ids is used. The name field is overwritten in onCreate.
     */
    val subscriptionConfig =
        if (FeatureFlags.isSubscribePriceLow) SubsConfig(
            "vip", "V1.0.0_a",
            listOf(
                SkuInfo("0_week_all_6.99_240328_su", "6.99"),
                SkuInfo("0_year_all_39.99_240328_su", "39.99")
            )
        ) else
            SubsConfig(
                "vip", "V1.0.0_a",
                listOf(
                    SkuInfo("0_week_all_6.99_240708_vm", "6.99"),
                    SkuInfo("0_year_all_39.99_240708_vm", "39.99")
                )
            )

    override fun getCatalog(): SubsConfig {
        return subscriptionConfig
    }

    private val analyticsConfig: CoverApi = ApiClient.coverApi

    override fun getViewModel(): CoverApi {
        return analyticsConfig
    }

    override fun showNewUserGuide() {
        // Uses ?. because the dialog is created in onCreate; before then the call does nothing.
        loadingDialog?.setMessageRes(R.string.loading_check_purchase_status)
        loadingDialog?.show()
    }

    override fun onProductsLoadFailed() {
        super.onProductsLoadFailed()
        loadingDialog?.dismiss()
    }

    override fun trackBuyPageVisit(details: ArrayList<ProductCompact>) {
        super.trackBuyPageVisit(details)
        loadingDialog?.dismiss()

        // 设置第一个SKU的按钮和点击事件
        details.firstOrNull()?.let { firstSku ->
            layout?.btnSubscribe?.let { button ->
                button.setText(R.string.subs_subscribe_btn_text)
                button.setOnDebouncedClickListener(ApplySkuOnClick(this@VipGuideActivity, firstSku))
            }
        }

        // 设置尝试免费按钮和点击事件
        val secondSku = details.getOrNull(1) ?: details.firstOrNull()
        secondSku?.let { sku ->
            layout?.btnTryFree?.let { button ->
                button.setOnDebouncedClickListener(SelectSkuOnClick(this@VipGuideActivity, sku))
            }
        }

        // 设置恢复购买按钮和点击事件
        layout?.tvRestore?.let {
            it.setOnDebouncedClickListener(ActivityActionClick(this));
        }
        // 更新第一个SKU的详细信息和动画
        details.firstOrNull()?.let { firstSku ->

            with(layout ?: return) {
                this.firstSku = firstSku
                // currentSku starts as the first product; onSubsSuccess later reads it to find the
                // purchased SKU.
                currentSku = firstSku
                val spannableString = SpannableStringBuilder(getStringRes(R.string.subs_every_month))
                spannableString.append("\n")
                spannableString.append(buildPriceLabel(firstSku))
                planMonthly.text = spannableString
                // The animation starts 1.5 s after the products load, and its listener is given
                // 2400 ms.
                animator?.startDelay = 1500L
                animator?.addListener(ConfirmAnimatorListener(this, 2400L))
                animator?.start()
            }
        }

        // 更新第二个SKU的详细信息
        details.getOrNull(1)?.let { secondSku ->
            with(layout ?: return) {
                this.secondSku = secondSku
                val updatedSpannableString = SpannableStringBuilder(getStringRes(R.string.subs_every_year))
                updatedSpannableString.append("\n")
                updatedSpannableString.append(buildPriceLabel(secondSku))
                planYearly.text = updatedSpannableString
            }
        }

        // 设置确认按钮的点击事件
        layout?.btnConfirm?.let {
            // Replaces the launchBuyFlow(null) handler set in onCreate once products have loaded.
            it.setOnDebouncedClickListener(CheckoutClick(this@VipGuideActivity));
        }
    }

    override fun reportBuyFailed(purchase: Purchase?, errorInfo: String?) {
        loadingDialog?.dismiss()
        super.reportBuyFailed(purchase, errorInfo)
    }

    override fun onSubsSuccess(purchase: Purchase?) {
        val productId =
            layout?.currentSku?.let { ProductUtils.getProductId(it) }
        // A null productId, or a SKU that is not in the catalog, gives null here; then no events
        // are logged, but the cache clear and the super call still run.
        val info = subscriptionConfig.findBySku(productId)
        if (info != null) {
            Web2AppManager.logFbEvent(
                FacebookEvent.fromSku(
                    "Subscribe",
                    info
                )
            )
            Web2AppManager.logFbEvent(
                FacebookEvent.fromSku(
                    "Purchase",
                    info
                )
            )
        }
        PaywallStatus.clearCache()
        loadingDialog?.dismiss()
        super.onSubsSuccess(purchase)
    }

    fun restorePurchases() {
        // Reuses the purchase-check dialog while the store is queried for existing purchases.
        showNewUserGuide()
        EventLogger.logEvent2("subs_buyPage_restore")
        BillingQueries.queryPurchases(client.billingClient, RestoreListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configName = intent.getStringExtra("config_name") ?: "vip"
        // Mutates the shared catalog object, so a name passed in the intent replaces "vip" for
        // this instance; a missing extra keeps "vip".
        subscriptionConfig.name = configName

        val layout = SubscribeView(this)
        this.layout = layout
        setContentView(layout)
        loadingDialog = LoadingDialog(this)
        // The restore and confirm handlers set here are provisional; trackBuyPageVisit replaces
        // them once products load.
        layout.btnClose?.setOnDebouncedClickListener { finish() }
        layout.tvRestore?.setOnDebouncedClickListener { restorePurchases() }
        layout.btnConfirm?.setOnDebouncedClickListener {
            launchBuyFlow(null)
        }
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(Color.TRANSPARENT)
        WindowUtils.setLightStatusBar(window, false)
        layout.applyInsetsListenerFlags()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses immediately so the dialog is not left attached to the destroyed activity.
        loadingDialog?.dismissNow()
    }

    override fun showErrorToast() {
        super.showErrorToast()
        loadingDialog?.dismiss()
    }
}
