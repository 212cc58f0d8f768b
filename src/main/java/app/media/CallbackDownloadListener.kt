package app.media

import app.transcode.TranscodeListener

/** A [TranscodeListener] made of plain callbacks; a cancel counts as an error without a cause. */
class CallbackDownloadListener(
    private val onProgress: (Float) -> Unit,
    private val onSuccess: () -> Unit,
    private val onError: (Throwable?) -> Unit,
    private val onStart: () -> Unit,
) : TranscodeListener {
    override fun onStarted(id: String) = onStart()

    override fun onProgress(id: String, progress: Float) = onProgress(progress)

    override fun onCompleted(id: String) = onSuccess()

    /**
     * A cancel reaches onError with null, so onError must accept a missing cause. It cannot tell a
     * cancel from an error without a cause.
     */
    override fun onCancelled(id: String) = onError(null)

    override fun onError(id: String, cause: Throwable?) = onError(cause)
}
