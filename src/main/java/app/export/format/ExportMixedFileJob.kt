package app.export.format

import app.base.HostActivity
import android.content.pm.ActivityInfo
import com.cydetro.ralnerix.R
import app.audio.EncodeProgressListener
import app.media.shareFile
import app.ui.support.getStringRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.exportMixedFileJob(layout: ExportFormatLayout, host: HostActivity) {
    val listener = object : EncodeProgressListener {
        override fun onStart() {
            launch(Dispatchers.Main) {
                // Orientation stays locked while the dialog shows, so the screen does not rotate
                // mid-export; onEnd sets it back to unspecified.
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                layout.loadingDialog.setMessageRes(R.string.export_mixed_file_progress)
                layout.loadingDialog.show()
            }
        }

        override fun onProgress(progress: Int) {
            launch(Dispatchers.Main) {
                layout.loadingDialog.setMessageText("${layout.getStringRes(R.string.export_mixed_file_progress)} $progress%")
            }
        }

        override fun onEnd() {
            launch(Dispatchers.Main) {
                layout.loadingDialog.dismiss()
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    val file = withContext(Dispatchers.IO) {
        layout.exportFile(listener)
    } ?: return

    layout.context.shareFile(file, "audio/*")
}
