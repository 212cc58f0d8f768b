/*
 * Produces samples that carry no data and whose time moves forward by one frame duration at each
 * step, based on the format's frame rate. It reports end of stream once that time reaches the
 * format's duration. Callers set or advance the time, then read the flags.
 */
package app.sample

import android.media.MediaCodec
import android.media.MediaFormat
import app.media.MediaFormats
import java.nio.ByteBuffer

class TrackReader(private val format: MediaFormat) : SampleSource {
    private val durationUs: Long
    private val frameDurationUs: Long
    private var sampleTimeUs: Long = 0
    /**
     * Stays -1 until setSelectedTrack is called.
     */
    private var selectedTrack = -1

    init {
        format.containsKey(MediaFormat.KEY_DURATION)
        durationUs = format.getLong(MediaFormat.KEY_DURATION)
        format.containsKey(MediaFormat.KEY_FRAME_RATE)
        val frameRate =
            MediaFormats.getNumber(format, MediaFormat.KEY_FRAME_RATE, -1)
        // Integer division: a frame rate of 30 gives 33333 microseconds per frame.
        frameDurationUs = (1000000L / frameRate.toInt())
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            format.getInteger(MediaFormat.KEY_ROTATION)
        }
    }

    override fun advanceByFrameDuration() {
        sampleTimeUs += frameDurationUs
    }

    override fun setSampleTimeUs(sampleTimeUs: Long) {
        this.sampleTimeUs = sampleTimeUs
    }

    override fun getSampleFlags(): Int {
        // With a duration of 100000 and steps of 33333, the time reaches 99999 and the flags stay
        // 0; the fourth advance reaches 133332 and returns end of stream.
        return if (sampleTimeUs < durationUs) 0 else MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }

    override fun getSelectedTrack(): Int {
        return selectedTrack
    }

    override fun getSampleTimeUs(): Long {
        return sampleTimeUs
    }

    override fun readSampleData(buffer: ByteBuffer) {
        // Samples carry no data; the buffer is left untouched.
    }

    override fun setSelectedTrack(track: Int) {
        selectedTrack = track
    }

    override fun getFormat(): MediaFormat {
        return format
    }
}
