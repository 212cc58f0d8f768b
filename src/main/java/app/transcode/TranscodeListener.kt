package app.transcode

/** Progress and outcome of one transcode request, keyed by the request id. */
interface TranscodeListener {
    /**
     * Sent once per request before its tracks are set up; one of completed, cancelled or error
     * follows.
     */
    fun onStarted(id: String)

    /** [progress] runs from 0 to 1. */
    fun onProgress(id: String, progress: Float)

    fun onCompleted(id: String)

    fun onCancelled(id: String)

    fun onError(id: String, cause: Throwable?)
}
