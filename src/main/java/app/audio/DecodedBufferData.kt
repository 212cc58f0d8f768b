/*
 * Holds decoded bytes plus the codec buffer index; -1 means nothing to release.
 */
package app.audio

import java.nio.ByteBuffer

data class DecodedBufferData(
    val buffer: ByteBuffer,
    val index: Int
)
