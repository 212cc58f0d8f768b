package app.ui.voiceupload

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.media.getFileSize
import app.media.setValueOnMainThread
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.upload.UploadVoiceActivity

class UploadResultListener(
    private val activity: UploadVoiceActivity,
    private val kind: Int
) : ActivityResultCallback<Any?> {
    /**
     * kind 0 handles the audio picked through the document picker's activity result; any other
     * kind expects the cover image Uri (the photo picker's) directly.
     */
    override fun onActivityResult(value: Any?) {
        when (kind) {
            0 -> {
                val result = value as ActivityResult
                if (result.resultCode != Activity.RESULT_OK) return
                val uri = result.data?.data ?: return

                // Files above this size are rejected with a toast
                val maxSize = 50000000L

                val size = getFileSize(uri)
                if (size > maxSize) {
                     val msg = activity.getString(R.string.a_cover_image_too_max, 50)
                     com.cydetro.common.ToastUtils.show(msg)
                } else {
                     activity.viewModel.audioUri.setValueOnMainThread(uri)
                }
            }
            else -> {
                // A null Uri means nothing was picked, so the cover value is left unchanged.
                val uri = value as Uri? ?: return
                activity.viewModel.coverUri.setValueOnMainThread(uri)
            }
        }
    }
}
