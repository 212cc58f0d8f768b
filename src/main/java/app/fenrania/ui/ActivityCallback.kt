/*
 * Routes activity results to the owning CustomVoiceActivity according to an integer type fixed at
 * construction. Most branches cast the result to ActivityResult and act only on RESULT_OK. Type 2
 * instead expects a nullable Uri and hands it to a VoiceNameView, but only if that view is the
 * layout's first child.
 */
package app.fenrania.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.rating.RatingPrompt
import app.ui.support.launchFromContext
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity

/**
 * One instance serves one launcher, and the result must match the class its type expects or the
 * unchecked cast throws ClassCastException.
 */
class ActivityCallback(
    private val activity: CustomVoiceActivity,
    private val type: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (type) {
            0 -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    activity.uploadView.refreshContent()
                } else return
            }

            1 -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    activity.launchFromContext(CustomVoiceActivity.PickFileCoroutine(activityResult, activity))
                } else return
            }

            2 -> {
                // A null Uri is passed on unchanged.
                val uri = result as Uri?
                val view = activity.layout.getChildAt(0) as? VoiceNameView
                view?.setAvatarUri(uri)
            }

            3 -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    activity.viewModel.upload(true)
                } else return
            }

            else -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    activity.viewModel.upload(true)
                } else {
                    // Any type other than 0 to 3 also shows the rating prompt keyed
                    // "rate_entry_buy" when the result is not OK.
                    RatingPrompt.showOnce(
                        activity,
                        "rate_entry_buy"
                    )
                }
            }
        }
    }
}
