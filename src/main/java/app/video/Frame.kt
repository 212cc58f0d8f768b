package app.video

import android.media.MediaCodec
import java.nio.ByteBuffer

/** One codec buffer: its index in the codec, its bytes and the BufferInfo (size, time, flags) that goes with them. */
class Frame(
    val index: Int,
    val byteBuffer: ByteBuffer?,
    val bufferInfo: MediaCodec.BufferInfo
)
