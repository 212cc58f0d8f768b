package app.api

import android.util.Log
import app.log.LogStats
import app.log.LogTracker

/**
 * Sends one stats event (its id under "event_id") through the log SDK to the log server named
 * [server] (a server key of its config, e.g. "legacy_server"). Before the SDK is initialised the
 * event goes to logcat only, as LogStats.onEvent does.
 */
fun doEvent(server: String, params: Map<String, String>) {
    if (!LogStats.initialized) {
        Log.d("ApiStats", "$server ${params["event_id"]} $params")
        return
    }
    LogTracker.getInstance().trackEvent(server, params["event_id"], null, HashMap(params), null)
}
