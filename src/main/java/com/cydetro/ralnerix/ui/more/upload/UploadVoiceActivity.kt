package com.cydetro.ralnerix.ui.more.upload

import android.net.Uri
import android.os.Bundle
import android.widget.ScrollView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.base.HostActivity
import app.media.lockPortraitIfPhone
import app.ui.voiceupload.UploadResultListener
import app.ui.voiceupload.UploadVoiceView
import app.ui.voiceupload.UploadVoiceViewModel

class UploadVoiceActivity : HostActivity() {

    val viewModel: UploadVoiceViewModel by viewModels()

    /**
     * Result launchers are created as property initializers because they must be registered before
     * the activity reaches STARTED. The document picker (the audio) answers with an activity result,
     * the photo picker (the cover image) with the picked uri; UploadResultListener takes both.
     */
    val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        UploadResultListener(this, 0).onActivityResult(result)
    }

    /**
     * The photo picker for the cover image; a null uri means it was cancelled, so nothing changes.
     */
    val coverPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            UploadResultListener(this, 1).onActivityResult(uri)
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
