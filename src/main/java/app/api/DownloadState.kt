/*
 * States a download emits: a percent of progress, completion, or failure with its cause.
 */
package app.api

sealed class DownloadState {
    data class Progress(val progress: Int) : DownloadState()
    data object Success : DownloadState()
    data class Failed(val error: Throwable?) : DownloadState()
}
