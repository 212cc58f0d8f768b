/*
 * Holds the state shared with the polling started from InitCoroutine: the set of generating ids,
 * the active polling job and a running flag. init starts the observation once per ViewModel, and
 * markFailed saves a failure for one id.
 */
package app.recordings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cydetro.ralnerix.room.RalneRixDatabase
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SeparationViewModel: ViewModel() {

    // 正在更新状态的id列表
    val pendingIds = ConcurrentSkipListSet<String>()

    var fetchJob: Job? = null

    // 运行中
    var running = false

    companion object

    /**
     * 初始化
     */
    fun init() {
        if (running) return
        running = true
        viewModelScope.launch(Dispatchers.IO) {
            with(InitCoroutine) { this@SeparationViewModel.run() }
        }
    }

    /**
     * 将记录标记为分离失败并保存
     */
    suspend fun markFailed(id: String) {
        val dao = RalneRixDatabase.instance.songDao
        // An id with no stored record is ignored.
        val record = dao.getById(id) ?: return
        // 标记分离失败
        record.markFailed()
        dao.update(record)
    }

}
