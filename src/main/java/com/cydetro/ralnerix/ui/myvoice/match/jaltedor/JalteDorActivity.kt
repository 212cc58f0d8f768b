package com.cydetro.ralnerix.ui.myvoice.match.jaltedor

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import app.base.HostActivity
import app.jaltedor.share.RecordPanelView
import app.jaltedor.share.ResultPanelView
import app.media.openAppSettings
import app.media.shareFile
import app.ui.SingleChildLayout
import app.ui.promo.RecordViewModel
import app.ui.support.applyInsetsListener
import app.ui.support.doOnDestroy
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R

/**
 * The sing test: sing at least a minute with the live wave, then the result, which shares
 * the recording. Nothing is sent to the server.
 */
class JalteDorActivity : HostActivity() {

    val viewModel: RecordViewModel by viewModels()

    /** Asks for the microphone; granted, the recording starts. */
    val permissionLauncher = registerForActivityResult(RequestPermission()) { granted ->
        if (granted) {
            viewModel.onRecordClick()
        } else {
            ToastUtils.showToast(this, R.string.required_permissions)
            // When permission is denied, the app settings open so the microphone can be allowed by
            // hand.
            openAppSettings(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set as content once, and later steps only swap its single child.
        val layout = SingleChildLayout(this).also { setContentView(it) }
        window.setBackgroundDrawableResource(R.drawable.gradient_bg_with_pattern)
        // A transparent status bar and navigation bar let the gradient background show behind
        // them.
        window.statusBarColor = 0
        window.navigationBarColor = 0
        // Content draws under the system bars, and applyInsetsListener on the layout takes care of
        // the insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        applyInsetsListener(layout, true, true, true, true)
        layout.setSingleChild(RecordPanelView(this))
        // The recording is finished and saved: its result.
        viewModel.isSaved.observe(this) { saved -> if (saved) layout.setSingleChild(ResultPanelView(this)) }
        viewModel.sharedFile.observe(this) { file ->
            if (file != null) {
                // Cleared before sharing, because LiveData redelivers its value to new observers
                // and would otherwise share the same file again.
                viewModel.sharedFile.value = null
                shareFile(this, file, "audio/*")
            }
        }
        // Releases the view model's recorder when this activity is destroyed.
        doOnDestroy(this) { viewModel.recorderHolder.release() }
    }
}
