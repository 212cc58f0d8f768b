/*
 * Mixes decoders that are already started into raw PCM on the given stream until every decoder is
 * finished, with progress capped at 95. Afterwards it flushes and closes the stream and releases
 * each decoder's codec and extractor.
 */
package app.audio

import app.util.MathUtils
import app.util.ProgressRef
import audio.pcm.toByteArray
import java.io.File
import java.io.FileOutputStream
import java.nio.ShortBuffer

suspend fun mixAudioToPcmFile(
    listener: EncodeProgressListener?,
    tracks: List<AudioDecoder>,
    progressRef: ProgressRef,
    outputStream: FileOutputStream,
    outputFile: File
): File {
    listener?.onProgress(0)
    val format = tracks.computeMaxFormat()
    val durationMs = format.durationUs / 1000
    while (tracks.any { !it.finished }) {
        val buffer = ShortBuffer.allocate(1024 * 256)
        val samplePerBuffer =
            (1024 * 256) / (format.channelCount * 2048 / 2)
        // Adds one full buffer's duration in µs: 262144 shorts hold 262144 / (channels × 1024)
        // blocks of 1024 frames, each lasting 1024e6 / sampleRate µs. Stereo 44100 Hz gives 128 ×
        // 23219 ≈ 2.97 s, counted even for the last partial buffer.
        progressRef.value += samplePerBuffer * (1024_000_000L / format.sampleRate)
        AudioMixer.mixBuffer(buffer, tracks)
        val byteArray = buffer.toByteArray()
        outputStream.write(byteArray)
        val progress = progressRef.value / 1000.0 / durationMs
        listener?.onProgress(MathUtils.round(progress * 95).coerceIn(0, 95))
    }
    outputStream.flush()
    outputStream.close()

    tracks.forEach {
        it.codec.stop()
        it.codec.release()
        it.extractor.release()
    }

    return outputFile
}
