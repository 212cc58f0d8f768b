/*
 * Routes activity results from the separation guide screen by the request type fixed at
 * construction: type 0 starts a separation on success, and any other type stores a picked file URI
 * in the view model and opens a collapsed sheet.
 */
package app.separation

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.recordings.SheetLauncher
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

// Multiplexes activity result callbacks to the proper handler.
class ActivityResultDispatcher(
    private val activity: SeparationGuideActivity,
    private val requestType: Int
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (requestType) {
            0 -> {
				if (result.resultCode == Activity.RESULT_OK) {
					activity.viewModel.generateSeparation()
				}

            }
            else -> {
				if (result.resultCode == Activity.RESULT_OK) {
					// A missing Intent or URI is skipped silently, so no source is set and no
					// sheet opens.
					result.data?.data?.let { uri ->
						with(activity.viewModel) {
							this.sourceType = 1
							this.fileUri = uri
						}

						SheetLauncher.showCollapsedSheet(activity)
					}
				}

            }
        }
    }
}
