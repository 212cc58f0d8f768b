/*
 * Streams a response body into a file as a cold flow of download states. The flow emits 0 first,
 * then a percent after each chunk written, then Success, or Failed carrying the exception that
 * ended the copy.
 */
package app.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

fun ResponseBody.saveFile(file: File): Flow<DownloadState> = flow {
    emit(DownloadState.Progress(0))

    try {
        // Both streams are closed by use before Failed is emitted, even when an exception occurs
        // partway through the copy.
        byteStream().use { inputStream ->
            FileOutputStream(file).use { outputStream ->
                val totalBytes = contentLength()
                val buffer = ByteArray(8192)
                // The first chunk is read before the loop, and a read returning -1 ends the loop.
                var bytesRead: Int = inputStream.read(buffer)
                var totalRead = 0L

                while (bytesRead >= 0) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalRead += bytesRead
                    bytesRead = inputStream.read(buffer)
                    // Clamp to 0..100
                    val progress =
                        ((totalRead * 100) / totalBytes).toInt().coerceIn(0, 100)
                    emit(DownloadState.Progress(progress))
                }
            }
        }
        emit(DownloadState.Success)
    } catch (e: Exception) {
        emit(DownloadState.Failed(e))
    }
}.flowOn(Dispatchers.IO) // Ensure file operations are on IO dispatcher
    .distinctUntilChanged()
