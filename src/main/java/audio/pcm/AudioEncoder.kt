/*
 * Decodes the input file to a PCM file at tempPcmPath, then on the IO dispatcher passes that file,
 * the output path and the decoder's sample rate, channel count and bitrate to encodePcm.
 */
package audio.pcm

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AudioEncoder {
    suspend fun encode(
        filePath: String,
        tempPcmPath: String,
        tempEncodeAudioPath: String,
    ): File? {
        return try {
            val audioDecoder = PcmFileDecoder(filePath)
            audioDecoder.decodeToPCMFile(tempPcmPath)
            withContext(Dispatchers.IO) {
                encodePcm(
                    tempEncodeAudioPath,
                    tempPcmPath,
                    audioDecoder.sampleRate,
                    audioDecoder.channelCount,
                    audioDecoder.bitrate
                )
            }
        } catch (e: Exception) {
            // Any exception, such as a file with no audio track, gives null instead of
            // propagating.
            null
        }
    }
}
