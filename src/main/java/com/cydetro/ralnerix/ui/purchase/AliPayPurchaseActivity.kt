/*
 * Shows a payment page whose pay button hands off to PurchaseContinuation, and supplies
 * BasePayActivity with its pay API, an order string taken from the device id and a return URL.
 * onStatusChecked shows the waiting dialog. onPaymentSuccess notifies OnConnectedCallback, returns
 * RESULT_OK and closes the screen. onPaymentFailed only hides the dialog and shows a toast, so the
 * page stays open.
 */
package com.cydetro.ralnerix.ui.purchase

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import app.alipay.BasePayActivity
import app.alipay.PayApi
import app.api.ApiClient
import app.ui.drawable.ImageBackgroundDrawable
import app.media.FeatureFlags
import app.purchase.PurchaseContinuation
import app.purchase.PurchaseLayout
import app.rating.LoadingDialog
import app.ui.support.DeviceIds
import app.ui.support.launchFromContext
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import paywall.view.OnConnectedCallback

class AliPayPurchaseActivity : BasePayActivity() {
    private val paymentConfig = ApiClient.payApi

    private lateinit var layout: PurchaseLayout
    private var progressDialog: LoadingDialog? = null

    /**
     * Read once per activity instance, so orderInfo returns the same string on every read.
     */
    private val orderToken: String = DeviceIds.getId()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        layout = PurchaseLayout(this)
        setContentView(layout)
        progressDialog = LoadingDialog(this)
        layout.apply {
            btnContinue.setOnDebouncedClickListener {
                // The button does not start a payment here; it launches PurchaseContinuation with
                // a null second argument.
                launchFromContext(this@AliPayPurchaseActivity, PurchaseContinuation(this@AliPayPurchaseActivity, null))
            }
            setPrice("12.00")
        }

        // The !! throws if the resource cannot be decoded into a bitmap.
        val bp = BitmapFactory.decodeResource(resources, R.mipmap.bg_royal)!!
        window.setBackgroundDrawable(ImageBackgroundDrawable(bp, true))
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing right away keeps the dialog from outliving the activity's window.
        progressDialog?.dismissNow()
    }

    override fun onPaymentSuccess() {
        OnConnectedCallback.notifyPaid()
        // The result must be set before finish() so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        progressDialog?.dismissNow()
        finish()
    }

    override fun onPaymentFailed() {
        progressDialog?.dismissNow()
        // The activity is not finished here, so the page and its button stay available.
        ToastUtils.showToast(this, R.string.pay_failed)
    }

    override val payApi: PayApi get() = paymentConfig

    companion object {
        const val DEFAULT_INT = 0
    }

    override val orderInfo: String get() {
        return orderToken
    }

    /**
     * Copied from FeatureFlags when the activity is constructed, so later changes to the flag are
     * not seen by returnUrl.
     */
    private val skuName=FeatureFlags.returnUrl

    override val returnUrl: String get() {
        return skuName
    }

    override fun onStatusChecked() {
        // The message is set before show() so the dialog appears with the waiting text.
        progressDialog?.setMessageRes(R.string.tip_waiting_payment)
        progressDialog?.show()
    }

    val skuId =
        if (MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY",false))
            "cover_model_train_0.01_250305_su"
        else
            "cover_model_train_12_241231_su"


}
