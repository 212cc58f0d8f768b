package app.media

import app.transcode.TranscodeListener

/**
 * Follows the share video's picture job for [callback]: progress goes straight on, and the job's
 * end is only reported once [exportOnEnd] has added the audio.
 */
class TrackingDownloadListener(
    private val callback: TranscodeListener,
    private val exportOnEnd: ExportOnEnd,
) : TranscodeListener {
    override fun onStarted(id: String) = callback.onStarted(id)

    override fun onProgress(id: String, progress: Float) = callback.onProgress(id, progress)

    override fun onCompleted(id: String) {
        // Completion is reported only after muxing. If muxing fails, the callback gets an error
        // instead.
        exportOnEnd.run({ callback.onCompleted(id) }, { callback.onError(id, it) })
    }

    override fun onCancelled(id: String) {
        // run never happens on a cancel, so the picture file and transcoder are freed here.
        exportOnEnd.discard()
        callback.onCancelled(id)
    }

    override fun onError(id: String, cause: Throwable?) {
        exportOnEnd.discard()
        callback.onError(id, cause)
    }
}
