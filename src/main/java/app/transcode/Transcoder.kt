package app.transcode

import android.content.Context
import android.media.MediaFormat
import android.os.Looper
import app.sample.SampleSource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs transcode jobs one at a time on its own thread; [requests] holds the running ones by id and
 * their callbacks are delivered on [looper] (the main thread).
 */
class Transcoder(context: Context) {
    /**
     * The application context, so a held Transcoder does not keep an activity alive.
     */
    val context: Context = context.applicationContext
    val requests: MutableMap<String, Future<*>> = ConcurrentHashMap()
    val looper: Looper = Looper.getMainLooper()
    /**
     * One thread, so jobs queue behind each other instead of running together.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "transcoder") }

    /** Stops the request; its job reports onCancelled. */
    fun cancel(requestId: String) {
        // An unknown id does nothing. true interrupts a running job, which TranscodeJob turns into
        // onCancelled.
        requests[requestId]?.cancel(true)
    }

    /** Lets the worker thread end once the submitted jobs are done. */
    fun release() = executor.shutdown()

    companion object {
        /**
         * Whether the track must be re-encoded to go into a file with [targetVideoMime]: a video
         * track of another codec, or an audio track the container's audio codec doesn't match.
         */
        @JvmStatic
        fun needsTranscoding(source: SampleSource, sourceTrack: Int, targetVideoMime: String?): Boolean {
            val format = source.format
            val mime = if (format.containsKey(MediaFormat.KEY_MIME)) format.getString(MediaFormat.KEY_MIME) else null
            return when {
                // An unknown source or target mime never asks for re-encoding.
                mime == null || targetVideoMime == null -> false
                mime.startsWith("video") -> mime != targetVideoMime
                mime.startsWith("audio") -> mime != when (targetVideoMime) {
                    // VP8 and VP9 targets pair with Opus and all others with AAC. For example, an
                    // MP3 track going into an H.264 file must be re-encoded.
                    MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_VIDEO_VP9 -> MediaFormat.MIMETYPE_AUDIO_OPUS
                    else -> MediaFormat.MIMETYPE_AUDIO_AAC
                }
                else -> false
            }
        }
    }
}
