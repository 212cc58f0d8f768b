package audio.pcm

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.FileInputStream
import kotlin.math.min

/**
 * Encodes a raw PCM file (16-bit little-endian, interleaved) to AAC-LC in an MPEG-4 (.m4a)
 * container, with MediaCodec and MediaMuxer.
 */
object PcmEncoder {
    /**
     * Each dequeue waits up to 10 ms. On timeout the index is negative and the loop simply goes
     * round again.
     */
    private const val TIMEOUT_US = 10_000L

    @JvmStatic
    fun encode(outputPath: String, pcmPath: String, sampleRate: Int, channelCount: Int, bitrate: Int): File {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        // Requests 256 KiB input buffers. Reads are still capped by buffer.remaining().
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 256)
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // Each sample is 16 bits, so a frame is 2 bytes per channel, and stereo gives 4.
        val frameBytes = 2 * channelCount
        // For example, 44100 Hz stereo gives 176400 bytes per second, so after 352800 bytes the
        // next buffer is at 2000000 us.
        val bytesPerSecond = sampleRate.toLong() * frameBytes
        val info = MediaCodec.BufferInfo()
        var track = -1
        var readBytes = 0L
        var lastPtsUs = 0L
        var inputDone = false
        var outputDone = false
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            FileInputStream(pcmPath).use { input ->
                val chunk = ByteArray(64 * 1024)
                // Loops until the encoder emits its own end-of-stream output, which comes only
                // after input has ended.
                while (!outputDone) {
                    if (!inputDone) {
                        val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                        if (inIndex >= 0) {
                            val buffer = codec.getInputBuffer(inIndex)!!
                            buffer.clear()
                            // Whole sample frames only, so no frame is split across two buffers.
                            val max = min(buffer.remaining(), chunk.size) / frameBytes * frameBytes
                            // For example, 65535 free bytes in stereo round down to 65532.
                            val n = input.read(chunk, 0, max)
                            // The time of a buffer is the bytes before it over bytes per second.
                            val ptsUs = readBytes * 1_000_000L / bytesPerSecond
                            // At end of file the codec gets an empty end-of-stream buffer, and no
                            // more input is dequeued.
                            if (n <= 0) {
                                codec.queueInputBuffer(inIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                buffer.put(chunk, 0, n)
                                codec.queueInputBuffer(inIndex, 0, n, ptsUs, 0)
                                readBytes += n
                            }
                        }
                    }
                    val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                    // The muxer can start only after the encoder reports its output format, and
                    // that report precedes any encoded data.
                    if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        track = muxer.addTrack(codec.outputFormat)
                        muxer.start()
                    } else if (outIndex >= 0) {
                        // The codec config (AudioSpecificConfig) travels in the track format.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                        val out = codec.getOutputBuffer(outIndex)
                        // Samples that arrive before the track exists are dropped.
                        if (out != null && info.size > 0 && track >= 0) {
                            // The muxer needs timestamps that never go back.
                            if (info.presentationTimeUs < lastPtsUs) info.presentationTimeUs = lastPtsUs
                            out.position(info.offset)
                            out.limit(info.offset + info.size)
                            muxer.writeSampleData(track, out, info)
                            lastPtsUs = info.presentationTimeUs
                        }
                        // Every output buffer goes back to the codec, whether it was written or
                        // not.
                        codec.releaseOutputBuffer(outIndex, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                    }
                }
            }
        } finally {
            try {
                codec.stop()
            } catch (e: IllegalStateException) {
                // never started
            }
            codec.release()
            // MediaMuxer.stop throws unless the muxer started, and it started exactly when the
            // track was added.
            if (track >= 0) muxer.stop()
            muxer.release()
        }
        return File(outputPath)
    }
}

/** Encodes [pcmPath] to AAC in an MPEG-4 file at [outputPath]; see [PcmEncoder.encode]. */
fun encodePcm(outputPath: String, pcmPath: String, sampleRate: Int, channelCount: Int, bitrate: Int): File =
    PcmEncoder.encode(outputPath, pcmPath, sampleRate, channelCount, bitrate)
