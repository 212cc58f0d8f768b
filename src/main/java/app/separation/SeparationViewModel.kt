/*
 * Holds the form state for a separation request, meaning a link or file source and the chosen
 * style, and runs that request. The UI follows the request through the progress LiveData.
 * generateSeparation is the entry point: it checks the file size, sets progress, then launches
 * either the link path or the file-upload path in a coroutine. On success, both paths post
 * UploadState.SUCCESS, increment a persisted counter and save the returned data through the song
 * DAO. On failure, both go through showFailure, which shows a toast and resets progress to
 * DEFAULT.
 */
package app.separation

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import app.api.FileRequestBody
import app.api.UploadProgressListener
import app.api.executeApiCall
import app.base.BaseApp
import app.media.FeatureFlags
import app.media.getFileSize
import app.media.saveUriToCache
import app.recordings.SeparationMode
import app.recordings.serviceName
import app.ui.support.DeviceIds
import app.ui.support.launchInLifecycleScope
import app.upload.UploadState
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import java.util.Locale

class SeparationViewModel : ViewModel() {
    // 0: 链接, 1: 文件
    var sourceType = 0
    var link: String? = null
    var fileUri: Uri? = null

    /**
     * Index into SeparationMode.allModes. A null value falls back to index 0.
     */
    val styleIndex: MutableLiveData<Int> = MutableLiveData(0)
    val progress: MutableLiveData<UploadState> = MutableLiveData(UploadState.DEFAULT)

    fun generateSeparation() {
        // 如果是文件上传，判断上传文件是否超过45M
        if (sourceType == 1) {
            // A missing Uri counts as size 0 and passes this check; the file path reports the
            // failure later. The limit is in decimal megabytes, so a 50,000,000-byte file is
            // rejected with a toast and nothing is sent.
            val size = fileUri?.let { getFileSize(it) } ?: 0L
            if (size > 45 * 1000000) {
                ToastUtils.show(
                    BaseApp.instance.appContext.getString(
                        R.string.recording_file_limit,
                        String.format(Locale.US, "%dMB", 45),
                    ),
                )
                return
            }
        }
        // styleIndex must stay within the bounds of allModes, or this lookup throws.
        val item = SeparationMode.allModes[styleIndex.value ?: 0]
        val serviceName = item.serviceName
        // Set directly before the launch so observers see the request start at zero progress
        // before the coroutine runs. A direct LiveData assignment requires the caller to be on the
        // main thread.
        progress.value = UploadState(1, 0)
        launchInLifecycleScope {
            // Any other sourceType launches no request, so progress stays at the value just set.
            if (sourceType == 0) {
                separateLink(serviceName)
            } else if (sourceType == 1) {
                separateFile(serviceName)
            }
        }
    }

    suspend fun separateLink(serviceName: String) {
        val result = executeApiCall {
            // A null link is sent as an empty string rather than stopping the request.
            ApiClient.coverApi.requestSeparation(link ?: "", serviceName)
        }
        if (result.isSuccess) {
            progress.postValue(UploadState.SUCCESS)
            // Counts successful separations across launches in the default MMKV store. The file
            // path increments the same key.
            val count = MMKV.defaultMMKV().getInt("separation_count", 0) + 1
            MMKV.defaultMMKV().putInt("separation_count", count)
            RalneRixDatabase.instance.getSongDao().save(result.data())
        } else {
            showFailure(result.message)
        }
    }

    suspend fun separateFile(serviceName: String) {
        val builder = MultipartBody.Builder()
        // Text form fields are added first. The audio part is appended only after the Uri has been
        // copied to a cache file.
        builder.addFormDataPart("separationService", serviceName)
        builder.addFormDataPart("keyfrom", FeatureFlags.keyFrom)
        builder.addFormDataPart("model", DeviceIds.model())
        builder.addFormDataPart("imei", DeviceIds.imei())
        fileUri?.let {
            // If the Uri is null or cannot be copied to cache, nothing is sent; the failure is shown
            // and progress reset below.
            runCatching { saveUriToCache(it, "separation", null) }.getOrNull()?.let { file ->
                builder.addFormDataPart("audio", file.name, FileRequestBody(0, file, object : UploadProgressListener {
                    override fun onProgress(progress1: Int, total: Int) {
                        // Each upload callback keeps the same first state value and carries the
                        // listener's current progress figure. postValue lets these updates arrive
                        // from any thread.
                        this@SeparationViewModel.progress.postValue(UploadState(1, progress1))
                    }

                }))
                // Sent only when the cache copy succeeded. Success and failure handling match
                // separateLink.
                val result = executeApiCall { ApiClient.coverApi.submitSeparation(builder.build()) }
                if (result.isSuccess) {
                    progress.postValue(UploadState.SUCCESS)
                    val count = MMKV.defaultMMKV().getInt("separation_count", 0) + 1
                    MMKV.defaultMMKV().putInt("separation_count", count)
                    RalneRixDatabase.instance.getSongDao().save(result.data())
                } else {
                    showFailure(result.message)
                }
            }
        } ?: showFailure(BaseApp.instance.getString(R.string.separate_failed))
    }

    /**
     * Shows the failure message as a toast and resets progress to the default state.
     */
    suspend fun showFailure(message: String) {
        // postValue can be called from any thread, so only the toast needs the switch to the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            // 在主线程提示失败信息
            ToastUtils.show(message)
        }
        progress.postValue(UploadState.DEFAULT)
    }

    companion object {
        const val STATE_IDLE: Int = 0
    }
}
