/*
 * Displays one generation in GenerationResultLayout after locking portrait on phones. It loads the
 * record named by the "id" extra into GenerationViewModel only when the model does not already
 * hold that id. Back finishes once the view model reports dismissed; otherwise it shows a
 * PromoBannerLayout dialog. Two result launchers share PermissionResultListener callbacks, tagged
 * 0 and 1. The overridden finish starts clearing the user DAO before closing, while handleResult
 * closes through super.finish and so skips that clearing.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import app.generation.result.GenerationResultLayout
import app.generation.result.GenerationViewModel
import app.generation.result.PermissionResultListener
import app.generation.result.PromoBannerLayout
import app.generation.result.loadGeneration
import app.generation.result.record
import app.generation.result.isDismissed
import app.media.lockPortraitIfPhone
import app.ui.showDialogWithDefaults
import app.ui.support.launchFromContext
import app.ui.support.launchInLifecycleScope
import com.cydetro.ralnerix.room.RalneRixDatabase
import app.base.HostActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

class GenerationResultActivity : HostActivity() {
    val viewModel = ViewModelLazy(GenerationViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory }, { defaultViewModelCreationExtras })
    val resultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission() as ActivityResultContract<String, Any>, PermissionResultListener(this, 0))
    val detailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult() as ActivityResultContract<android.content.Intent, Any>,
        PermissionResultListener(this, 1),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        val generationId = intent.getStringExtra("id")
        val model = viewModel.value
        val record = model.record.value
        when {
            // Without an id nothing is loaded, and the layout shows whatever the model already
            // holds.
            generationId == null -> {}
            // A view model kept across a configuration change may already hold this record, so the
            // reload is skipped.
            record?.generationId == generationId -> {}
            else -> {
                launchInLifecycleScope(model) {
                    loadGeneration(generationId, model)
                }
            }
        }
        setContentView(GenerationResultLayout(this))
        onBackPressedDispatcher
            .addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (viewModel.value.isDismissed) {
                        finish()
                    } else {
                        // The dialog is created reflectively through its single Context
                        // constructor. If that constructor is absent, this throws at runtime.
                        val dialog = PromoBannerLayout::class.java
                            .getConstructor(Context::class.java)
                            .newInstance(this@GenerationResultActivity)
                        showDialogWithDefaults(dialog, false)
                    }
                }
            })
    }

    fun handleResult(result: ActivityResult) {
        // -1 is Activity.RESULT_OK. Any other result code leaves the activity open.
        if (result.resultCode == -1) {
            setResult(-1)
            // Calling super.finish directly bypasses the override below, so the DAO is not cleared
            // on this path.
            super.finish()
        }
    }

    override fun finish() {
        // Every other finish path, including back after dismissal, starts the user DAO clear here
        // before the activity closes.
        launchFromContext {
            RalneRixDatabase.instance.userDao.clear()
        }
        super.finish()
    }

    companion object
}
