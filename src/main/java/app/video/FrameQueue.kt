package app.video

import android.media.MediaFormat
import android.view.Surface

/**
 * A codec seen as a queue of frames, as a transcoding step drives it: configure and start, take a
 * free input frame, fill and queue it, take the released output index, read and release it.
 * Indices follow MediaCodec's convention: -1 means none is ready.
 */
interface FrameQueue {
    /**
     * Must be called before start().
     */
    fun configure(mediaFormat: MediaFormat, surface: Surface?)

    fun start()

    fun isRunning(): Boolean

    /** Index of a free input frame, or -1. */
    fun dequeueFrame(): Int

    /**
     * Pass only an index that dequeueFrame returned, never its -1.
     */
    fun getDequeuedFrame(index: Int): Frame?

    fun queueFrame(frame: Frame)

    /** Index of the next output frame, or -1. */
    fun takeReleasedIndex(): Int

    /**
     * Pass only an index that takeReleasedIndex returned, then hand it back through releaseOutput.
     */
    fun getQueuedFrame(index: Int): Frame?

    /** Gives the output frame back; with [render] it is drawn to the configured surface. */
    fun releaseOutput(index: Int, render: Boolean)

    fun getMediaFormat(): MediaFormat

    fun stop()
}
