/*
 * Opens a player screen for the record named by the intent's "id" extra. If the ViewModel already
 * holds that record, for example after a configuration change, only the player is re-initialized.
 * Otherwise the record is loaded in a lifecycle-scoped job. The ViewModel is then bound to this
 * activity's lifecycle and PlayView is set as the content.
 */
package com.cydetro.ralnerix.ui.separation.play

import android.os.Bundle
import androidx.activity.viewModels
import app.base.HostActivity
import app.media.lockPortraitIfPhone
import app.player.PlayView
import app.player.PlayViewModel
import app.player.LoadRecordJob
import app.player.bindLifecycle
import app.player.initPlayer
import app.ui.support.launchFromContext
import app.ui.support.launchInLifecycleScope

class PlayActivity : HostActivity() {
    companion object {
        const val DEFAULT_INT = 0
    }

    private val viewModel by viewModels<PlayViewModel>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        lockPortraitIfPhone(this)
        val layout = PlayView(this)

        val id = intent.getStringExtra("id")
        //we only load new data when the id changes.
       val record=viewModel.record.value
        // For example, when the held record has id "a" and the intent also asks for "a", no reload
        // happens.
        if (record!=null&&record.id==id)
        {
            launchFromContext(this) {
                viewModel.initPlayer(record)
            }
        }else{
            viewModel.run{
                // With no id extra, nothing is loaded and the view shows whatever state the
                // ViewModel has.
                if (id!=null)
                    launchInLifecycleScope { LoadRecordJob(id, viewModel)() }

            }
        }

        viewModel.bindLifecycle(this)
        setContentView(layout)
    }

}
