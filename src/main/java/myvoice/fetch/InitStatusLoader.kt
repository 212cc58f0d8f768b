/*
 * Keeps a once-a-minute poll of generating tasks in step with the task table. Each emission of the
 * observed records replaces the view model's trainingIds with the ids of records still generating.
 * When that list is non-empty and no job is active, it starts a poll job on the IO dispatcher that
 * launches one FetchStatusAction per id.
 */
package myvoice.fetch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.ui.support.launchInLifecycleScope
import com.cydetro.ralnerix.room.RalneRixDatabase
import app.ralnerix.room.isGenerating

class InitStatusLoader(private val viewModel: MyVoiceViewModel) {
    suspend operator fun invoke() {
        RalneRixDatabase.getInstance().taskDao
            .observeAll()
            .collect { records ->
                val trainIds: MutableList<String?> = ArrayList()
                for (record in records.filter { it.isGenerating() }) {
                    val trainId = record.trainId
                    Log.d("inner-log", trainId ?: "null")
                    trainIds.add(trainId)
                }
                // The shared list is cleared and refilled in place, so a running poll job sees the
                // new ids on its next pass.
                viewModel.trainingIds.run {
                    clear()
                    addAll(trainIds)
                }
                if (trainIds.isNotEmpty()) {
                    // A live job already reads the updated list, so no second job is started.
                    if (viewModel.pollJob?.isActive == true) {
                        return@collect
                    }
                    viewModel.pollJob =
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            while (isActive) {
                                // Poll only if the collection is not empty
                                delay(60_000) // Wait for 1 minute
                                // This check comes after the delay, so the job ends once the list
                                // empties, and a later non-empty emission starts a new job.
                                if (viewModel.trainingIds.isEmpty()) break
                                for (trainId in viewModel.trainingIds) {
                                    val taskId = trainId!!
                                    viewModel.launchInLifecycleScope {
                                        FetchStatusAction(
                                            viewModel,
                                            taskId
                                        ).run()
                                    }
                                }
                            }

                        }
                }
            }
    }
}
