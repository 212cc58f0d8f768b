package app.transcode

import android.media.MediaFormat
import app.render.VideoRenderer
import app.sample.SampleSource
import app.sample.SampleWriter
import app.video.FrameQueue

/**
 * One track of a transcode: samples of [sourceTrack] are read from [source], go through [decoder],
 * are drawn by [renderer] into [encoder]'s input and written to [target] as [targetTrack].
 * A null [targetFormat] asks the caller to derive one from the source.
 */
class TrackConfig(
    val source: SampleSource,
    val decoder: FrameQueue,
    val renderer: VideoRenderer?,
    val encoder: FrameQueue,
    val target: SampleWriter,
    val targetFormat: MediaFormat?,
    val sourceTrack: Int,
    val targetTrack: Int,
) {
    /**
     * Collects a track's parts before the config is built. targetTrack starts as the source track
     * id. decoder and encoder must be assigned before they are read, or lateinit throws.
     */
    class Builder(val source: SampleSource, val trackId: Int, val target: SampleWriter) {
        var targetTrack: Int = trackId
        var targetFormat: MediaFormat? = null
        lateinit var decoder: FrameQueue
        lateinit var encoder: FrameQueue
    }
}
