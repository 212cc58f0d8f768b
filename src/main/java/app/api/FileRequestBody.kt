package app.api

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source
import java.io.File

class FileRequestBody(
    private val chunkIndex: Int = 0,
    private val file: File,
    private val listener: ProgressListener? = null
) : RequestBody() {

    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        // If the media type cannot be parsed, the body is sent with no content type rather than
        // throwing.
        return try {
            "audio/*".toMediaType()
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    override fun writeTo(sink: BufferedSink) {
        file.source().use { source ->
            val buffer = Buffer()
            val total = file.length()
            var sentBytes = 0L
            var read: Long
            // Each pass moves up to 8192 bytes into the buffer, and writing exactly that count to
            // the sink empties the buffer for the next read.
            while (source.read(buffer, 8192L).also { read = it } != -1L) {
                sink.write(buffer, read)
                sentBytes += read
                // Reports the running total after every chunk, so a 20000-byte file reporting
                // 8192-byte chunks would show 8192, 16384 and then 20000 out of 20000.
                listener?.onProgress(chunkIndex, sentBytes, total)
            }
        }
    }

    companion object
}
