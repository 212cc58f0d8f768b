/*
 * Base activity for Alipay payment screens: subclasses supply the return URL, order text and
 * PayApi, and override the three callbacks. onCreate can switch the SDK to its sandbox before the
 * rest of startup runs. checkPaymentStatus polls a check that the caller passes in, on the IO
 * dispatcher, and reports the outcome on the main thread. Any exception thrown while polling goes
 * through PaymentErrorHandler to onPaymentFailed. The result launcher opens pay URLs for the
 * aliPayCoroutine extension.
 */
package app.alipay

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import app.base.HostActivity
import com.alipay.sdk.app.EnvUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AliPayActivity : HostActivity() {
    abstract val returnUrl: String

    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
    }

    abstract val orderInfo: String
    abstract val payApi: PayApi

    override fun onCreate(savedInstanceState: Bundle?) {
        // The sandbox flag is read before super.onCreate, so the environment is already set when
        // the base class's startup code runs.
        if (MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)) {
            // Switch the Alipay SDK to its sandbox environment
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        }
        super.onCreate(savedInstanceState)
    }

    class PaymentErrorHandler(private val activity: AliPayActivity) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * The failure arrives on the IO polling coroutine, so the callback is relaunched on Main
         * like the other outcomes.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            activity.lifecycleScope.launch(Dispatchers.Main) { activity.onPaymentFailed() }
        }
    }

    open fun onPaymentSuccess() {}
    open fun onPaymentFailed() {}
    open fun onStatusChecked() {}

    /**
     * Checks run after cumulative waits of 1, 2, 4, 6, 8, 10, 12 and 14 seconds; true ends with
     * success, null stops silently with no callback, false keeps polling, and eight falses end
     * with onPaymentFailed.
     */
    fun checkPaymentStatus(check: suspend () -> Boolean?) {
        // Polling intervals in seconds
        val delays = arrayOf(1, 1, 2, 2, 2, 2, 2, 2)
        // onStatusChecked is queued on Main at the start, separately from the polling job.
        lifecycleScope.launch(Dispatchers.Main) { onStatusChecked() }
            lifecycleScope.launch(
                PaymentErrorHandler(this@AliPayActivity) + Dispatchers.IO
            ) {
                for (delaySec in delays) {
                    delay(delaySec * 1000L)
                    val res = check()
                    if (res == null) return@launch
                    if (res) {
                        withContext(Dispatchers.Main) {
                            onPaymentSuccess()
                        }
                        return@launch
                    }
                }
                withContext(Dispatchers.Main) {
                    onPaymentFailed()
                }
            }
    }

    companion object {
        private const val INITIAL_STATE = 0
    }
}
