/*
 * Gives testers a screen of switches for VIP status, the API server, the payment server, the test
 * SKU and the payment sandbox, plus a button that copies the device IMEI. Listeners are attached
 * first; then each switch is set from the current stored state, and every label is written from
 * that state. The VIP and API switches update their own labels, while the other three are handled
 * by DebugSwitchListener. When FeatureFlags.isDebugEnabled is false, the VIP and payment views are
 * hidden, but the API switch, its label and the IMEI button stay visible.
 */
package com.cydetro.ralnerix.ui.more

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.alipay.PayManager
import app.alipay.isUseSandbox
import app.alipay.isUseTestSku
import app.api.ApiClient
import app.debug.DebugSwitchListener
import app.billing.subs.VipStatus
import app.media.FeatureFlags
import app.media.lockPortraitIfPhone
import app.ui.support.setOnDebouncedClickListener
import com.google.android.material.materialswitch.MaterialSwitch
import com.cydetro.ralnerix.R

class DebugActivity : AppCompatActivity() {
    /**
     * These are bound in onCreate, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvVip: TextView
    lateinit var tvSKU: TextView
    lateinit var tvAlipayServer: TextView
    lateinit var tvApiServer: TextView
    lateinit var tvSandBox: TextView

    private lateinit var switchVip: MaterialSwitch
    private lateinit var switchAlipayServer: MaterialSwitch
    private lateinit var switchApiServer: MaterialSwitch
    private lateinit var switchSku: MaterialSwitch
    private lateinit var switchSandBox: MaterialSwitch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // The default action bar is hidden because the layout's own Toolbar, bound below, takes
        // its place.
        supportActionBar?.hide()
        setContentView(R.layout.activity_debug)

        tvVip = findViewById(R.id.tvVip)
        tvSKU = findViewById(R.id.tvSKU)
        tvAlipayServer = findViewById(R.id.tvAlipayServer)
        tvApiServer = findViewById(R.id.tvApiServer)
        tvSandBox = findViewById(R.id.tvSandBox)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        switchVip = findViewById(R.id.switchVip)
        switchAlipayServer = findViewById(R.id.switchAlipayServer)
        switchApiServer = findViewById(R.id.switchApiServer)
        switchSku = findViewById(R.id.switchSku)
        switchSandBox = findViewById(R.id.switchSandBox)
        // The click is debounced, so rapid taps copy once. The IMEI goes to the clipboard as plain
        // text labelled "IMEI" and is echoed in a long toast.
        findViewById<View>(R.id.btCopyImei).setOnDebouncedClickListener {
            val imei = DeviceUtils.getImei()
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("IMEI", imei)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(it.context, "IMEI already copied: $imei", Toast.LENGTH_LONG).show()
        }

        // 添加监听器
        switchVip.setOnCheckedChangeListener { _, isChecked ->
            VipStatus.setVipForDebug(isChecked)
            tvVip.text = "Vip: $isChecked"
        }
        // DebugSwitchListener handles this switch with this activity and index 1, as it does the
        // SKU (3) and sandbox (4) switches. Its label is not changed here; it is only set once
        // below from PayManager.
        switchAlipayServer.setOnCheckedChangeListener(DebugSwitchListener(this, 1))

        switchApiServer.setOnCheckedChangeListener { _, isChecked ->
            ApiClient.EnabledTest(isChecked)
            tvApiServer.text = if (isChecked) "Api服务器: 测试服" else "Api服务器: 正式服"
        }

        switchSku.setOnCheckedChangeListener(DebugSwitchListener(this, 3))

        switchSandBox.setOnCheckedChangeListener(DebugSwitchListener(this, 4))

        // 初始化当前状态
        switchVip.isChecked = VipStatus.isVip()
        // Listeners are already attached, so a value that differs from the switch's current state
        // fires its listener, which writes the same value back.
        switchApiServer.isChecked = ApiClient.IsEnabledTest()
        switchAlipayServer.isChecked = PayManager.isTestMode()
        switchSku.isChecked = PayManager.isUseTestSku()
        switchSandBox.isChecked = PayManager.isUseSandbox()
        // Labels are written directly because a listener does not fire when the stored value
        // equals the switch's existing state.
        tvVip.text = "Vip: ${VipStatus.isVip()}"
        tvApiServer.text = if (ApiClient.IsEnabledTest()) "Api服务器: 测试服" else "Api服务器: 正式服"
        tvAlipayServer.text = if (PayManager.isTestMode()) "国内支付宝服务器: 测试服" else "国内支付宝服务器: 正式服"
        tvSKU.text = if (PayManager.isUseTestSku()) "SKU: 1分钱" else "SKU: 正式SKU"
        tvSandBox.text = if (PayManager.isUseSandbox()) "是否开启沙盒: 开启" else "是否开启沙盒: 关闭"

        // 根据调试开关决定支付相关控件的可见性
        val isDebugEnabled = FeatureFlags.isDebugEnabled

        // 创建视图列表并应用可见性
        listOf(
            tvVip,
            switchVip,
            tvAlipayServer,
            switchAlipayServer,
            tvSKU,
            switchSku,
            tvSandBox,
            switchSandBox
        ).forEach { view ->
            view.visibility = if (isDebugEnabled) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val FLAG_NONE = 0
    }
}
