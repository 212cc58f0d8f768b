package app.alipay

import com.tencent.mmkv.MMKV

// The debug screen's Alipay switches, kept under the keys the pay screens read (and that the
// switch listener DebugSwitchListener writes): the test pay server, the one-cent SKU, the sandbox.

fun PayManager.setTestMode(enabled: Boolean) {
    MMKV.defaultMMKV().putBoolean("ALI_PAY_IS_USE_TEST", enabled)
}

fun PayManager.setUseTestSku(enabled: Boolean) {
    MMKV.defaultMMKV().putBoolean("ALI__PAY_IS_USE_ONE_PENNEY", enabled)
}

fun PayManager.isUseTestSku(): Boolean = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)

fun PayManager.setUseSandbox(enabled: Boolean) {
    MMKV.defaultMMKV().putBoolean("ALI__PAY_IS_USE_SAND_BOX", enabled)
}

fun PayManager.isUseSandbox(): Boolean = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)
