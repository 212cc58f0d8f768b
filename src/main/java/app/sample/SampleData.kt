/*
 * Keeps an index with a private copy of a buffer and its BufferInfo.
 */
package app.sample

import android.media.MediaCodec
import java.nio.ByteBuffer

class SampleData(val index: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val buffer: ByteBuffer

    val info: MediaCodec.BufferInfo

    init {
        this.buffer = ByteBuffer.allocate(buffer.capacity())
        this.info = MediaCodec.BufferInfo()
        this.info.set(0, info.size, info.presentationTimeUs, info.flags)
        // Consumes the source from its position to its limit; flip then makes the copy readable
        // from zero.
        this.buffer.put(buffer)
        this.buffer.flip()
    }
}
