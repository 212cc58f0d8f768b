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
import customvoice.GuideState
import app.fenrania.ui.VoiceCoverLayout
import app.fenrania.ui.VoiceGuideLayout
import app.fenrania.ui.VoiceNameView
import app.fenrania.ui.VoiceUploadView
import app.rating.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.getFileSize
import media.lockPortraitIfPhone
import media.saveUriToCache
import record.RecordStorage
import app.ui.SingleChildLayout
import app.ui.showDialogWithDefaults

class CustomVoiceActivity : ComponentActivity() {

    lateinit var layout: SingleChildLayout
    private val viewModel by viewModels<CustomVoiceViewModel>()

    private val guideView by lazy {
        VoiceCoverLayout(this)
    }
    private val uploadView by lazy {
        VoiceUploadView(this)
    }
    private val pasteView by lazy {
        FenraNiaLayout(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        layout = SingleChildLayout(this)
        layout.setSingleChild(VoiceCoverLayout(this))
        setContentView(layout)
        loadingDialog = LoadingDialog(this).apply { setMessageRes(R.string.loading) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val current = layout.children.firstOrNull()
                when (current) {
                    is VoiceCoverLayout -> finish()
                    is VoiceNameView -> {
                        if (viewModel.isYoutubeSource) {
                            viewModel.isYoutubeSource = true
                            viewModel.guideState.value = GuideState.PASTE
                        } else {
                            showUploadState()
                        }

                    }

                    is VoiceUploadView -> {
                        if (!RecordStorage.getRecordPaths().isEmpty()) {
                            val guideLayout = VoiceGuideLayout(this@CustomVoiceActivity)
                            guideLayout.setBtnColors(guideLayout.context.resources.getIntArray(2130903050))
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

        viewModel.guideState.observe(this) {
            when (it) {
                GuideState.UPLOAD -> layout.setSingleChild(uploadView)
                GuideState.PASTE -> layout.setSingleChild(pasteView)
                GuideState.EDIT -> layout.setSingleChild(VoiceNameView(this))
                else -> layout.setSingleChild(guideView)
            }
        }
    }

    private fun showUploadState() {
        viewModel.isYoutubeSource = false
        viewModel.guideState.value = GuideState.UPLOAD
    }

    //文件选择器
    private val pickFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch { pickFile(it) }
        }

    private suspend fun pickFile(data: ActivityResult) {
        val intent = data.data ?: return
        val uri = intent.data ?: return
        val size = getFileSize(uri)
        val limitSize = 45
        if (size > limitSize * 1_000_000L) {
            val string = getString(
                R.string.file_limit_size, String.format("%dMB", limitSize),
                String.format("%.2fMB", size / 1e6f), String.format("%dMB", limitSize)
            )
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
            uploadView.refreshContent()
        }
    }

    private var loadingDialog: LoadingDialog? = null

    private val openDocumentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }

    private val takePictureLauncher =
        registerForActivityResult(g.c()) {

        }

    private val pickMediaLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }

    private val pickContentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }

    companion object {
    }

}
