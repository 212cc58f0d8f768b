/*
 * If storage permission is granted while an action is still pending, clears the pending flag.
 * Then, once write access is confirmed or not needed from SDK 29 on, it fetches the file and saves
 * it through SaveFileCallback, which ends the activity.
 */
package app.generation.result

import android.Manifest
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.media.hasPermission
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity

// Mode 0 receives the storage permission result, any other mode an activity result.
class PermissionResultListener(
    val activity: GenerationResultActivity,
    val mode: Int
) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when (mode) {
            0 -> {
                // In mode 0 the result must be a Boolean, or the cast throws.
                val isGranted = result as Boolean
                if (isGranted && activity.viewModel.value.pendingAction) {
                    activity.viewModel.value.pendingAction = false
                    val isGranted2 = hasPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    // Asks again if the permission still reads as missing below SDK 29.
                    if (Build.VERSION.SDK_INT < 29 && !isGranted2) {
                        activity.resultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else {
                        activity.viewModel.value.fetchFile(SaveFileCallback(activity), activity)
                    }
                }
            }

            else -> GenerationResultActivity.handleResult(activity, result as ActivityResult)
        }
    }
}
