package app.alipay

import com.tencent.mmkv.MMKV

// The debug screen's Alipay switches as the pay screens read them, under the keys that the switch
// listener DebugSwitchListener writes: the one-cent SKU, the sandbox.

fun PayManager.isUseTestSku(): Boolean = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)

fun PayManager.isUseSandbox(): Boolean = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)
