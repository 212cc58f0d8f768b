/*
 * Gets a pay URL for the sign-in value and opens it through the activity's result launcher. A null
 * signIn, or a reply without payUrl, ends quietly with no callback. The test flag picks the test
 * endpoint, and the launch runs on Main.
 */
package app.alipay

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AliPayActivity.aliPayCoroutine(signIn: String?) {
    if (signIn == null) return
    val response = if (PayManager.isTestMode()) {
        payApi.createTestPayUrl(signIn, "googleplay", "singupcn")
    } else {
        payApi.createPayUrl(signIn, "googleplay", "singupcn")
    }
    val orderInfo = response.data?.payUrl ?: return
    withContext(Dispatchers.Main) {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(orderInfo)
            try {
                launcher.launch(this)
            } catch (ex: Exception) {
                // Nothing can open the link; ignore
            }
        }
    }
}
