/*
 * Handles a tap on a result action numbered 0 to 3. For action 0, below SDK 29, it first requests
 * storage write permission if that is missing and stops there. Otherwise the view model fetches
 * the file and passes it to the callback through ForwardFileCallback, and the action number picks
 * the analytics event.
 */
package app.generation.result

import android.Manifest
import android.os.Build
import android.widget.TextView
import android.view.View
import app.analytics.EventLogger
import app.media.hasPermission
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import java.io.File

class ActionClickListener(
    val layout: GenerationResultLayout,
    val action: Int,
    val view: TextView,
    val callback: (File) -> Unit
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The pending flag is cleared on every tap, including before any permission request.
        layout.viewModel.pendingAction = false
        if (action == 0) {
            val activity = view.context as GenerationResultActivity
            val isGranted = hasPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // From SDK 29 on the permission is not checked, so saving goes straight to the fetch.
            if (Build.VERSION.SDK_INT < 29 && !isGranted) {
                activity.resultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                return
            }
        }
        layout.viewModel.fetchFile(ForwardFileCallback(callback), view.context)
        // An action number outside 0 to 3 still fetches the file but logs nothing.
        when (action) {
            0 -> {
                EventLogger.logEvent("songDetail_save_click", layout.record?.modelName, null, null, layout.record?.label(), 12)
            }

            1 -> {
                EventLogger.logEvent("songDetail_fb_click", layout.record?.modelName, null, null, layout.record?.label(), 12)
            }

            2 -> {
                EventLogger.logEvent("songDetail_ins_click", layout.record?.modelName, null, null, layout.record?.label(), 12)
            }

            3 -> {
                EventLogger.logEvent("songDetail_more_click", layout.record?.modelName, null, null, layout.record?.label(), 12)
            }
        }
    }
}
