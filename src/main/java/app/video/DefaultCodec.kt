package app.video

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface

/**
 * The platform encoder for the target format's MIME type, seen as a [FrameQueue]: input frames are
 * filled by the renderer (through [getInputImage] where the codec offers it), output frames are the
 * encoded samples. Indices follow MediaCodec, so a negative output index may also be
 * INFO_OUTPUT_FORMAT_CHANGED.
 */
class DefaultCodec : FrameQueue {
    private lateinit var codec: MediaCodec
    private var running = false
    /**
     * Input images, keyed by input index, held from dequeue until queueFrame.
     */
    private val inputImages = HashMap<Int, Image>()
    /**
     * The BufferInfo of each dequeued output index, held until that index is released.
     */
    private val outputInfos = HashMap<Int, MediaCodec.BufferInfo>()

    /** The colour layout the input buffers take when the codec gives no Image for them. */
    var colorFormat: Int = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
        private set

    override fun configure(mediaFormat: MediaFormat, surface: Surface?) {
        val format = MediaFormat().also { copy ->
            // A copy, so the caller's format keeps no codec-specific keys.
            listOf(MediaFormat.KEY_MIME, MediaFormat.KEY_WIDTH, MediaFormat.KEY_HEIGHT, MediaFormat.KEY_BIT_RATE,
                MediaFormat.KEY_FRAME_RATE, MediaFormat.KEY_I_FRAME_INTERVAL, MediaFormat.KEY_PROFILE,
                MediaFormat.KEY_COLOR_FORMAT, MediaFormat.KEY_DURATION).forEach { key ->
                if (mediaFormat.containsKey(key)) when (key) {
                    // The MIME type is read as a string and the duration as a long. Every other
                    // key is read as an int, so it must be stored as one.
                    MediaFormat.KEY_MIME -> copy.setString(key, mediaFormat.getString(key))
                    MediaFormat.KEY_DURATION -> copy.setLong(key, mediaFormat.getLong(key))
                    else -> copy.setInteger(key, mediaFormat.getInteger(key))
                }
            }
        }
        // The YUV420 flexible default applies only when the caller set no colour format.
        if (!format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
        }
        // Records the format actually used, whether the caller's or the default.
        colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
        // A format without KEY_MIME throws here.
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, surface, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    override fun start() {
        codec.start()
        // Set only once start() has returned.
        running = true
    }

    override fun isRunning(): Boolean = running

    /**
     * Waits up to 10 ms; a negative index means no input frame is free yet.
     */
    override fun dequeueFrame(): Int = codec.dequeueInputBuffer(TIMEOUT_US)

    /** The input frame; its byte buffer is null when [getInputImage] holds the picture instead. */
    override fun getDequeuedFrame(index: Int): Frame? {
        // When the codec gives no Image for this index, by returning null or throwing, the frame
        // falls back to the byte buffer.
        val image = runCatching { codec.getInputImage(index) }.getOrNull()
        if (image != null) {
            inputImages[index] = image
            // A blank BufferInfo; offset, size, time and flags are filled in before queueFrame.
            return Frame(index, null, MediaCodec.BufferInfo())
        }
        val buffer = codec.getInputBuffer(index) ?: return null
        return Frame(index, buffer, MediaCodec.BufferInfo())
    }

    fun getInputImage(index: Int): Image? = inputImages[index]

    override fun queueFrame(frame: Frame) {
        // The index's Image is dropped once the frame is queued, since the codec hands the index
        // out again later.
        inputImages.remove(frame.index)
        val info = frame.bufferInfo
        codec.queueInputBuffer(frame.index, info.offset, info.size, info.presentationTimeUs, info.flags)
    }

    override fun takeReleasedIndex(): Int {
        val info = MediaCodec.BufferInfo()
        // Negative indices, such as try-again-later or format-changed, carry no sample and are not
        // stored.
        val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
        if (index >= 0) outputInfos[index] = info
        return index
    }

    override fun getQueuedFrame(index: Int): Frame? {
        // Null for an index not dequeued here or already released.
        val info = outputInfos[index] ?: return null
        return Frame(index, codec.getOutputBuffer(index), info)
    }

    override fun releaseOutput(index: Int, render: Boolean) {
        outputInfos.remove(index)
        codec.releaseOutputBuffer(index, render)
    }

    /**
     * Complete only after takeReleasedIndex has returned INFO_OUTPUT_FORMAT_CHANGED.
     */
    override fun getMediaFormat(): MediaFormat = codec.outputFormat

    /** Stops and releases the codec; it can't be started again. */
    override fun stop() {
        // Stops only after a start, and a failure is ignored so that release still runs.
        if (running) runCatching { codec.stop() }
        running = false
        // Errors are ignored, including those from a second call or a codec never configured.
        runCatching { codec.release() }
    }

    companion object {
        /**
         * 10 ms, the wait used by every dequeue call.
         */
        private const val TIMEOUT_US = 10_000L
    }
}
