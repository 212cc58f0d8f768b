package app.network

/** Callbacks of report uploads. */
object ReportUpload {
    /** Gets the answer to an upload, on the uploading thread. */
    fun interface ResponseListener {
        /**
         * This runs on the uploading thread, so work on views must be posted to the main thread.
         */
        fun onResponse(response: UploadResponse)
    }
}
