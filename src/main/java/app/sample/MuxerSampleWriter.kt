package app.sample

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.Closeable
import java.nio.ByteBuffer

/**
 * Writes encoded samples into a file with MediaMuxer. The muxer starts once [trackCount] tracks are
 * added; samples written before that are kept and written then. [close] finishes the file.
 */
class MuxerSampleWriter(
    private val outputPath: String,
    private val trackCount: Int,
    orientationHint: Int,
    outputFormat: Int,
) : SampleWriter, Closeable {
    private val muxer = MediaMuxer(outputPath, outputFormat).also { it.setOrientationHint(orientationHint) }
    private val trackIndices = HashMap<Int, Int>()
    private val pending = ArrayList<Pair<Int, SampleData>>()
    private var started = false
    private var written = 0

    override fun start() {
        if (started || trackIndices.size < trackCount) return
        muxer.start()
        started = true
        pending.forEach { (track, sample) -> write(track, sample.buffer, sample.info) }
        pending.clear()
    }

    override fun addTrack(outputFormat: MediaFormat, index: Int): Int {
        val muxerIndex = trackIndices.getOrPut(index) { muxer.addTrack(outputFormat) }
        start()
        return muxerIndex
    }

    override fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        if (!started) {
            pending += trackIndex to SampleData(trackIndex, byteBuf, bufferInfo)
            return
        }
        write(trackIndex, byteBuf, bufferInfo)
    }

    private fun write(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        val track = trackIndices[trackIndex] ?: throw IllegalStateException("track $trackIndex was not added")
        muxer.writeSampleData(track, byteBuf, bufferInfo)
        written++
    }

    /** Samples written to the file so far. */
    val samplesWritten: Int get() = written

    override fun getOutputPath(): String = outputPath

    override fun close() {
        try {
            if (started) muxer.stop()
        } finally {
            muxer.release()
        }
    }
}
