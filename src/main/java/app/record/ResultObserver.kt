package app.record

import android.app.Activity
import app.media.openAppSettings
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

internal class ResultObserver(
    private val owner: VoiceMatchActivity,
    private val type: Int
) : ActivityResultCallback<Any> {

    /**
     * The type given at construction decides the cast: 0 expects an a_2 result, any other type
     * expects a Boolean permission result.
     */
    override fun onActivityResult(result: Any) {
        when (type) {
            0 -> {
                val vipResult = result as ActivityResult
                if (vipResult.resultCode == Activity.RESULT_OK) {
                    owner.submitRecording()
                }
            }
            else -> {
                val perm = result as Boolean
                if (perm) {
                    owner.viewModel.trueFlag.value = true
                } else {
                    ToastUtils.showToast(owner, R.string.required_permissions)
                    openAppSettings(owner)
                }
            }
        }
    }
}
