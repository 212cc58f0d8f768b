package com.cydetro.ralnerix.ui.myvoice.match.cyveto

import android.os.Bundle
import androidx.activity.viewModels
import app.celebrity.CelebrityView
import app.celebrity.CelebrityViewModel
import app.celebrity.CyveToView
import app.cyveto.result.CyveToResultLayout
import app.record.VoiceMatchActivity
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R

/**
 * The celebrity voice match: record at least a minute, then (past the VIP gate) the
 * recording is matched on the server while the analysing screen shows, then the closest voices.
 */
class CyveToActivity : VoiceMatchActivity() {

    /**
     * Replaces the base class's model with the celebrity one, scoped to this activity.
     */
    override val viewModel: CelebrityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts on the recorder. Each callback below swaps the single child for the next screen.
        layout.setSingleChild(CyveToView(this))
    }

    /** The recording is being uploaded and matched. */
    override fun onRecordingStarted() = layout.setSingleChild(CelebrityView(this))

    /** The match is back. */
    override fun onRecordingStopped() = layout.setSingleChild(CyveToResultLayout(this))

    /** The upload or the match failed: back to the recorder. */
    override fun onRecordingCancelled() {
        // Shows the failure toast, then puts a fresh recorder view in place of the analysing
        // screen.
        ToastUtils.showToast(this, R.string.celeb_test_failed)
        layout.setSingleChild(CyveToView(this))
    }
}
