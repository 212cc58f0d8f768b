package app.data

import app.api.ApiClient
import app.transcode.TranscodeListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * A file to fetch from [url] into [target]. [onProgress] gets the percent done when the size is
 * known; [listener] is who hears about the work that follows the download, if any.
 */
class DownloadRequest(
    val url: String,
    val target: File,
    val onProgress: (Int) -> Unit = {},
    val listener: TranscodeListener? = null,
) {
    /** Downloads into a part file first, so [target] only ever holds a whole file. */
    suspend fun execute(): File = withContext(Dispatchers.IO) {
        require(url.isNotBlank()) { "no file to download" }
        target.parentFile?.mkdirs()
        // The part file sits beside target, so the rename below stays within one folder.
        val part = File(target.path + ".part")
        val body = ApiClient.api.downloadFile(url)
        body.use {
            // contentLength is -1 when the size is unknown, and no progress is reported then.
            val total = it.contentLength()
            it.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    var lastPercent = -1
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        if (total > 0) {
                            // This uses Long arithmetic before narrowing, e.g. 50 of 200 bytes
                            // gives 25.
                            val percent = (done * 100 / total).toInt()
                            // Progress is reported only when the percent changes, so there are at
                            // most 101 calls per download.
                            if (percent != lastPercent) {
                                lastPercent = percent
                                onProgress(percent)
                            }
                        }
                    }
                }
            }
        }
        // If the rename fails, the part file is removed and target is left as it was.
        if (!part.renameTo(target)) {
            part.delete()
            throw IllegalStateException("could not write ${target.name}")
        }
        target
    }
}
