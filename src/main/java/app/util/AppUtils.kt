package app.util

import settings.RuntimeFlags

/**
 * isAnrDisabled is true exactly when RuntimeFlags.isEnabled() is false.
 */
object AppUtils {
    /** ANR reports are sent only while the app's automatic logging is on. */
    @JvmStatic
    fun isAnrDisabled(): Boolean = !RuntimeFlags.isEnabled()
}
