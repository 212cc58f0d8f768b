/*
 * Mixes several audio files into one encoded file. Each input gets its own AudioDecoder, and
 * mixBuffer sums one sample per track at each position, applying per-track volume and a gain
 * limiter. mixTracks writes the mixed 16-bit little-endian PCM to a cache file in chunks and then
 * passes that file to PcmEncoder. The decoders are released whether mixing succeeds or fails, and
 * exportMix runs the whole job on the IO dispatcher, turning any exception into null.
 */
package app.audio

import app.base.BaseApp
import app.export.format.AudioConverter.AudioFormat
import audio.pcm.PcmEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

object AudioMixer {

    suspend fun exportMix(
        out: File,
        inputs: ArrayList<TrackInput>,
        format: AudioFormat,
        reporter: EncodeProgressListener?
    ): File? {
        return try {
            withContext(Dispatchers.IO) {
                mixTracks(out, inputs, reporter)
            }
        } catch (e: Exception) {
            null
        }
    }

    internal suspend fun mixTracks(
        out: File,
        inputs: List<TrackInput>,
        reporter: EncodeProgressListener?
    ): File {
        val decoders = ArrayList<AudioDecoder>(inputs.size)
        inputs.forEach {
            val decoder = AudioDecoder(it.filePath, it.volume)
            decoder.codec.start()
            decoders.add(decoder)
        }
        val ctx = BaseApp.instance
        val cacheFile = File(ctx.cacheDir, "${System.currentTimeMillis()}.pcm")
        val outputStream = cacheFile.outputStream()
        reporter?.onStart()
        var progress = 0
        val temp = try { withContext(Dispatchers.IO) {
            // 逐块混音，并把混合后的 PCM 数据写入临时文件
            val chunkSamples = decoders.maxOf { it.sampleRate * it.channelCount }
            // This is an estimate used only for progress. A longest track of 180 s at that rate
            // gives 15,876,000 samples.
            val totalSamples = decoders.maxOf { it.durationUs } / 1_000_000.0 * chunkSamples
            var mixedSamples = 0L
            outputStream.use { stream ->
                while (decoders.any { !it.finished }) {
                    val buffer = ShortBuffer.allocate(chunkSamples)
                    mixBuffer(buffer, decoders)
                    // mixBuffer writes nothing at positions where every track has ended, so flip
                    // trims the last chunk down to the samples actually written.
                    buffer.flip()
                    val bytes = ByteBuffer.allocate(buffer.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN)
                    bytes.asShortBuffer().put(buffer)
                    stream.write(bytes.array())
                    mixedSamples += buffer.limit()
                    val current = (mixedSamples * 100 / totalSamples).toInt()
                    if (current != progress) {
                        progress = current
                        reporter?.onProgress(current)
                    }
                }
            }
            cacheFile
        } } finally {
            // The decoders are done with, whether the mix went through or failed.
            decoders.forEach {
                it.codec.release()
                it.extractor.release()
            }
        }
        // This reads only the plain fields of the released decoders, taking the largest sample
        // rate, channel count and bit rate for the encoder.
        val config = decoders.computeMaxFormat()
        val file = PcmEncoder.encode(
            out.absolutePath, temp.absolutePath,
            config.sampleRate, config.channelCount, config.bitrate
        )
        reporter?.onProgress(100)
        reporter?.onEnd()
        return file
    }

    internal fun mixBuffer(buffer: ShortBuffer, decoders: List<AudioDecoder>) {
        var saturationReduceRatio = 1.0f
        val samples = buffer.remaining()
        repeat(samples) {
            var activeTrack = false
            var mixedSample = 0.0f
            decoders.forEach {
                if (!it.finished) {
                    // The read before get refills pending when it is empty. The read after get
                    // detects the end: if the refill comes back empty, the decoder has no more
                    // output and is marked finished.
                    it.pending = it.readNextBuffer()
                    val sample = it.pending.get()
                    it.pending = it.readNextBuffer()
                    if (it.pending.remaining() <= 0) {
                        it.finished = true
                    }
                    activeTrack = true
                    // Volume is a percentage, so a sample of 10000 at volume 50 adds 5000.
                    mixedSample += (sample * it.volume / 100.0f)
                }
            }
            // 超出 16 位范围时压缩增益，之后逐步恢复到原始增益
            mixedSample *= saturationReduceRatio
            if (mixedSample > Short.MAX_VALUE) {
                // For example, a sum of 40000 sets the ratio to about 0.819 and clamps the output
                // to 32767. Both signs give a positive ratio below 1.
                saturationReduceRatio = (Short.MAX_VALUE / mixedSample)
                mixedSample = Short.MAX_VALUE.toFloat()
            }
            if (mixedSample < Short.MIN_VALUE) {
                saturationReduceRatio = (Short.MIN_VALUE / mixedSample)
                mixedSample = Short.MIN_VALUE.toFloat()
            }
            if (saturationReduceRatio < 1.0f) {
                // The ratio moves back 1/32 of its gap to 1 on each sample, so 0.819 becomes about
                // 0.825 on the next one.
                saturationReduceRatio += (1.0f - saturationReduceRatio) / 32
            }
            if (activeTrack) {
                buffer.put(mixedSample.toInt().toShort())
            }
        }
    }
}
