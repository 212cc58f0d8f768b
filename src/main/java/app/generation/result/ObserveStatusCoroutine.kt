/*
 * Collects the task's generation record from the database while the dialog's lifecycle is at least
 * STARTED.
 */
package app.generation.result

import androidx.lifecycle.flowWithLifecycle
import com.cydetro.ralnerix.room.RalneRixDatabase

suspend fun BaseGeneratingLayout.observeStatus(taskId: String) {
    RalneRixDatabase.instance.userDao
        .observeGeneration(taskId)
        .flowWithLifecycle(lifecycle)
        .collect(StatusCollector(this))
}
