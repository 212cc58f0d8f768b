package app.purchase

import android.content.Intent
import android.net.Uri
import app.alipay.PayManager
import app.alipay.RestorePayment
import app.media.FeatureFlags
import com.cydetro.ralnerix.ui.purchase.AliPayPurchaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Continue on the Alipay custom-voice purchase: asks the pay API for the pay page of the
 * activity's SKU, opens it (ACTION_VIEW), then polls that order's status until it is paid
 * (onPaymentSuccess) or the polls run out (onPaymentFailed). [completion] is the caller's
 * continuation of the compiled form; the block runs in the scope it is launched in.
 */
class PurchaseContinuation(
    private val activity: AliPayPurchaseActivity,
    val completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val api = activity.payApi
        val page = runCatching {
            withContext(Dispatchers.IO) {
                if (PayManager.isTestMode()) api.createTestPayUrl(activity.skuId, "googleplay", "singupcn")
                else api.createPayUrl(activity.skuId, "googleplay", "singupcn")
            }.data
        }.getOrNull()
        withContext(Dispatchers.Main) {
            val url = page?.payUrl
            if (url == null) {
                activity.onPaymentFailed()
                return@withContext
            }
            try {
                activity.launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (ex: Exception) {
                // Nothing can open the link; the status polls below still run
            }
            activity.checkPaymentStatus(RestorePayment(activity, FeatureFlags.subscribeChannel, activity.orderInfo, page.outTradeNo))
        }
    }
}
