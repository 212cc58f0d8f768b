/*
 * Hosts a RecordLayout screen backed by a RecordViewModel that is created lazily from this
 * activity's view model store, and overrides the back action based on recorded time. If the view
 * model reports elapsed time above zero, back opens a VoiceGuideLayout dialog instead of closing;
 * otherwise the activity finishes. A permission launcher is registered during construction, and
 * the view model's recorder holder is released when the activity is destroyed.
 */
package com.cydetro.ralnerix.ui.custom.record

import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import app.fenrania.ui.VoiceGuideLayout
import app.media.FeatureFlags
import app.result.RecordPermissionCallback
import app.ui.showDialogWithDefaults
import app.ui.support.doOnDestroy
import app.widget.RecordLayout
import app.widget.RecordViewModel
import app.base.HostActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.cydetro.ralnerix.R

class RecordActivity : HostActivity() {

    /**
     * Registered as a property initializer so registration happens before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        RecordPermissionCallback(this, 23),
    )

    val viewModel = ViewModelLazy(RecordViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory }, { defaultViewModelCreationExtras })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RecordLayout(this))
        onBackPressedDispatcher
            .addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // A null value counts as 0, so an unset timer lets back finish immediately.
                    val elapsedMillis = viewModel.value.elapsedMillis.value ?: 0L
                    if (elapsedMillis > 0) {
                        val dialog = VoiceGuideLayout(this@RecordActivity)
                        // The button palette depends on the feature flag
                        val colorsRes = if (FeatureFlags.isEnabled) R.array.guide_button_gradient else R.array.hint_button_gradient
                        dialog.setBtnColors(dialog.context.resources.getIntArray(colorsRes))
                        showDialogWithDefaults(dialog)
                    } else {
                        finish()
                    }
                }
            })
        doOnDestroy { viewModel.value.recorderHolder.release() }
    }

    companion object {
        val INITIAL_INDEX = 0
    }
}
