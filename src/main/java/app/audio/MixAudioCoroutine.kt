/*
 * Mixes several tracks into one audio file. MP3 output is handed to AudioMixer.mixTracks, while
 * M4A, also used when no format is given, is encoded here. Each pass of the loop either fills one
 * encoder input buffer with mixed PCM from all decoders or queues end of stream once all decoders
 * are finished, then drains one encoder output buffer into the muxer. The muxer track is added and
 * started only when the encoder reports its output format, before any sample is written. After end
 * of stream leaves the encoder, decoders, encoder and muxer are stopped and released.
 */
package app.audio

import android.media.MediaCodec
import app.export.format.AudioConverter
import java.io.File
import java.nio.ShortBuffer

suspend fun mixAudio(
    format: AudioConverter.AudioFormat?,
    outputFile: File,
    tracks: List<TrackInput>,
    listener: EncodeProgressListener?
): File {
    when (format ?: AudioConverter.AudioFormat.M4A) {
        AudioConverter.AudioFormat.MP3 -> return AudioMixer.mixTracks(outputFile, tracks, listener)
        AudioConverter.AudioFormat.M4A -> {
            val decoders =
                tracks.map { AudioDecoder(it.filePath, it.volume).apply { codec.start() } }
            val format = decoders.computeMaxFormat()
            val aacEncoder =
                AacEncoder(outputFile.absolutePath, format, listener)
            val encoder = aacEncoder.encoder
            encoder.start()
            listener?.onStart()
            var outputDone = false
            val muxer = aacEncoder.muxer
            while (!outputDone) {
                if (!aacEncoder.inputDone) {
                    // Both dequeue calls use a timeout of 0 and never block, so one thread
                    // alternates feeding input and draining output.
                    val inputIndex = encoder.dequeueInputBuffer(0)
                    if (inputIndex >= 0) {
                        val hasData = decoders.any { !it.finished }

                        if (!hasData) {
                            encoder.queueInputBuffer(
                                inputIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                            aacEncoder.inputDone = true
                            listener?.onProgress(100)
                            listener?.onEnd()
                        } else {
                            val inputBuffer = encoder.getInputBuffer(inputIndex)?.asShortBuffer()
                                ?: ShortBuffer.allocate(0)
                            AudioMixer.mixBuffer(inputBuffer, decoders)
                            // position() counts the 16-bit samples written, so the byte size is
                            // twice that.
                            val bytes = inputBuffer.position() * 2
                            encoder.queueInputBuffer(
                                inputIndex, 0, bytes,
                                aacEncoder.inputTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME
                            )
                            // Advances the input clock by the duration of these bytes, bytes × 1e6
                            // / (sampleRate × 2 × channels); 4096 bytes of 44100 Hz stereo add
                            // 4096000000 / 176400 = 23219 µs.
                            aacEncoder.inputTimeUs += inputBuffer.position() * 2.toLong() * 1_000_000L / (format.sampleRate * 2 * format.channelCount)
                            val progress =
                                (aacEncoder.inputTimeUs.toDouble() / format.durationUs * 100).toInt()
                            // Capped at 99, so 100 is reported only once end of stream is queued.
                            listener?.onProgress(progress.coerceIn(0, 99))
                        }
                    }
                }

                val bufferInfo = MediaCodec.BufferInfo()
                when (val outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0)) {
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        aacEncoder.audioTrackIndex =
                            muxer.addTrack(encoder.outputFormat)
                        muxer.start()
                    }

                    MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        // ignore
                    }

                    else -> {
                        // End of stream is taken from the flags even when the buffer carries no
                        // data.
                        outputDone = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        if (bufferInfo.size > 0) {
                            val encoderOutputBuffer = encoder.getOutputBuffer(outputIndex) ?: continue
                            // Keeps muxer timestamps from going backwards by raising an earlier
                            // one to the expected next time.
                            if (bufferInfo.presentationTimeUs < aacEncoder.lastPresentationTimeUs) bufferInfo.presentationTimeUs =
                                aacEncoder.lastPresentationTimeUs
                            muxer.writeSampleData(
                                aacEncoder.audioTrackIndex,
                                encoderOutputBuffer, bufferInfo
                            )
                            // The expected next time is one AAC frame of 1024 samples later; at
                            // 44100 Hz that is 1024000000 / 44100 = 23219 µs.
                            aacEncoder.lastPresentationTimeUs =
                                bufferInfo.presentationTimeUs + 1024_000_000L / format.sampleRate
                        }
                        encoder.releaseOutputBuffer(outputIndex, false)
                    }
                }
            }

            decoders.forEach {
                it.codec.stop()
                it.codec.release()
                it.extractor.release()
            }

            encoder.stop()
            encoder.release()
            muxer.stop()
            muxer.release()
        }
    }

    return outputFile
}
