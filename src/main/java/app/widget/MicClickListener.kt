/*
 * Handles a tap on the record button: with audio permission it toggles recording through the
 * panel's view model, otherwise it asks for the permission.
 */
package app.widget

import android.Manifest
import android.content.Context
import android.view.View
import app.media.hasPermission
import com.cydetro.ralnerix.ui.custom.record.RecordActivity

class MicClickListener(
    val context: Context,
    val owner: RecordPanelView
) : (View) -> Unit {

    override fun invoke(view: View) {
        val hasPermission = hasPermission(context, Manifest.permission.RECORD_AUDIO)
        // Without permission, the context is cast to RecordActivity to reach its launcher, so it
        // must be one.
        if (hasPermission) {
            RecordPanelView.viewModelOf(owner).toggleRecording()
        } else {
            (context as RecordActivity).resultLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}
