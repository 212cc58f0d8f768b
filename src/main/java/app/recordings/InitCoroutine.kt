/*
 * Watches the song list and, while any record is generating, polls the server every 15 seconds for
 * each pending id, writing successful results back and marking failures. Each list emitted by
 * observeAll replaces the contents of pendingIds, and the polling loop reads that shared set, so a
 * record that stops generating drops out of the next round. fetchJob ensures only one polling loop
 * runs at a time. The loop ends when pendingIds is empty at a wake-up.
 */
package app.recordings

import androidx.lifecycle.viewModelScope
import app.api.ApiClient
import app.api.ApiExecutor
import app.api.getTrainStatus
import app.ralnerix.room.isGenerating
import app.ralnerix.room.isSuccess
import app.ui.support.launchInLifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect

internal object InitCoroutine {
    /**
     * 初始化
     */
    suspend fun SeparationViewModel.run() {
        val dao = RalneRixDatabase.instance.songDao
        // 获取所有歌曲列表
        dao.observeAll().collect { list ->
            val ids = list.filter { it.isGenerating() }.map { it.id }
            pendingIds.clear()
            pendingIds.addAll(ids)
            // A new job starts only when some record is generating and no earlier job is still
            // active; otherwise the running loop picks up the refreshed set on its next round.
            if (ids.isEmpty() || fetchJob?.isActive == true) return@collect
            fetchJob = viewModelScope.launch(Dispatchers.IO) {
                // 每隔 15秒，开始循环查询
                while (isActive) {
                    delay(15_000) // 15秒查询一次
                    if (pendingIds.isEmpty()) return@launch
                    // 遍历pendingIds，依次查询分离状态
                    pendingIds.forEach { id ->
                        launchInLifecycleScope {
                            // 获取status状态
                            val result = ApiExecutor.execute {
                                ApiClient.coverApi.getTrainStatus(id)
                            }
                            val value = result.value
                            if (result.isFailure) {
                                withContext(Dispatchers.Main) {
                                    ToastUtils.show(R.string.separate_failed)
                                }
                                markFailed(id)
                            } else if (value != null && (value.isSuccess() || value.isGenerating())) {
                                // A generating result leaves the record untouched so it is polled
                                // again next round; only a success is written.
                                if (value.isSuccess()) {
                                    // 通知更新DB
                                    dao.update(value)
                                }
                            } else {
                                // 其他状态视为分离失败
                                markFailed(id)
                            }
                        }
                    }
                }
            }
        }
    }
}
