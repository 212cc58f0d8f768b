package app.analytics

/** Logs [eventId] with the text the user entered (e.g. the home prompt) as its value. */
fun EventLogger.logEvent2(eventId: String, type: String?, text: String) {
    logEvent2(eventId, type, value = text)
}
