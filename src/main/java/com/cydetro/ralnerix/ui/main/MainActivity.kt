/*
 * Shows the intro pager or the home container depending on a stored guide flag, then may open a
 * VIP guide for returning non-VIP users. The guide opens at most once per process, and when
 * FeatureFlags.isVipEnabled is set, at most once per calendar day. Audio extracted by PickFileTask
 * is passed to handleFile, which rejects anything over 45 MB and otherwise posts the file to
 * mainViewModel.audioFile.
 */
package com.cydetro.ralnerix.ui.main

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import app.alipay.VipManager
import app.audio.extractAudio
import app.base.HostActivity
import myvoice.fetch.loadInitStatus
import app.billing.BillingSetup
import app.billing.subs.VipStatus
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import app.intent.PositionSelector
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.media.FeatureFlags
import app.media.lockPortraitIfPhone
import app.media.openVipGuide
import app.onboarding.IntroPagerView
import app.rating.LoadingDialog
import app.ui.main.ActivityResultHandler
import app.ui.main.HomeContainerView
import app.ui.main.MainViewModel
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import myvoice.fetch.MyVoiceViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : HostActivity() {

    companion object {
        /**
         * Kept in the companion, so it outlives activity recreation and starts false only in a new
         * process.
         */
        var splashShown = false  // 每次启动只显示一次
    }
    private val mainViewModel: MainViewModel by viewModels()
    private val taskViewModel: MyVoiceViewModel by viewModels()
    /**
     * Launchers must be registered before the activity is STARTED; property initializers satisfy
     * that. Each handler gets a distinct index.
     */
    val permissionLauncher =
        registerForActivityResult(RequestPermission(), PositionSelector(25))

    val vipGuideLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 0))

    val tutorialVipGuideLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 1))

    val localFileLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 2))

    val generationResultLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 3))

    val customVoiceLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 4))

    init {
        registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 5))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // MMKV returns false for a missing key, so a fresh install gets the intro pager.
        val isGuide = MMKV.defaultMMKV().decodeBool("show_guide")
        val isFirstInstall = !isGuide
        if (!isGuide) {
            setContentView(IntroPagerView(this))
        } else {
            setContentView(HomeContainerView(this))
        }
        showSplash(isFirstInstall)
        taskViewModel.loadInitStatus()
    }

    private fun showSplash(isFirstInstall: Boolean) {
        // With VIP enabled, a first install gets no guide and no observer. Otherwise the observer
        // is attached, but the lambda's first-install check blocks it.
        if (FeatureFlags.isVipEnabled && isFirstInstall)
            return
        // Runs on every VIP emission while the activity is at least STARTED; splashShown stops
        // repeats after the guide opens.
        val onVip: (Boolean) -> Unit = { isVip ->
            if (!splashShown && !isFirstInstall && !isVip) {
                if (FeatureFlags.isVipEnabled) {
                    val lastDate = BillingSetup.getString("navVipDate", "")
                    // The date is compared as text, so a stored empty value never matches and the
                    // first eligible launch shows the guide.
                    val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    // 每天最多显示一次
                    if (lastDate != today) {
                        BillingSetup.putString("navVipDate", today)
                        openVipGuide("Splash", null)
                        splashShown = true
                    }
                } else {
                    openVipGuide("Splash", null)
                    splashShown = true
                }
            }
        }

        if (FeatureFlags.isVipEnabled) {
            VipManager.vipLiveData.observe(this, onVip)

        } else {
            VipStatus.vipLiveData.observe(this, onVip)
        }
    }

    fun handleFile(file: File?) {
        file ?: return
        val sizeInBytes = file.length()
        // Decimal megabytes: 45,500,000 bytes gives "45.50MB", which is over the limit and
        // rejected.
        val sizeInMB = sizeInBytes / (1_000_000f)

        if (sizeInBytes > 45_000_000) { // 45MB in bytes (decimal)
            ToastUtils.show(getString(R.string.select_file_size_check_again,"%dMB".format(45), "%.2fMB".format(sizeInMB), "%dMB".format(45)))
        } else {
            // postValue is safe to call from any thread, so handleFile need not run on the main
            // thread.
            mainViewModel.audioFile.postValue(file)
        }


    }

    class  PickFileTask(
        private val dialog: LoadingDialog,
        private val uri: Uri,
        private val activity: MainActivity
    ) {
        suspend fun run() {
            dialog.setMessageText("提取音轨中")
            // Progress updates are moved to the UI thread before touching the dialog.
            val file = uri.extractAudio(onProgress = { progress->
                activity.runOnUiThread { dialog.setMessageText("提取音轨中: ${progress.toInt()}%") }
            })
            // A null result from extraction is ignored by handleFile.
            activity.handleFile(file)
        }

    }
}
