/*
 * Loads the generation record with the given id from the database and posts it to recordData,
 * which shareRecording reads.
 */
package app.generation.result

import app.media.setValueOnMainThread
import com.cydetro.ralnerix.room.RalneRixDatabase

suspend fun queryRecord(viewModel: GenerationViewModel, generationId: String) {
    val data = RalneRixDatabase.instance.userDao.getById(generationId)
    viewModel.recordData.setValueOnMainThread(data)
}
