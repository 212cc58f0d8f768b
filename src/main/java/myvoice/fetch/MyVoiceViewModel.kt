package myvoice.fetch

import androidx.lifecycle.ViewModel
import app.api.ApiExecutor
import com.cydetro.ralnerix.room.RalneRixDatabase
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.Job

class MyVoiceViewModel : ViewModel() {
    companion object

    var pollJob: Job? = null
    var loading = false
    val trainingIds = ConcurrentSkipListSet<String>()

    /**
     * The record is marked failed before it is deleted, so anything holding that object sees the
     * failed state.
     */
    suspend fun deleteVoice(modelId: String) {
        val db = RalneRixDatabase.getInstance()
        db.taskDao.getById(modelId)
            ?.apply { markFailed() }
            ?.run {
                db.taskDao.delete(this)
            }
    }

    suspend fun updateVoice(modelId: String): Boolean {
        // Returns true only when the request produced a value and the local record was then
        // replaced by it; a null value leaves the database unchanged.
        return ApiExecutor.execute { QuerySuccessStatus(modelId)() }.value?.run {
            updateModelId()
            RalneRixDatabase.getInstance().taskDao.insert(this)
        } != null
    }
}
