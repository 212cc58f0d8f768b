package app.billing.subs

import android.os.Handler
import android.os.Looper
import app.alipay.VipInfo
import app.ui.support.Result
import com.android.billingclient.api.BillingClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The server's answer to a verification, on the main thread: true when it found the purchase paid. */
private fun Call<Result<VipInfo>>.answer(response: Response<Result<VipInfo>>?, error: Throwable?, onAnswer: (Boolean, String) -> Unit) {
    val body = response?.body()
    val paid = body?.getOrNull()?.isVip() == true
    val message = error?.message ?: body?.message?.takeIf { it.isNotEmpty() } ?: "verify failed: ${response?.code()}"
    Handler(Looper.getMainLooper()).post { onAnswer(paid, message) }
}

/**
 * verifySubscription's callback: a subscription the server verified makes the user VIP
 * ([VipStatus]) and goes on to [PurchaseListener.consumePurchase]; anything else fails.
 */
class SilentCallback(private val listener: PurchaseListener, val client: BillingClient) : Callback<Result<VipInfo>> {
    override fun onResponse(call: Call<Result<VipInfo>>, response: Response<Result<VipInfo>>) = call.answer(response, null, ::onAnswer)
    override fun onFailure(call: Call<Result<VipInfo>>, t: Throwable) = call.answer(null, t, ::onAnswer)

    private fun onAnswer(paid: Boolean, message: String) {
        if (paid) {
            VipStatus.setVip(true)
            listener.consumePurchase()
        } else {
            listener.onPurchaseError(message)
        }
    }
}

/** verifyOrder's callback: a one-time purchase the server verified is consumed; anything else fails. */
class ErrorCallback(private val consumer: PurchaseConsumer) : Callback<Result<VipInfo>> {
    override fun onResponse(call: Call<Result<VipInfo>>, response: Response<Result<VipInfo>>) = call.answer(response, null, ::onAnswer)
    override fun onFailure(call: Call<Result<VipInfo>>, t: Throwable) = call.answer(null, t, ::onAnswer)

    private fun onAnswer(paid: Boolean, message: String) {
        if (paid) consumer.consumePurchase() else consumer.onPurchaseError(message)
    }
}
