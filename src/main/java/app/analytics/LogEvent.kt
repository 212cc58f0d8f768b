package app.analytics

/** Logs an analytics event with one value, through [EventLogger]. */
fun logEvent(eventId: String, value: String?) {
    EventLogger.logEvent(eventId, value = value)
}
