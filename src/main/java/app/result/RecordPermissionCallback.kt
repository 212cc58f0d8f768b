package app.result

import androidx.activity.result.ActivityResultCallback
import com.cydetro.ralnerix.ui.custom.record.RecordActivity

/**
 * The answer to the record screen's RECORD_AUDIO request (the app registers it as type 23): once
 * granted the screen is ready, and RecordLayout starts the recording.
 */
class RecordPermissionCallback(private val activity: RecordActivity, private val type: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (result) activity.viewModel.value.isReady.value = true
    }
}
