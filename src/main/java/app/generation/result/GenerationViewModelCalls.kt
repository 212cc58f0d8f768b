package app.generation.result

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiExecutor
import app.data.DownloadRequest
import app.ralnerix.room.queryStatus
import app.rating.LoadingDialog
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

// What the result screen asks of GenerationViewModel beyond the class itself: its flags, and
// fetching, saving and exporting the cover file.

/** The result screen's flags; kept with the view model, so they outlive a rotation. */
private class ResultFlags : AutoCloseable {
    var dismissed = false
    var saveRequested = false
    var saved = false
    var fetching = false
    /**
     * Nothing to release. AutoCloseable only lets the view model keep it under a key.
     */
    override fun close() {}
}

private const val FLAGS_KEY = "app.generation.result.flags"

/**
 * The first read creates and registers the flags; later reads get that same instance.
 */
private val GenerationViewModel.flags: ResultFlags
    get() = getCloseable(FLAGS_KEY) ?: ResultFlags().also { addCloseable(FLAGS_KEY, it) }

/** The generation shown. */
val GenerationViewModel.record: MutableLiveData<GenerationRecord> get() = recordData

/** Back leaves at once (no save offer) once the cover is saved or the offer was turned down. */
var GenerationViewModel.isDismissed: Boolean
    get() = flags.dismissed || flags.saved
    set(value) {
        // Setting false doesn't make the getter false while saved is true.
        flags.dismissed = value
    }

/** A save asked for before the storage permission was granted; the grant resumes it. */
var GenerationViewModel.saveRequested: Boolean
    get() = flags.saveRequested
    set(value) {
        // Cleared by saveFile before it fetches.
        flags.saveRequested = value
    }

/** The name the action buttons and the permission callback use for [saveRequested]. */
var GenerationViewModel.pendingAction: Boolean
    get() = saveRequested
    set(value) {
        saveRequested = value
    }

var GenerationViewModel.isSaved: Boolean
    get() = flags.saved
    set(value) {
        flags.saved = value
    }

/** The cover's local copy: the same file the share video reuses. */
fun coverFile(context: Context, record: GenerationRecord): File =
    File(context.getExternalFilesDir("share"), record.generationId + ".m4a")

/**
 * Progress may be reported off the main thread; posting here keeps dialog updates on the main
 * looper.
 */
private val mainHandler = Handler(Looper.getMainLooper())

private fun LoadingDialog.showPercent(percent: Int) = mainHandler.post {
    setMessageText((this as android.app.Dialog).context.getString(R.string.loading_progress, percent))
}

/**
 * Hands the cover file to [callback] on the main thread, downloading it first (with a progress
 * dialog) when it isn't here yet. Nothing happens while no record is loaded or a download runs.
 */
fun GenerationViewModel.fetchFile(callback: (File) -> Unit, context: Context) {
    val data = recordData.value ?: return
    val file = coverFile(context, data)
    if (file.exists()) {
        callback(file)
        return
    }
    // Only one download at a time. The flag lives in the view model, so a recreated screen doesn't
    // start a second one.
    if (flags.fetching) return
    flags.fetching = true
    val dialog = LoadingDialog(context)
    dialog.setMessageRes(R.string.loading)
    dialog.show()
    viewModelScope.launch(Dispatchers.Main) {
        val result = runCatching { DownloadRequest(data.destUrl, file, { dialog.showPercent(it) }).execute() }
        // Cleared on failure too, because runCatching returns instead of throwing.
        flags.fetching = false
        dialog.dismiss()
        // The callback runs on the main thread with the downloaded file. A failure shows a toast
        // and calls nothing.
        result.onSuccess(callback).onFailure { ToastUtils.showToast(context, R.string.download_failed) }
    }
}

/** The save the banner and the permission grant resume: the file, then [callback] copies it. */
fun GenerationViewModel.saveFile(callback: (File) -> Unit, context: Context) {
    // Cleared first, so a later permission grant doesn't resume the same save again.
    saveRequested = false
    fetchFile(callback, context)
}

/**
 * Downloads [request] into [audioFile] and builds the share video [shareFile] from it; runs on IO.
 * A failed download ends the request's listener with the error.
 */
suspend fun GenerationViewModel.saveDownload(context: Context, audioFile: File, shareFile: File, generation: GenerationRecord, request: DownloadRequest) {
    // Fails before any download starts when the request has no listener.
    val listener = request.listener ?: throw IllegalArgumentException("no listener for the export")
    try {
        request.execute()
        exportShareVideo(context, audioFile, shareFile, generation, listener)
    } catch (e: Exception) {
        // The error reaches the listener on the main thread, with an empty message.
        mainHandler.post { listener.onError("", e) }
    }
}

/** The cover isn't here yet: download it (first half of the dialog's percent), then export. */
suspend fun GenerationViewModel.downloadAndExport(
    destUrl: String,
    overlayFile: File,
    context: Context,
    shareFile: File,
    data: GenerationRecord,
    callback: app.transcode.TranscodeListener,
    progressDialog: LoadingDialog,
) {
    // The download fills only 0 to 50 percent of the dialog: 60% downloaded shows as 30%.
    val request = DownloadRequest(destUrl, overlayFile, { progressDialog.showPercent(it / 2) }, callback)
    withContext(Dispatchers.Main) {
        download(progressDialog, this@downloadAndExport, context, overlayFile, shareFile, data, request)
    }
}

/** The cover is here: show the dialog and export the video from it. */
suspend fun GenerationViewModel.exportWithAudio(
    progressDialog: LoadingDialog,
    context: Context,
    overlayFile: File,
    shareFile: File,
    data: GenerationRecord,
    callback: app.transcode.TranscodeListener,
) {
    progressDialog.show()
    try {
        withContext(Dispatchers.IO) { exportShareVideo(context, overlayFile, shareFile, data, callback) }
    } catch (e: Exception) {
        // The error reaches the callback on the caller's thread, with an empty message.
        callback.onError("", e)
    }
}

/**
 * Shows the generation [generationId]: the stored row, or, when it isn't stored, the server's
 * answer (which is stored then).
 */
suspend fun loadGeneration(generationId: String, model: GenerationViewModel) {
    val dao = RalneRixDatabase.instance.userDao
    // A stored row is used as it is; the server is asked only when none is stored.
    if (dao.getById(generationId) == null) {
        val result = ApiExecutor.execute { queryStatus(GenerationRecord(generationId = generationId)) }
        val data = result.data
        // A failed or empty answer stores nothing, yet queryRecord still runs.
        if (result.isSuccess() && data != null) dao.update(data)
    }
    queryRecord(model, generationId)
}
