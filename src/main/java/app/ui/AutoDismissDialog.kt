/*
 * An AlertDialog showing a LoadingView that stays on screen at least 800 ms after show: show
 * stores the time, dismiss posts the real dismissal on the loading view after the remaining delay,
 * and dismissImmediately skips the wait.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

open class AutoDismissDialog(context: Context) : AlertDialog(context) {
    val loadingView: LoadingView = LoadingView(context)
    private var shownAtMillis: Long = 0L

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(loadingView)
    }

    final override fun show() {
        super.show()
        shownAtMillis = System.currentTimeMillis()
    }

    final override fun dismiss() {
        if (!isShowing) {
            return
        }
        val elapsed = System.currentTimeMillis() - shownAtMillis
        // For example, dismiss called 300 ms after show waits 500 ms; called after 1000 ms, the
        // delay is coerced to 0.
        val delayMillis = (800 - elapsed).coerceAtLeast(0L)
        loadingView.postDelayed({
            if (isShowing) {
                super.dismiss()
            }
        }, delayMillis)
    }

    fun dismissImmediately() {
        if (!isShowing) {
            return
        }
        super.dismiss()
    }
}
