package app.transcode

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.video.DefaultCodec
import java.io.Closeable
import java.io.File

/**
 * Transcodes every track of one request: source samples go through the decoder, the renderer draws
 * each decoded frame into the encoder, and the encoded samples go to the target. Progress is
 * reported in steps of 1/[granularity]. An interrupt (Transcoder.cancel) ends it as cancelled; any
 * failure ends it as an error and removes the unfinished output.
 */
class TranscodeJob(
    val id: String,
    private val tracks: List<TrackConfig>,
    private val granularity: Int,
    private val listener: TranscodeListener,
) : Runnable {

    /**
     * Per-track loop state. A format without a duration gives 0, which holds this track's progress
     * at 0 until it is done.
     */
    private class TrackState(val config: TrackConfig) {
        val durationUs: Long = config.source.format.let {
            if (it.containsKey(MediaFormat.KEY_DURATION)) it.getLong(MediaFormat.KEY_DURATION) else 0L
        }
        /**
         * These flags turn true in order: decoder input ended, encoder input ended, encoder output
         * ended.
         */
        var inputDone = false
        var encoderInputDone = false
        var done = false
        var trackAdded = false
        var lastTimeUs = 0L
    }

    override fun run() {
        // Sent before any setup, so a failure in start still follows onStarted with onError.
        listener.onStarted(id)
        val states = tracks.map { TrackState(it) }
        try {
            states.forEach { start(it) }
            // Starting at -1 makes the first round report, even when it is at step 0.
            var reported = -1
            while (states.any { !it.done }) {
                // This is checked once per round. Transcoder.cancel interrupts the thread, and
                // this turns that interrupt into the cancelled outcome.
                if (Thread.currentThread().isInterrupted) throw InterruptedException()
                states.filter { !it.done }.forEach { step(it) }
                // Overall progress is the slowest unfinished track. For example, tracks at 0.5 and
                // 0.8 with granularity 100 give step 50, reported as 0.5.
                val progress = states.minOf { s ->
                    when {
                        s.done -> 1f
                        s.durationUs <= 0 -> 0f
                        else -> (s.lastTimeUs.toFloat() / s.durationUs).coerceIn(0f, 1f)
                    }
                }
                val step = (progress * granularity).toInt()
                // Only a higher step is reported, so the listener never sees a value twice or a
                // drop.
                if (step > reported) {
                    reported = step
                    listener.onProgress(id, step.toFloat() / granularity)
                }
            }
            // Targets are closed before onCompleted, so the output is finished when the listener
            // hears of it.
            release(states)
            listener.onCompleted(id)
        } catch (e: InterruptedException) {
            release(states)
            deleteOutputs()
            listener.onCancelled(id)
        } catch (e: Throwable) {
            // A failure in release is swallowed here so that the outputs are still deleted and
            // onError still sent.
            runCatching { release(states) }
            deleteOutputs()
            listener.onError(id, e)
        }
    }

    private fun start(state: TrackState) {
        val config = state.config
        // A track without a target format fails the whole job before its source or codecs are
        // touched.
        val targetFormat = config.targetFormat ?: throw IllegalArgumentException("track ${config.sourceTrack} has no target format")
        config.source.setSelectedTrack(config.sourceTrack)
        config.decoder.configure(config.source.format, null)
        config.decoder.start()
        config.encoder.configure(targetFormat, null)
        config.encoder.start()
        // The renderer is sized to the target frame, not the source frame.
        config.renderer?.init(targetFormat.getInteger(MediaFormat.KEY_WIDTH), targetFormat.getInteger(MediaFormat.KEY_HEIGHT))
    }

    /** One round: feed the decoder, move a decoded frame into the encoder, drain the encoder. */
    private fun step(state: TrackState) {
        val config = state.config
        if (!state.inputDone) {
            // A negative index means no free decoder input this round, so feeding is retried next
            // round.
            val index = config.decoder.dequeueFrame()
            if (index >= 0) {
                val frame = config.decoder.getDequeuedFrame(index) ?: throw IllegalStateException("decoder frame $index missing")
                val flags = config.source.getSampleFlags()
                // At the source's end an empty frame flagged end-of-stream is queued, and no
                // further input is read.
                if (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    frame.bufferInfo.set(0, 0, config.source.getSampleTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    state.inputDone = true
                } else {
                    frame.byteBuffer?.clear()
                    frame.byteBuffer?.let { config.source.readSampleData(it) }
                    // The sample size is taken from the buffer position after reading.
                    frame.bufferInfo.set(0, frame.byteBuffer?.position() ?: 0, config.source.getSampleTimeUs(), flags)
                    config.source.advanceByFrameDuration()
                }
                config.decoder.queueFrame(frame)
            }
        }
        if (!state.encoderInputDone) {
            // At most one decoded frame moves per round. It goes back to the decoder only after
            // the encoder input is filled.
            val decoded = config.decoder.takeReleasedIndex()
            if (decoded >= 0) {
                val frame = config.decoder.getQueuedFrame(decoded) ?: throw IllegalStateException("decoded frame $decoded missing")
                encode(state, frame.bufferInfo)
                config.decoder.releaseOutput(decoded, false)
            }
        }
        // Draining every round keeps encoded output from piling up while input continues.
        drainEncoder(state)
    }

    /** Waits for a free encoder input (draining its output meanwhile) and queues one frame. */
    private fun encode(state: TrackState, decodedInfo: MediaCodec.BufferInfo) {
        val config = state.config
        // Loops until the encoder frees an input. Draining output meanwhile lets it free one, and
        // the interrupt check keeps cancel working while waiting.
        var index = config.encoder.dequeueFrame()
        while (index < 0) {
            if (Thread.currentThread().isInterrupted) throw InterruptedException()
            drainEncoder(state)
            index = config.encoder.dequeueFrame()
        }
        val input = config.encoder.getDequeuedFrame(index) ?: throw IllegalStateException("encoder input $index missing")
        val eos = decodedInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
        // End of stream queues an empty input. Otherwise the renderer's returned size is used, or
        // 0 when there is no renderer.
        val size = if (eos) 0 else {
            val codec = config.encoder as? DefaultCodec
            val semiPlanar = codec?.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            config.renderer?.render(codec?.getInputImage(index), input.byteBuffer, semiPlanar) ?: 0
        }
        // The encoder input keeps the decoded frame's timestamp.
        input.bufferInfo.set(0, size, decodedInfo.presentationTimeUs, if (eos) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
        config.encoder.queueFrame(input)
        if (eos) state.encoderInputDone = true
    }

    private fun drainEncoder(state: TrackState) {
        val config = state.config
        // Loops until no output is ready or the track is done. A format change adds the track and
        // goes on draining.
        while (!state.done) {
            val index = config.encoder.takeReleasedIndex()
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(state)
                continue
            }
            if (index < 0) return
            val frame = config.encoder.getQueuedFrame(index) ?: throw IllegalStateException("encoded frame $index missing")
            val info = frame.bufferInfo
            val buffer = frame.byteBuffer
            // Codec-config and empty buffers are not written as samples. The first real sample
            // adds the track if no format change came first.
            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0 && buffer != null) {
                addTrack(state)
                // The writer sees only this sample's bytes.
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                config.target.writeSampleData(config.targetTrack, buffer, info)
                state.lastTimeUs = info.presentationTimeUs
            }
            // Released before the end-of-stream check, so even the last buffer goes back to the
            // encoder.
            config.encoder.releaseOutput(index, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                // A track whose stream ended without any written sample still gets added to the
                // target.
                addTrack(state)
                state.done = true
            }
        }
    }

    private fun addTrack(state: TrackState) {
        // Added at most once per track; a later format change is not applied.
        if (state.trackAdded) return
        state.trackAdded = true
        state.config.target.addTrack(state.config.encoder.getMediaFormat(), state.config.targetTrack)
    }

    private fun release(states: List<TrackState>) {
        states.forEach {
            it.config.decoder.stop()
            it.config.encoder.stop()
            it.config.source.release()
        }
        // Tracks may share one target, so each is closed once, and only if it is Closeable.
        states.map { it.config.target }.distinct().forEach { (it as? Closeable)?.close() }
    }

    private fun deleteOutputs() {
        // Tracks sharing an output path delete that file once.
        tracks.map { it.target.outputPath }.distinct().forEach { File(it).delete() }
    }
}
