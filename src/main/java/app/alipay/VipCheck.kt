package app.alipay

import app.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The start's VIP state: asks the pay API in force at start, once, whether this device has paid,
 * as RestorePayment does with no order, and reports the answer, paid or not. Without an answer
 * (no connection) nothing is reported.
 */
fun VipManager.checkAtStart() {
    val payApi = ApiClient.payApi
    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
        val status = try {
            payApi.getPaymentStatus("singupcn", null)
        } catch (e: Exception) {
            return@launch
        }
        setVip(status.data?.isVip() == true)
    }
}
