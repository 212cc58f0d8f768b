/*
 * Turns per-file sent byte counts into one overall percentage and posts it to the view model's
 * uiState.
 */
package app.fenrania.ui

import app.api.ProgressListener
import app.upload.UploadState

class UploadProgressListener(
    private val uploadedSizes: LongArray,
    private val totalSize: Long,
    private val viewModel: CustomVoiceViewModel,
): ProgressListener {
    override fun onProgress(index: Int, diff: Long, contentLength: Long) {
        uploadedSizes[index] = diff
        val uploadedSize = uploadedSizes.sum()
        // Example: files at 50 and 30 bytes of 160 give 80 * 100 / 160 = 50.
        val progress = (uploadedSize * 100 / totalSize).toInt()
        viewModel.uiState.postValue(UploadState(1, progress))
    }
}
