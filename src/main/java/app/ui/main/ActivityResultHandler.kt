package app.ui.main

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.alipay.VipManager
import app.billing.subs.VipStatus
import app.rating.LoadingDialog
import app.ui.support.launchInScope
import kotlinx.coroutines.launch
import com.cydetro.ralnerix.ui.main.MainActivity

/**
 * What MainActivity does when a screen it started returns, by launcher:
 * 0 the VIP guide opened when the free covers ran out: a user who is VIP now gets the cover;
 * 1 the VIP guide after the tutorial: the home page shows;
 * 2 the local file picker: the audio track of the picked file is extracted and used as the source;
 * 3 the result screen and 5 (never launched): nothing to do, the home card follows the database;
 * 4 the custom voice screen: a voice submitted there shows under "my voice".
 */
class ActivityResultHandler(private val activity: MainActivity, private val kind: Int) :
    ActivityResultCallback<ActivityResult> {

    /**
     * Looked up on every use; the provider returns the activity's single instance.
     */
    private val viewModel: MainViewModel
        get() = ViewModelProvider(activity)[MainViewModel::class.java]

    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            // Either VIP source counts. Otherwise, closing the guide generates nothing.
            0 -> if (VipStatus.isVip() || VipManager.vipStatus.value == true) viewModel.generate()
            1 -> activity.setContentView(HomeContainerView(activity))
            2 -> {
                val uri = result.data?.data
                // A cancelled pick or an empty result returns before any dialog shows.
                if (result.resultCode != Activity.RESULT_OK || uri == null) return
                val dialog = LoadingDialog(activity)
                dialog.show()
                activity.lifecycleScope.launch {
                    try {
                        MainActivity.PickFileTask(dialog, uri, activity).run()
                    } finally {
                        // The dialog is closed even when the task throws or the activity's scope
                        // is cancelled.
                        dialog.dismiss()
                    }
                }
            }
            // Kinds 3 and 5 match no branch and do nothing.
            4 -> if (result.resultCode == Activity.RESULT_OK) {
                activity.lifecycleScope.launchInScope { viewModel.selectCategory("my_voice") }
            }
        }
    }
}
