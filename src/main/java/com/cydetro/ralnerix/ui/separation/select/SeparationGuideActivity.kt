/*
 * Picks what this separation screen shows from the launching intent. Without a "file_path" extra
 * it shows the options layout. Otherwise it gives that file's Uri to the shared view model and
 * shows the selection view, which finishes the activity when dismissed. Two result launchers are
 * registered, told apart only by the index passed to their dispatcher.
 */
package com.cydetro.ralnerix.ui.separation.select

import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import app.media.lockPortraitIfPhone
import app.separation.ActivityResultDispatcher
import app.separation.SeparationOptionsLayout
import app.separation.SeparationSelectView
import app.separation.SeparationViewModel
import app.separation.setFileUri
import app.base.HostActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import java.io.File

class SeparationGuideActivity : HostActivity() {

    internal val viewModel by viewModels<SeparationViewModel>()

    /**
     * These launchers are initialized as properties because result launchers must be registered
     * before the activity is started. Index 0 tells this launcher apart from the file picker.
     */
    val vipGuideLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultDispatcher(this, 0))

    val filePickerLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultDispatcher(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        val path = intent.getStringExtra("file_path")
        if (path == null) {
            val layout = SeparationOptionsLayout(this)
            setContentView(layout)
        } else {
            viewModel.setFileUri(Uri.fromFile(File(path)))
            val separationView = SeparationSelectView(this)
            separationView.setDismissCallback(::finish)
            setContentView(separationView)
        }
    }

    companion object
}
