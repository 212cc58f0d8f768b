/*
 * Runs an Alipay app payment. fetchOrderStr asks the server for an order string, using the test or
 * live endpoint according to the stored flag. pay then hands that string to the SDK's PayTask and
 * reads out_trade_no from the JSON result.
 */
package app.alipay

import com.alipay.sdk.app.PayTask
import com.tencent.mmkv.MMKV
import org.json.JSONObject

object PayManager {
    fun isTestMode() = MMKV.defaultMMKV().getBoolean("ALI_PAY_IS_USE_TEST", false)

    suspend fun fetchOrderStr(api: PayApi, signIn: String): String? {
        val response = if (isTestMode()) {
            api.createTestOrder(signIn, "singupcn")
        } else {
            api.createOrder(signIn, "singupcn")
        }
        val alipayOrder = response.data
        val orderStr = alipayOrder?.orderStr
        return orderStr
    }

    suspend fun pay(baseActivity: AliPayActivity, signIn: String): String? {
        val orderSrt = fetchOrderStr(baseActivity.payApi, signIn)
        if (orderSrt == null) return null
        val ali = PayTask(baseActivity)
        val result: String = ali.payV2(orderSrt, true).run {
            // Any resultStatus other than "9000" gives null. A missing result or response object
            // also gives null, while an object without out_trade_no gives an empty string.
            if (get("resultStatus") != "9000") return@run null
            get("result")?.run {
                JSONObject(this).optJSONObject("alipay_trade_app_pay_response")?.run {
                    optString("out_trade_no", "")
                }
            }
        } ?: return null
        return result
    }
}
