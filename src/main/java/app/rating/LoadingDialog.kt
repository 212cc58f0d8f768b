/*
 * Shows a non-cancelable dialog that hosts a LoadingView and stays up for a minimum time. show
 * records shownAt after displaying, and dismiss uses that timestamp to postpone closing, while
 * dismissNow closes at once. show skips display, and the delayed dismiss skips closing, when the
 * hosting Activity is finishing.
 */
package app.rating

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes

open class LoadingDialog(private val context: Context) : androidx.appcompat.app.AlertDialog(context) {

    private val contentView = LoadingView(context)

    internal var shownAt = 0L

    override fun dismiss() {
        if (!isShowing) {
            return
        }

        // always show the dialog for at least 800ms
        val sinceShown = System.currentTimeMillis() - shownAt
        // Remaining wait to reach 800ms: shown 300ms ago gives 500ms, and shown 1000ms ago gives
        // -200, which is clamped to 0 so the close is posted with no delay.
        val delay = (800 - sinceShown).coerceAtLeast(0)
        contentView.postDelayed({
            // Rechecked because the dialog may already have been closed during the wait, for
            // example by dismissNow.
            if (isShowing) {
                val activity = context as? Activity

                // if the activity is finishing, do not try to dismiss
                if (activity == null || !activity.isFinishing) {
                    super.dismiss()
                }
            }
        }, delay)
    }

    fun dismissNow() {
        if (!isShowing) {
            return
        }

        super.dismiss()
    }

    fun setMessageRes(@StringRes resId: Int) = contentView.setMessage(resId)

    fun setMessageText(text: String) = contentView.setMessage(text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
        window?.setBackgroundDrawable(null)
        setCancelable(false)
    }

    override fun show() {
        // if the activity is finishing, do not try to show
        val activity = context as? Activity
        if (activity != null && activity.isFinishing) {
            return
        }

        super.show()
        shownAt = System.currentTimeMillis()
    }
}
