/*
 * Copies a file to the gallery on the calling dispatcher, marks the view model as saved, then
 * shows the saved toast on the main thread.
 */
package app.generation.result

import android.content.Context
import app.media.copyToGallery
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveFileAndToast(
    context: Context,
    it: File,
    layout: GenerationResultLayout
) {
    copyToGallery(context, it)
    layout.viewModel.isSaved = true
    withContext(Dispatchers.Main) {
        ToastUtils.showViewToast(layout, R.string.myself_ringtone_saved)
    }
}
