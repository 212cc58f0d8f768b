/*
 * Cycles two fixed byte-buffer frames through free, dequeued and queued states. A producer takes a
 * free index with dequeueFrame, fills the frame from getDequeuedFrame and hands it back with
 * queueFrame. A consumer polls takeReleasedIndex, reads getQueuedFrame and calls releaseOutput to
 * return the frame to the free set. configure must run before getMediaFormat, and start and stop
 * only flip a flag.
 */
package app.video

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import java.nio.ByteBuffer

class FrameBufferPool(bufferSize: Int) : FrameQueue {
    private val freeFrames = linkedSetOf<Frame>()
    private val dequeuedFrames = linkedMapOf<Int, Frame>()
    private val queuedFrames = linkedMapOf<Int, Frame>()
    private val releasedIndices = mutableListOf<Int>()
    private lateinit var mediaFormat: MediaFormat
    private var surface: Surface? = null
    private var running = false

    init {
        // Only frames 0 and 1 exist, so at most two can be outside the free set at once.
        repeat(2) { index ->
            freeFrames += Frame(
                index = index,
                byteBuffer = ByteBuffer.allocate(bufferSize),
                bufferInfo = MediaCodec.BufferInfo()
            )
        }
    }

    override fun dequeueFrame(): Int {
        val frame = freeFrames.firstOrNull()?.also { free ->
            freeFrames.remove(free)
            dequeuedFrames[free.index] = free
        }
        return frame?.index ?: -1
    }

    override fun getDequeuedFrame(index: Int): Frame? = dequeuedFrames[index]

    override fun queueFrame(frame: Frame) {
        dequeuedFrames.remove(frame.index)
        releasedIndices += frame.index
        queuedFrames[frame.index] = frame
    }

    override fun takeReleasedIndex(): Int {
        // Indices come out in the order they were queued, with -1 when none is waiting.
        return if (releasedIndices.isEmpty()) {
            -1
        } else {
            releasedIndices.removeAt(0)
        }
    }

    override fun getQueuedFrame(index: Int): Frame? = queuedFrames[index]

    override fun releaseOutput(index: Int, render: Boolean) {
        if (surface != null) {
            // Rendering locks and posts the surface canvas without drawing any frame data into it.
            if (render) {
                val canvas = surface?.lockCanvas(null)
                surface?.unlockCanvasAndPost(canvas)
            }
        }
        queuedFrames.remove(index)?.also {
            freeFrames.add(it)
        }
    }

    override fun configure(mediaFormat: MediaFormat, surface: Surface?) {
        this.mediaFormat = mediaFormat
        this.surface = surface
    }

    override fun isRunning(): Boolean = running

    override fun getMediaFormat(): MediaFormat = mediaFormat

    override fun start() {
        running = true
    }

    override fun stop() {
        running = false
    }
}
