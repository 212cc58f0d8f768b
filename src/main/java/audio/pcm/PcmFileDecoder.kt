/*
 * Decodes the first audio track of a media file into raw 16-bit PCM samples written to a file. The
 * constructor picks the track, reads its sample rate, channel count and bitrate, and configures a
 * decoder. decodeToPCMFile then starts the codec, feeds it samples and drains its output in a
 * polling loop on the IO dispatcher. At the end it stops and releases the codec and extractor, so
 * decodeToPCMFile can run only once per instance.
 */
package audio.pcm

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PcmFileDecoder(filePath: String) {
    private val extractor = MediaExtractor()
    /**
     * Stays -1 when no track has a MIME type starting with "audio/".
     */
    private var audioTrackIndex = -1
    /**
     * These end flags live on the instance, so the decode loop and its end-of-stream handling
     * share them.
     */
    private var inputEnded = false
    private var outputEnded = false
    private val codec: MediaCodec

    val sampleRate: Int
    val bitrate: Int
    val channelCount: Int

    init {
        extractor.setDataSource(filePath)
        // After the loop this holds the selected audio track's MIME type, which picks the decoder
        // below.
        var mime = ""
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            mime = format.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.startsWith("audio/")) {
                audioTrackIndex = i
                extractor.selectTrack(i)
                break
            }
        }

        if (audioTrackIndex < 0) {
            throw IllegalStateException("extractor not found audio track")
        }

        val audioFormat = extractor.getTrackFormat(audioTrackIndex)
        sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        // Many track formats carry no bit rate; 128 kbit/s is then taken for the encoder.
        bitrate = if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) else 128_000
        channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        audioFormat.getLong(MediaFormat.KEY_DURATION)

        codec = MediaCodec.createDecoderByType(mime)
        // No output surface and no crypto, so decoded samples come back in ordinary output
        // buffers.
        codec.configure(audioFormat, null, null, 0)
    }

    suspend fun decodeToPCMFile(outputPath: String): File {
        codec.start()
        val outputFile = File(outputPath)

        try { withContext(Dispatchers.IO) { FileOutputStream(outputFile).use { fos ->
            while (!outputEnded) {
                var byteBuffer: ShortBuffer? = null
                // Both dequeue calls use a zero timeout, so this loop keeps polling until one
                // non-empty output buffer is copied or output ends.
                while (byteBuffer == null && !outputEnded) {
                    if (!inputEnded) {
                        // Non-blocking poll for a free input buffer
                        val inputBufferId = codec.dequeueInputBuffer(0)
                        if (inputBufferId >= 0) {
                            val inputBuffer = codec.getInputBuffer(inputBufferId)

                            if (inputBuffer != null) {
                                val sampleLength = extractor.readSampleData(inputBuffer, 0)

                                // A negative length means the extractor has no more samples, so an
                                // empty buffer flagged END_OF_STREAM tells the codec to flush.
                                if (sampleLength < 0) {
                                    codec.queueInputBuffer(
                                        inputBufferId,
                                        0,
                                        0,
                                        0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                                    )
                                    inputEnded = true
                                } else {
                                    codec.queueInputBuffer(
                                        inputBufferId,
                                        0,
                                        sampleLength,
                                        extractor.sampleTime,
                                        0
                                    )
                                    // Advancing only after queueing keeps sampleTime matched to
                                    // the data just read.
                                    extractor.advance()
                                }
                            }
                        }
                    }

                    val outBufferInfo = MediaCodec.BufferInfo()
                    val outputBufferId = codec.dequeueOutputBuffer(outBufferInfo, 0)
                    // Negative ids, such as try-again or format-changed results, are skipped and
                    // the loop polls again.
                    if (outputBufferId >= 0) {
                        val outBuffer = codec.getOutputBuffer(outputBufferId)?.asShortBuffer() ?: continue
                        // The end flag can arrive with data still in the buffer, so the copy below
                        // runs either way.
                        if (outBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            outputEnded = true
                        }

                        //copy
                        if (outBuffer.remaining() > 0) {
                            val remain = outBuffer.remaining()
                            // Two bytes per 16-bit sample, so 1024 samples need a 2048-byte
                            // buffer.
                            byteBuffer = ByteBuffer.allocateDirect(remain * 2)
                                .order(ByteOrder.nativeOrder())
                                .asShortBuffer()
                            byteBuffer.clear()
                            // Capping the limit at remain makes put copy exactly the decoded
                            // samples; the later limit and rewind leave them ready to read from
                            // the start.
                            byteBuffer.limit(remain)
                            byteBuffer.put(outBuffer)
                            byteBuffer.limit(byteBuffer.position())
                            byteBuffer.rewind()

                            codec.releaseOutputBuffer(outputBufferId, false)
                        }
                    }
                }

                // When output ends without a non-empty buffer, an empty buffer writes zero bytes.
                byteBuffer = byteBuffer ?: ShortBuffer.allocate(0)
                // Each sample is written low byte first.
                fos.write(byteBuffer.toByteArray())
            }

            fos.flush()
            fos.close()
        } } } finally {
            // A codec or write error still closes the file and frees the codec and extractor.
            codec.stop()
            codec.release()
            extractor.release()
        }
        return outputFile
    }
}
