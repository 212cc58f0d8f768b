/*
 * Runs a voice-model upload and publishes its progress and outcome through uiState. Creating the
 * view model loads the remaining training balance. upload() gets a train id, then builds one
 * multipart form from either the non-blank links or the recorded audio files, plus a cached
 * avatar, and sends it. uiState goes from a started state through progress values to SUCCESS, or
 * back to IDLE. Failed responses and thrown exceptions show a toast, reset to IDLE and reload
 * remainSeconds. modelName, avatarUri, isYoutubeSource and the link list must be set before
 * upload() is called.
 */
package app.fenrania.ui

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.EventLogger
import app.api.ApiClient
import app.api.FileRequestBody
import app.api.withIo
import app.base.BaseApp
import app.media.FeatureFlags
import app.media.saveUriToCache
import app.record.RecordStorage
import app.ui.support.DeviceIds
import app.upload.UploadState
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CustomVoiceViewModel : ViewModel() {

    /**
     * Seconds of training balance left; it is only overwritten when a balance call succeeds with a
     * value, so a failed refresh keeps the old number.
     */
    var remainSeconds = 0
    val uiState = MutableLiveData(UploadState.IDLE)
    /**
     * Starts with two entries; entries whose link is blank are dropped when the form is built.
     */
    val youtubeSources = MutableLiveData(listOf(ExternalLink(0), ExternalLink.EMPTY))
    val guideState = MutableLiveData(GuideState.GUIDE)
    var modelName = ""
    var avatarUri: Uri? = null
    var isYoutubeSource = false

    init {
        viewModelScope.launch { fetchAssetBalance() }
    }

    fun upload(checkBalance: Boolean) {
        // Any failure during the upload resets the state and refreshes the balance
        viewModelScope.launch(CoroutineExceptionHandler { _, _ ->
            viewModelScope.launch { resetAndFetchBalance() }
        }) {
            // Marks the upload as started at zero progress before any network call, so the UI
            // shows it even while the balance check runs.
            uiState.value = UploadState(1, 0)
            if (checkBalance) {
                fetchAssetBalance()
                // When the balance is checked, zero or less seconds stops the upload here and
                // returns to IDLE without a toast.
                if (remainSeconds <= 0) {
                    uiState.value = UploadState.IDLE
                    return@launch
                }
            }

            val trainIdResp = withIo { ApiClient.coverApi.getTrainId() }
            // A failed train id request ends the upload before any files are read; a successful
            // one without an id still goes on with an empty trainId.
            if (!trainIdResp.isSuccess) {
                resetAndFetchBalance()
                return@launch
            }
            val builder = MultipartBody.Builder()
                .addFormDataPart("modelName", modelName)
                .addFormDataPart("trainId", trainIdResp.data?.trainId ?: "")
                .addFormDataPart("keyfrom", FeatureFlags.keyFrom)
                .addFormDataPart("model", DeviceIds.model())
                .addFormDataPart("imei", DeviceIds.imei())

            if (isYoutubeSource) {
                youtubeSources.value?.filter { it.link.isNotBlank() }?.forEach {
                    builder.addFormDataPart("audioType", "YOUTUBE").addFormDataPart("audioUrl", it.link)
                }
                // Links have no bytes to track, so progress jumps straight to 100.
                uiState.value = UploadState(1, 100)
            } else {
                val audioFiles = RecordStorage.getRecords()
                // The size of the whole record folder is the denominator the listener uses for
                // percentages.
                val totalSize = RecordStorage.getFolderSize(File(RecordStorage.getRecordDir()))
                // One slot per file, in the same order as audioFiles, so each FileRequestBody
                // index points at its own counter.
                val uploadedSizes = LongArray(audioFiles.size)
                val listener = UploadProgressListener(uploadedSizes, totalSize, this@CustomVoiceViewModel)
                audioFiles.forEachIndexed { index, file ->
                    builder.addFormDataPart("audioFile", file.name, FileRequestBody(index, file, listener))
                    // Files picked from storage are prefixed with "audio-", the rest were recorded in the app
                    builder.addFormDataPart("audioType", if (file.name.startsWith("audio-")) "FILE_SYSTEM" else "RECORDED")
                }
            }
            val avatarCacheFile = File(BaseApp.getInstance().cacheDir.absolutePath, "avatar")
            val avatarFile = avatarUri?.let { saveUriToCache(it, "avatar", avatarCacheFile.absolutePath) }
            // A missing avatar ends the upload in IDLE with no toast and no balance refresh.
            if (avatarFile == null || !avatarFile.exists()) {
                uiState.value = UploadState.IDLE
                return@launch
            }
            builder.addFormDataPart("modelAvatar", avatarFile.name, avatarFile.asRequestBody(MultipartBody.FORM))
            EventLogger.logEvent2("myVoice_uploadFiles_start")
            val trainResp = withIo { ApiClient.coverApi.createTrain(builder.build()) }
            if (!trainResp.isSuccess) {
                resetAndFetchBalance()
                EventLogger.logEvent2("myVoice_uploadFiles_failed")
                return@launch
            }
            // The created task is stored locally before SUCCESS is published.
            RalneRixDatabase.instance.getTaskDao().insertNullable(trainResp.data)
            uiState.value = UploadState.SUCCESS
            EventLogger.logEvent2("myVoice_uploadFiles_success")
        }
    }

    /**
     * Asks for the balance of the training-point asset for this device, app id and keyFrom.
     */
    private suspend fun fetchAssetBalance() {
        val resp = withIo { ApiClient.coverApi.getAssetBalance(DeviceIds.imei(), FeatureFlags.appId, "cover_model_train_point", FeatureFlags.keyFrom) }
        val seconds = resp.data?.seconds
        if (resp.isSuccess && seconds != null) {
            remainSeconds = seconds
        }
    }

    /**
     * Shared failure path for failed responses and the exception handler: toast, IDLE, then reload
     * the balance.
     */
    private suspend fun resetAndFetchBalance() {
        ToastUtils.show(R.string.create_request_failed)
        uiState.value = UploadState.IDLE
        fetchAssetBalance()
    }
}
