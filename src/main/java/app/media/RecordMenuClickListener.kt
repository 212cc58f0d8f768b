package app.media

import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import app.api.ApiClient
import app.api.ApiExecutor
import app.ralnerix.room.SeparationRecord
import app.ui.support.DeviceIds
import app.ui.support.dpToPx
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The separation row's menu (menu_item_act): rename asks for a new title and renames the record on
 * the server and here (renameRecord); delete deletes it on the server, then the local row.
 */
class RecordMenuClickListener(
    private val record: SeparationRecord,
    private val scope: CoroutineScope,
    private val anchor: ImageView,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: android.view.MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_rename -> askTitle()
            R.id.menu_delete -> scope.launch { delete() }
            else -> return false
        }
        // True marks the click as handled. Other ids return false above, so the menu passes them
        // on.
        return true
    }

    private fun askTitle() {
        val context = anchor.context
        val input = EditText(context).apply {
            setText(record.title)
            setSingleLine()
            setPadding(20.dpToPx(), 16.dpToPx(), 20.dpToPx(), 16.dpToPx())
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.separation_rename_title)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val title = input.text.toString().trim()
                // A blank or whitespace-only title is ignored, and the dialog closes with no
                // change.
                if (title.isNotEmpty()) scope.launch { renameRecord(record, title) }
            }
            .show()
    }

    private suspend fun delete() {
        val result = ApiExecutor.execute {
            ApiClient.coverApi.deleteSeparation(record.id, DeviceIds.getImei(), FeatureFlags.keyFrom)
        }
        // The local row is deleted only after the server has deleted the record, so a failed call
        // leaves the list as it was.
        if (result.isSuccess) {
            RalneRixDatabase.instance.songDao.delete(record)
        } else {
            // The toast is shown on the main thread, whatever dispatcher the scope runs on.
            withContext(Dispatchers.Main) { ToastUtils.show(result.message) }
        }
    }
}
