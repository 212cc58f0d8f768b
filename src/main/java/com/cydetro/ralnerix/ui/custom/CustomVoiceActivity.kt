/*
 * Runs a multi-step custom voice flow inside one SingleChildLayout, swapping its child as the view
 * model's guideState changes. Back presses and showUploadState only write guideState, and the
 * observer set up in onCreate maps each state to a view. The activity result launchers pass their
 * results to ActivityCallback, each with its own index. pickFile checks a picked file's size and
 * copies it into record storage behind a loading dialog, then refreshes the upload view. onCreate
 * must run before pickFile, because it is what creates that dialog.
 */
package com.cydetro.ralnerix.ui.custom

import app.analytics.EventLogger
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import app.fenrania.ui.FenraNiaLayout
import app.fenrania.ui.CustomVoiceViewModel
import app.fenrania.ui.GuideState
import app.fenrania.ui.VoiceCoverLayout
import app.fenrania.ui.VoiceGuideLayout
import app.fenrania.ui.VoiceNameView
import app.fenrania.ui.VoiceUploadView
import app.rating.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.getFileSize
import app.media.lockPortraitIfPhone
import app.media.saveUriToCache
import app.record.RecordStorage
import app.ui.SingleChildLayout
import app.base.HostActivity
import app.fenrania.ui.ActivityCallback
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import kotlinx.coroutines.CoroutineScope
import app.ui.showDialogWithDefaults

class CustomVoiceActivity : HostActivity() {

    /**
     * Holds the view for the current step; the back handler reads its first child to tell which
     * step is showing.
     */
    lateinit var layout: SingleChildLayout
    val viewModel by viewModels<CustomVoiceViewModel>()

    /**
     * The cover, upload and paste views are created once on first use and reused on every later
     * switch, so each keeps its own state, while EDIT builds a fresh VoiceNameView every time.
     */
    private val guideView by lazy {
        VoiceCoverLayout(this)
    }
    internal val uploadView by lazy {
        VoiceUploadView(this)
    }
    private val pasteView by lazy {
        FenraNiaLayout(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        layout = SingleChildLayout(this)
        // Shows a cover view straight away, before the guideState observer delivers any value.
        layout.setSingleChild(VoiceCoverLayout(this))
        setContentView(layout)
        // Created here so pickFile can show it; the field stays null until this line runs, which
        // is why pickFile uses ?. on it.
        loadingDialog = LoadingDialog(this).apply { setMessageRes(R.string.loading) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val current = layout.children.firstOrNull()
                when (current) {
                    is VoiceCoverLayout -> finish()
                    is VoiceNameView -> {
                        // A name view reached from a pasted source goes back to the paste step;
                        // otherwise showUploadState clears the flag and returns to upload.
                        if (viewModel.isYoutubeSource) {
                            viewModel.isYoutubeSource = true
                            viewModel.guideState.value = GuideState.PASTE
                        } else {
                            showUploadState()
                        }

                    }

                    is VoiceUploadView -> {
                        // When recordings already exist, back shows a guide dialog and leaves the
                        // upload page in place instead of returning to GUIDE.
                        if (!RecordStorage.getRecordPaths().isEmpty()) {
                            val guideLayout = VoiceGuideLayout(this@CustomVoiceActivity)
                            guideLayout.setBtnColors(guideLayout.context.resources.getIntArray(R.array.hint_button_gradient))
                            guideLayout.showDialogWithDefaults()
                            return
                        }
                        viewModel.guideState.value = GuideState.GUIDE
                    }

                    else -> viewModel.guideState.value = GuideState.GUIDE

                }
            }
        })
        EventLogger.logEvent("myVoice_uploadPage_show")

        // Each state change replaces the layout's single child; GUIDE and any other unmatched
        // state fall back to the cover view.
        viewModel.guideState.observe(this) {
            when (it) {
                GuideState.UPLOAD -> layout.setSingleChild(uploadView)
                GuideState.PASTE -> layout.setSingleChild(pasteView)
                GuideState.EDIT -> layout.setSingleChild(VoiceNameView(this))
                else -> layout.setSingleChild(guideView)
            }
        }
    }

    /**
     * Clears the source flag so a later back press from the name view returns here rather than to
     * paste.
     */
    fun showUploadState() {
        viewModel.isYoutubeSource = false
        viewModel.guideState.value = GuideState.UPLOAD
    }

    //文件选择器
    val pickFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Each launcher passes its result on with a distinct index from 0 to 4.
            ActivityCallback(this, 0).onActivityResult(it)
        }

    /**
     * Returns with no message when the result carries no intent or no URI.
     */
    private suspend fun pickFile(data: ActivityResult) {
        val intent = data.data ?: return
        val uri = intent.data ?: return
        val size = getFileSize(uri)
        val limitSize = 45
        // The limit is in decimal megabytes: 50,000,000 bytes is more than 45 × 1,000,000, so the
        // toast reports 50.00MB against 45MB.
        if (size > limitSize * 1_000_000L) {
            val string = getString(
                R.string.file_limit_size, String.format("%dMB", limitSize),
                String.format("%.2fMB", size / 1e6f), String.format("%dMB", limitSize)
            )
            // UI work is moved to the main thread, while the copy in saveUriToCache runs in the
            // caller's coroutine context.
            withContext(Dispatchers.Main) {
                ToastUtils.showToast(string)
            }
            return
        }
        withContext(Dispatchers.Main) {
            loadingDialog?.show()
        }
        saveUriToCache(uri, "audio", RecordStorage.getRecordDir())
        withContext(Dispatchers.Main) {
            loadingDialog?.dismissNow()
            // Reloads the upload view so the newly copied file shows up.
            uploadView.refreshContent()
        }
    }

    private var loadingDialog: LoadingDialog? = null

    val openDocumentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ActivityCallback(this, 1).onActivityResult(it)
        }

    val takePictureLauncher =
        registerForActivityResult(PickVisualMedia()) {
            ActivityCallback(this, 2).onActivityResult(it)
        }

    private val pickMediaLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ActivityCallback(this, 3).onActivityResult(it)
        }

    val pickContentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ActivityCallback(this, 4).onActivityResult(it)
        }

    /** Copies a file picked with the document picker into the record storage (ActivityCallback type 1). */
    class PickFileCoroutine(
        private val result: ActivityResult,
        private val activity: CustomVoiceActivity,
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * Ignores the scope it is given and calls pickFile, which it can reach because it is
         * nested in the activity.
         */
        override suspend fun invoke(scope: CoroutineScope) = activity.pickFile(result)
    }

    companion object {
    }

}
