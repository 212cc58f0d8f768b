/*
 * Sends one event per call without blocking the caller. Each call launches its own main-dispatcher
 * coroutine, and an empty handler swallows any exception.
 */
package app.web2app.fb

import app.analytics.getVersionName
import app.api.ApiClient
import app.base.BaseApp
import app.media.FeatureFlags
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends Facebook events to the server; failures are ignored.
 */
object Web2AppManager {

    fun logFbEvent(event: FacebookEvent) {
        // A new scope is made on every call and is never kept or cancelled.
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(
            CoroutineExceptionHandler { _, _ -> }
        ) {
            // The client tag is prefix, version name and android joined by dots, e.g.
            // "x.1.2.android".
            ApiClient.coverApi.trackFacebookEvent(
                listOf(event),
                event.event,
                "v1",
                FeatureFlags.prefix + "." + BaseApp.getInstance()
                    .getVersionName() + ".android"
            )
        }
    }
}
