package app.api

import android.util.Log

/**
 * Where [doEvent] hands stats events: the log SDK (app.log.LogTracker, server keys such as
 * "legacy_server") sets this when it starts. Until then the events go to logcat only.
 */
@Volatile
var statsEventSink: ((server: String, params: Map<String, String>) -> Unit)? = null

/** Sends one stats event (its id under "event_id") to the log server named [server]. */
fun doEvent(server: String, params: Map<String, String>) {
    val sink = statsEventSink
    if (sink != null) sink(server, params) else Log.d("ApiStats", "$server ${params["event_id"]} $params")
}
