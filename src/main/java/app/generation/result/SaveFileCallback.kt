/*
 * Launches a coroutine that copies the received file to the gallery, then on the main thread shows
 * the saved toast and finishes the activity.
 */
package app.generation.result

import app.media.copyToGallery
import app.ui.support.launchFromContext
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.cydetro.common.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveFileCallback(val activity: GenerationResultActivity) : (File) -> Unit {
    override fun invoke(it: File) {
        launchFromContext(activity) {
            copyToGallery(activity, it)
            // Finishing comes after the copy, so the screen stays open until it is done.
            withContext(Dispatchers.Main) {
                ToastUtils.showToast(activity, R.string.myself_ringtone_saved)
                activity.finish()
            }
        }
    }
}
