/*
 * Copies the first audio track of a content Uri into the app cache directory, running on the IO
 * dispatcher. It returns null when there is no audio track. An AAC track is remuxed sample by
 * sample into an MPEG-4 file with MediaMuxer, reporting progress as a percentage. Any other track
 * is copied whole, byte for byte, from the Uri.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import app.base.BaseApp
import app.media.getDisplayName
import app.media.toSampleFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.ByteBuffer

suspend fun Uri.extractAudio(onProgress: (progress: Int) -> Unit): File? = withContext(Dispatchers.IO) {
    val extractor = MediaExtractor()
    extractor.setDataSource(BaseApp.instance, this@extractAudio, null)
    var audioTrackIndex = -1
    for (i in 0 until extractor.trackCount) {
        val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: ""
        if (mime.startsWith("audio/")) {
            audioTrackIndex = i
            break
        }
    }
    if (audioTrackIndex < 0) {
        return@withContext null
    }
    extractor.selectTrack(audioTrackIndex)
    val audioFormat = extractor.getTrackFormat(audioTrackIndex)
    val format = audioFormat.getString(MediaFormat.KEY_MIME)
    val duration = audioFormat.getLong(MediaFormat.KEY_DURATION)
    val displayName = getDisplayName(BaseApp.instance, this@extractAudio) ?: ""
    val baseName = displayName.substringAfterLast("/").substringBeforeLast(".")
    // 按音轨的 MIME 类型决定输出文件扩展名
    val output = File(
        BaseApp.instance.cacheDir,
        baseName + when (format) {
            MediaFormat.MIMETYPE_AUDIO_AAC -> ".m4a"
            "audio/aac" -> ".aac"
            "audio/wav" -> ".wav"
            "audio/flac" -> ".flac"
            "audio/ogg" -> ".ogg"
            MediaFormat.MIMETYPE_AUDIO_MPEG -> ".mp3"
            else -> ".mp3"
        }
    )

    // The muxer writes MPEG-4, taken here for AAC alone (it can't hold MP3, FLAC or PCM): any other
    // track is used in the picked file as it is, under the file's own name.
    if (format != MediaFormat.MIMETYPE_AUDIO_AAC) {
        extractor.release()
        // If the display name is empty, the copy falls back to the name built above, which is an
        // empty base plus the extension.
        val copy = File(BaseApp.instance.cacheDir, displayName.substringAfterLast("/").ifEmpty { output.name })
        BaseApp.instance.contentResolver.openInputStream(this@extractAudio)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return@withContext copy
    }

    val muxer: MediaMuxer = MediaMuxer(
        output.absolutePath,
        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
    )

    // The track has to be added before start(), and writeSampleData needs the muxer track index
    // returned here.
    val audioTrackIndex2 = muxer.addTrack(audioFormat)
    muxer.start()

    val audioBufferInfo = MediaCodec.BufferInfo()
    // Each sample is read into this 1 MiB buffer at offset 0, overwriting the previous sample.
    val buffer = ByteBuffer.allocate(1024 * 1024)
    while (true) {
        val sampleSize = extractor.readSampleData(buffer, 0)
        if (sampleSize < 0) {
            break
        }
        audioBufferInfo.offset = 0
        audioBufferInfo.presentationTimeUs = extractor.sampleTime
        // Progress comes from the sample timestamp, so 30 s into a 120 s track gives 25.
        val progress = (extractor.sampleTime * 1.0f / duration * 100).toInt()
        onProgress(progress)
        audioBufferInfo.size = sampleSize
        audioBufferInfo.flags = extractor.toSampleFlags()
        muxer.writeSampleData(audioTrackIndex2, buffer, audioBufferInfo)
        extractor.advance()
    }

    // stop() finishes the MPEG-4 file before the muxer and extractor are released.
    muxer.stop()
    muxer.release()
    extractor.release()
    output
}
