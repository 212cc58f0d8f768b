/*
 * Shows the loading dialog on the caller's dispatcher, then suspends while the view model saves
 * the download on the IO dispatcher; the dialog is not dismissed here.
 */
package app.generation.result

import android.content.Context
import app.data.DownloadRequest
import app.rating.LoadingDialog
import com.cydetro.ralnerix.room.GenerationRecord
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun download(
    progressDialog: LoadingDialog,
    viewModel: GenerationViewModel,
    context: Context,
    file: File,
    file2: File,
    song: GenerationRecord,
    request: DownloadRequest
) {
    progressDialog.show()
    withContext(Dispatchers.IO) {
        viewModel.saveDownload(context, file, file2, song, request)
    }
}
