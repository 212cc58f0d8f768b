/*
 * Decodes the first audio track of a file into 16-bit PCM using MediaExtractor and a MediaCodec
 * decoder. The constructor picks the track, reads its format values and configures the codec, but
 * does not start it, so the caller must call codec.start() before readNextBuffer. readNextBuffer
 * pushes compressed samples in and pulls decoded buffers out, then returns each one as a copied
 * ShortBuffer. pending holds whatever part of the last copy the caller has not read yet, and
 * finished is left for the caller to set.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

/**
 * 音频解码器, 负责将一个音轨从 压缩编码格式 解码到 PCM 格式
 */
class AudioDecoder constructor(filePath: String, val volume: Int) {
    val extractor = MediaExtractor()
    private var trackIndex = -1
    val sampleRate: Int
    val bitrate: Int
    val channelCount: Int
    val durationUs: Long
    var inputEnded: Boolean = false
    var outputEnded: Boolean = false
    var finished: Boolean = false

    val codec: MediaCodec
    /**
     * Unread PCM from the last readNextBuffer call. readNextBuffer returns this same object while
     * it still has samples, so callers read it in place.
     */
    var pending: ShortBuffer = ShortBuffer.allocate(0)

    init {
        extractor.setDataSource(filePath)
        var mime = ""
        for (index in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(index)
            val fmt = format.getString(MediaFormat.KEY_MIME)
            if (fmt != null && fmt.startsWith("audio/")) {
                trackIndex = index
                mime = fmt
                extractor.selectTrack(trackIndex)
                break
            }
        }
        check(trackIndex >= 0) { "extractor not found audio track" }
        val format = extractor.getTrackFormat(trackIndex)
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        // Many track formats carry no bit rate; 128 kbit/s is then taken for the encoder.
        bitrate = if (format.containsKey(MediaFormat.KEY_BIT_RATE)) format.getInteger(MediaFormat.KEY_BIT_RATE) else 128_000
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        durationUs = format.getLong(MediaFormat.KEY_DURATION)
        codec = MediaCodec.createDecoderByType(mime)
        codec.configure(format, null, null, 0)
    }

    fun readNextBuffer(): ShortBuffer {
        if (pending.remaining() > 0) return pending
        val decodedBuffer: DecodedBufferData = run {
            while (!outputEnded) {
                if (!inputEnded) {
                    // Both dequeue calls use a timeout of 0, so they never block. A negative index
                    // only means no buffer is free yet, and the loop tries again.
                    val inputIndex = codec.dequeueInputBuffer(0L)
                    if (inputIndex >= 0) {
                        val byteBuffer = codec.getInputBuffer(inputIndex)
                        if (byteBuffer != null) {
                            val size = extractor.readSampleData(byteBuffer, 0)
                            // A negative size means the extractor has run out of samples. An empty
                            // buffer flagged as end of stream is queued once, and input feeding
                            // stops.
                            if (size < 0) {
                                codec.queueInputBuffer(
                                    inputIndex, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                )
                                inputEnded = true
                            } else {
                                val sampleTime = extractor.sampleTime
                                codec.queueInputBuffer(inputIndex, 0, size, sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                }
                val info = MediaCodec.BufferInfo()
                val index = codec.dequeueOutputBuffer(info, 0L)
                if (index >= 0) {
                    val outputBuffer = codec.getOutputBuffer(index) ?: continue
                    // The end-of-stream buffer can still carry data, so it is returned below. The
                    // next call then skips the loop and yields an empty buffer.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        outputEnded = true
                    }
                    if (outputBuffer.remaining() > 0) {
                        return@run DecodedBufferData(outputBuffer, index)
                    }
                }
            }
            // Reached only after end of stream with no data left. Index -1 tells the code below
            // that there is no codec buffer to release.
            DecodedBufferData(ByteBuffer.allocate(0), -1)
        }
        val shortBuffer = decodedBuffer.buffer.asShortBuffer()
        // The codec output buffer is handed back to the codec below, so its samples are copied
        // first. For example, a 4096-byte output becomes 2048 shorts, and the limit and rewind
        // steps leave the copy ready to read from position 0.
        val clonePcm = ByteBuffer.allocateDirect(shortBuffer.remaining() * 2)
            .order(ByteOrder.nativeOrder())
            .asShortBuffer()
        val limit = shortBuffer.remaining()
        clonePcm.clear()
        clonePcm.limit(limit)
        clonePcm.put(shortBuffer)
        clonePcm.limit(clonePcm.position())
        clonePcm.rewind()
        if (decodedBuffer.index >= 0) {
            codec.releaseOutputBuffer(decodedBuffer.index, false)
        }
        return clonePcm
    }
}
