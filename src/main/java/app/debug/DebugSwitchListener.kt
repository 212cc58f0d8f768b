/*
 * Handles the debug screen's toggle switches, with one listener instance per switch that picks its
 * behavior by switchId, 0 to 4. Each branch casts the target to DebugActivity and stores the new
 * state, either VIP status or a boolean in the default MMKV store. It then rewrites a label on
 * that activity to show the current mode. Any other switchId is ignored.
 */
package app.debug

import android.view.KeyEvent
import android.widget.CompoundButton
import android.widget.Toast
import app.alipay.PayManager
import app.alipay.VipManager
import app.billing.subs.VipStatus
import com.cydetro.ralnerix.ui.more.DebugActivity
import com.cydetro.common.ContextProvider
import com.tencent.mmkv.MMKV

class DebugSwitchListener(
    private val target: KeyEvent.Callback,
    private val switchId: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when (switchId) {
            0 -> {
                (target as DebugActivity).apply {
                    // VIP is set in both VipStatus and VipManager so the two agree, then the value
                    // is echoed in the label.
                    VipStatus.setVip(isChecked)
                    VipManager.setVip(isChecked)
                    tvVip.text = "Vip: $isChecked"
                }
            }

            1 -> {
                (target as DebugActivity).apply {
                    MMKV.defaultMMKV().putBoolean("ALI_PAY_IS_USE_TEST", isChecked)
                    // The label follows PayManager.isTestMode() rather than isChecked, so it shows
                    // whatever that check reports after the write.
                    if (PayManager.isTestMode()) {
                        tvAlipayServer.text = "国内支付宝服务器: 测试服"
                    } else {
                        tvAlipayServer.text = "国内支付宝服务器: 正式服"
                    }
                }
            }

            2 -> {
                (target as DebugActivity).apply {
                    // The value is written and the toast shown only when the state actually
                    // changes, so repeating the same state gives no restart prompt. The toast is
                    // also skipped when ContextProvider has no context.
                    if (isChecked != MMKV.defaultMMKV().getBoolean("KEY_ENABLE_TEST", false)) {
                        MMKV.defaultMMKV().putBoolean("KEY_ENABLE_TEST", isChecked)
                        ContextProvider.context?.let { Toast.makeText(it, "切换成功 请重启APP", Toast.LENGTH_LONG).show() }
                    }
                    val isTestMode = MMKV.defaultMMKV().getBoolean("KEY_ENABLE_TEST", false)
                    if (isTestMode) {
                        tvApiServer.text = "Api服务器: 测试服"
                    } else {
                        tvApiServer.text = "Api服务器: 正式服"
                    }
                }
            }

            3 -> {
                (target as DebugActivity).apply {
                    MMKV.defaultMMKV().putBoolean("ALI__PAY_IS_USE_ONE_PENNEY", isChecked)
                    // The key is read back after the write, so the label shows the stored value.
                    // Switch 4 below follows the same pattern for sandbox.
                    val isOnePenneyMode = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)
                    if (isOnePenneyMode) {
                        tvSKU.text = "SKU: 1分钱"
                    } else {
                        tvSKU.text = "SKU: 正式SKU"
                    }
                }
            }

            4 -> {
                (target as DebugActivity).apply {
                    MMKV.defaultMMKV().putBoolean("ALI__PAY_IS_USE_SAND_BOX", isChecked)
                    val isSandBoxMode = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)
                    if (isSandBoxMode) {
                        tvSandBox.text = "是否开启沙盒: 开启"
                    } else {
                        tvSandBox.text = "是否开启沙盒: 关闭"
                    }
                }
            }
        }
    }
}
