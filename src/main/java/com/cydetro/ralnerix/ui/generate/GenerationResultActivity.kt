package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import app.generation.result.GenerationResultLayout
import app.generation.result.GenerationViewModel
import app.generation.result.PermissionResultListener
import app.generation.result.PromoBannerLayout
import app.generation.result.loadGeneration
import app.media.lockPortraitIfPhone
import app.ui.showDialogWithDefaults
import app.ui.support.launchFromContext
import app.ui.support.launchInLifecycleScope
import com.cydetro.ralnerix.room.RalneRixDatabase
import d.h_2
import d.m_2
import app.intent.a_2
import g.e_2
import g.f_2

class GenerationResultActivity : h_2() {
    private val viewModel = ViewModelLazy(GenerationViewModel::class, { n() }, { g() }, { h() })
    private val resultLauncher = u(PermissionResultListener(this, 0), e_2())
    private val detailLauncher = u(
        PermissionResultListener(this, 1),
        f_2(),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        val generationId = intent.getStringExtra("id")
        val model = viewModel.value
        val record = model.record.value
        when {
            // With no "id" extra, nothing is loaded and the screen shows whatever record the view
            // model already holds.
            generationId == null -> {}
            // The view model outlives rotation, so the same generation already held is kept rather
            // than fetched again.
            record?.generationId == generationId -> {}
            else -> {
                launchInLifecycleScope(model) {
                    loadGeneration(generationId, model)
                }
            }
        }
        setContentView(GenerationResultLayout(this))
        a()
            .a(this, object : m_2(true) {
                override fun a() {
                    if (viewModel.value.isDismissed) {
                        finish()
                    } else {
                        // The dialog is built by reflection, so it needs a public constructor
                        // taking only a Context.
                        val dialog = PromoBannerLayout::class.java
                            .getConstructor(Context::class.java)
                            .newInstance(this@GenerationResultActivity)
                        showDialogWithDefaults(dialog, false)
                    }
                }
            })
    }

    fun handleResult(result: a_2) {
        // Only a result code of -1 passes the result on; any other code leaves this screen open.
        if (result.a == -1) {
            setResult(-1)
            // This calls super.finish directly, so the overridden finish below does not run and
            // the user table is left as it is.
            super.finish()
        }
    }

    override fun finish() {
        // Clearing is launched asynchronously before the activity finishes, so it may complete
        // after the screen is gone.
        launchFromContext {
            RalneRixDatabase.instance.userDao.clear()
        }
        super.finish()
    }

    companion object
}
