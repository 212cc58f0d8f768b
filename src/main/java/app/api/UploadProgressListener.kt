package app.api

/**
 * A [ProgressListener] that takes the percent of the file sent (of [total] 100) instead of the
 * bytes FileRequestBody reports.
 */
interface UploadProgressListener : ProgressListener {
    fun onProgress(progress: Int, total: Int)

    override fun onProgress(fileIndex: Int, bytesRead: Long, contentLength: Long) {
        onProgress(if (contentLength > 0) (bytesRead * 100 / contentLength).toInt() else 0, 100)
    }
}
