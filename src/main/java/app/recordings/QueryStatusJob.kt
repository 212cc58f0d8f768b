/*
 * Fetches the separation result for a record and stores its URL and checksum. It then downloads
 * the zip, unpacks it into a folder beside it, saves that folder path and opens the player with
 * the record id. The loading dialog shows the download percentage and is closed when the result is
 * missing, when the download fails, or when it succeeds.
 */
package app.recordings

import android.content.Intent
import app.api.ApiClient
import app.api.DownloadState
import app.api.ApiExecutor
import app.api.getTrainStatus
import app.api.saveFile
import app.ralnerix.room.SeparationRecord
import app.rating.LoadingDialog
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun queryStatus(
    progressDialog: LoadingDialog,
    songRecord: SeparationRecord,
    owner: SongItemView
) {
    val response = ApiExecutor.execute {
        ApiClient.api.getTrainStatus(songRecord.id)
    }.value?.destMap?.separation

    // This is null when the call yields no value or any nested field along the chain is missing,
    // so the dialog closes and nothing else runs.
    if (response == null) {
        progressDialog.dismiss()
        return
    }
    songRecord.destUrl = response.destUrl
    songRecord.destMd5 = response.destMd5
    RalneRixDatabase.getInstance().songDao.update(songRecord)

    // The zip and its folder share the record id: an id of "42" downloads to share/42.zip and
    // unpacks into share/42.
    val destFile = File(owner.context.getExternalFilesDir("share"), songRecord.id + ".zip")

    val downloadState = ApiClient.api.downloadFile(songRecord.destUrl)
    downloadState.saveFile(destFile).collect {
        when (it) {
            is DownloadState.Progress -> {
                progressDialog.setMessageText("${it.progress}%")
            }

            is DownloadState.Failed -> {
                progressDialog.dismiss()
            }

            is DownloadState.Success -> {
                val destDir = File(owner.context.getExternalFilesDir("share"), songRecord.id)
                withContext(Dispatchers.IO) {
                    // extractZip deletes the zip itself once every entry is written.
                    extractZip(destDir, destFile)
                }
                // The path is saved only after unpacking finishes, so the stored record never
                // points at a folder that is still being filled.
                songRecord.destPath = destDir.path
                withContext(Dispatchers.IO) {
                    RalneRixDatabase.getInstance().songDao.update(songRecord)
                }
                progressDialog.dismiss()
                owner.context.startActivity(Intent(owner.context, PlayActivity::class.java).apply {
                    putExtra("id", songRecord.id)
                })
            }

            else -> {}
        }
    }
}
