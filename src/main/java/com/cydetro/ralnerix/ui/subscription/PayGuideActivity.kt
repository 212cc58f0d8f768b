/*
 * Shows a paywall and runs payment through the base pay activity. It supplies that base class with
 * the pay API, the device id as orderInfo and the subscribe channel as returnUrl. Button clicks
 * start either a restore check or a payment coroutine for the selected product. The base class
 * then reports back through onStatusChecked, onPaymentSuccess or onPaymentFailed, which share one
 * lazily created progress dialog. Success clears the paywall cache and returns RESULT_OK to the
 * caller.
 */
package com.cydetro.ralnerix.ui.subscription

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.alipay.AliPayCoroutine
import app.alipay.BasePayActivity
import app.alipay.PayApi
import app.alipay.RestorePayment
import app.api.ApiClient
import app.media.FeatureFlags
import app.media.lockPortraitIfPhone
import app.ui.AutoDismissDialog
import app.ui.support.DeviceIds
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import paywall.view.PaywallStatus
import paywall.view.PaywallView
import viewutil.WindowUtils

class PayGuideActivity : BasePayActivity() {

    private lateinit var vipLayout: PaywallView
    private var progressDialog: AutoDismissDialog? = null

    private val billingConfig : PayApi = ApiClient.payApi

    /**
     * Read once when the activity is constructed; the same value is returned as orderInfo and
     * passed to the restore request.
     */
    private val imei = DeviceIds.getImei()
    private val keyFrom = FeatureFlags.subscribeChannel


    override val payApi: PayApi get() {
        return billingConfig
    }

    override val orderInfo: String get() {
        return imei
    }

    override val returnUrl: String get() {
        return keyFrom
    }

    override fun onPaymentFailed() {
        progressDialog?.dismissImmediately()
        com.cydetro.common.ToastUtils.showToast(this, R.string.failed_buy_product)
    }

    override fun onPaymentSuccess() {
        progressDialog?.dismissImmediately()
        PaywallStatus.clearCache()
        // RESULT_OK tells the launching screen that the purchase went through before this activity
        // closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onStatusChecked() {
        // Reuses the existing dialog so repeated status checks do not stack dialogs; the success
        // and failure callbacks dismiss this same instance.
        val dialog = progressDialog ?: AutoDismissDialog(this).also { progressDialog = it }
        dialog.loadingView.setMessage(R.string.loading_check_purchase_status)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("inner-log", "imei ${DeviceIds.getImei()}")
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // 创建并设置 VIP 支付界面
        vipLayout = PaywallView(this).apply {
            // DEFAULT_VALUE is 0, so this always passes true.
            selectPlan(DEFAULT_VALUE == 0)
        }
        setContentView(vipLayout)

        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(Color.TRANSPARENT)
        WindowUtils.setLightStatusBar(window, false)

        // 设置关闭按钮点击事件
        vipLayout.btnClose?.let {
            it.setOnDebouncedClickListener {
                finish() // 关闭当前活动
            }
        }

        // 设置恢复购买按钮点击事件
        vipLayout.tvRestore?.let {
            it.setOnDebouncedClickListener {
                // 检查支付状态
                checkPaymentStatus(RestorePayment(this, FeatureFlags.subscribeChannel, imei, null))
            }
        }

        // 设置确认购买按钮点击事件
        vipLayout.btnConfirm?.let {
            it.setOnDebouncedClickListener{
                // Read at click time so the plan selected last is the one paid for.
                val currentProductId = vipLayout.currentProductId
                // 调用支付宝支付协程
                lifecycleScope.launch(Dispatchers.Main) {
                    AliPayCoroutine(currentProductId, this@PayGuideActivity)
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0

    }
}
