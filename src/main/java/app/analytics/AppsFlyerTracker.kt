/*
 * Sends a parameterless AppsFlyer event when ContextProvider has a context.
 */
package app.analytics

import app.util.MapUtils
import com.appsflyer.AppsFlyerLib
import com.cydetro.common.ContextProvider

object AppsFlyerTracker {

    @JvmStatic
    fun trackEvent(event: String) {
        // If no context is available the event is silently dropped.
        ContextProvider.getContext()?.let { context ->
            AppsFlyerLib.getInstance().logEvent(
                context,
                event,
                MapUtils.emptyMap()
            )
        }
    }
}
