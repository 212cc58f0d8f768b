package app.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens hosting the app's hand-built layouts: an AppCompat activity whose close
 * buttons leave through the normal back path.
 */
open class HostActivity : AppCompatActivity() {

    fun interface CloseHandler {
        fun close()
    }

    /**
     * What a close button does: the same as Back, so callbacks registered on the back dispatcher
     * (confirmations, dialogs) still run first; null once the activity is finishing.
     */
    fun closeHandler(): CloseHandler? =
        if (isFinishing) null else CloseHandler { onBackPressedDispatcher.onBackPressed() }
}
