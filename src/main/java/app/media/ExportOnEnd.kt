package app.media

import android.os.Handler
import app.transcode.Transcoder
import java.io.File

/**
 * The last step of the share video, once the picture track is encoded into [videoFile]: muxes it
 * with [audioFile] into [outputFile] on the transcoder's thread, then frees the transcoder and
 * drops the picture-only file.
 */
class ExportOnEnd(
    private val transcoder: Transcoder,
    private val videoFile: File,
    private val audioFile: File,
    private val outputFile: File,
    private val utils: MediaTrackUtils,
) {
    /** [onDone] or [onError] runs on the transcoder's looper. */
    fun run(onDone: () -> Unit, onError: (Throwable) -> Unit) {
        // The Handler is bound to the transcoder's looper here, so both callbacks run there and
        // not on the executor thread.
        val handler = Handler(transcoder.looper)
        transcoder.executor.execute {
            try {
                utils.muxAudioVideo(videoFile, audioFile, outputFile)
                handler.post(onDone)
            } catch (e: Throwable) {
                outputFile.delete()
                handler.post { onError(e) }
            } finally {
                // This runs after success and failure alike, once the callback is posted. The
                // transcoder is released, so nothing may use it afterwards.
                discard()
            }
        }
    }

    /** Drops the picture-only file and lets the transcoder's thread end. */
    fun discard() {
        videoFile.delete()
        transcoder.release()
    }
}
