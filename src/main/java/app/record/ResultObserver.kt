/*
 * One callback type serves the activity's two result launchers, told apart by the type number
 * given at construction: the activity-result launcher passes 0 and the permission launcher passes
 * 1.
 */
package app.record

import android.app.Activity
import app.media.openAppSettings
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

internal class ResultObserver<T>(
    private val owner: VoiceMatchActivity,
    private val type: Int
) : ActivityResultCallback<T> {

    /**
     * The type given at construction decides the cast: 0 expects an ActivityResult, any other type
     * expects a Boolean permission result.
     */
    override fun onActivityResult(result: T) {
        when (type) {
            0 -> {
                val vipResult = result as ActivityResult
                // Any result code other than RESULT_OK is ignored, so the recording is submitted
                // only when the launched screen reports success.
                if (vipResult.resultCode == Activity.RESULT_OK) {
                    owner.submitRecording()
                }
            }
            else -> {
                val perm = result as Boolean
                if (perm) {
                    // RecordToggleHandler observes isReady and toggles recording when it becomes
                    // true.
                    owner.viewModel.isReady.value = true
                } else {
                    ToastUtils.showToast(owner, R.string.required_permissions)
                    openAppSettings(owner)
                }
            }
        }
    }
}
