package com.cydetro.ralnerix.ui.more.upload

import android.net.Uri
import android.os.Bundle
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.media.lockPortraitIfPhone
import app.ui.voiceupload.UploadVoiceView
import app.ui.voiceupload.UploadVoiceViewModel

class UploadVoiceActivity : ComponentActivity() {

    val viewModel: UploadVoiceViewModel by viewModels()

    /**
     * Result launchers are created as property initializers because they must be registered before
     * the activity reaches STARTED. A null uri means the picker was cancelled, so nothing is
     * uploaded.
     */
    val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) {
            viewModel.uploadVoice(uri)
        }
    }

    /**
     * This is a second entry point that uses GetContent instead of OpenDocument; both pickers hand
     * the chosen uri to the same upload call.
     */
    val audioPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            viewModel.uploadVoice(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()

        // The upload view sits inside a ScrollView so its content can scroll when it is taller
        // than the screen.
        val scrollView = ScrollView(this)
        val uploadView = UploadVoiceView(this)
        scrollView.addView(uploadView)

        setContentView(scrollView)
    }

    companion object {
        private const val FLAG_NONE = 0
    }
}
