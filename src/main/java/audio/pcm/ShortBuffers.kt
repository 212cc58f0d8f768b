/*
 * Turns a ShortBuffer into bytes, low byte then high byte per value, always reading from position
 * zero.
 */
package audio.pcm

import java.nio.ShortBuffer

fun ShortBuffer.toByteArray(): ByteArray {
    this.rewind()
    val out = ByteArray(this.capacity() * 2)
    var i = 0
    while (this.hasRemaining()) {
        val v: Int = this.get().toInt()
        out[i++] = (v and 0xFF).toByte()
        out[i++] = (v shr 8 and 0xFF).toByte()
    }
    return out
}
