package app.widget

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.base.BaseApp
import app.callback.RecorderCallback
import app.record.RecorderHolder
import app.ui.support.launchInLifecycleScope
import kotlinx.coroutines.delay

/**
 * 录音页 ViewModel，管理录音状态机。
 */
open class RecordViewModel : ViewModel() {

    @Volatile
    var isRecording: Boolean = false

    /**
     * 上次暂停时的累计时长（毫秒），用于继续录音时叠加
     */
    @Volatile
    var savedDuration: Long = 0L

    @Volatile
    var startTime: Long = 0L

    // 录音器封装
    val recorderHolder = RecorderHolder(BaseApp.getInstance(), viewModelScope)

    val isReady = MutableLiveData(false)

    /**
     * 录音进行中（true）或暂停（false）
     */
    val isActive = MutableLiveData(false)

    /**
     * 已录制总时长（毫秒）
     */
    val elapsedMillis = MutableLiveData(0L)

    val tickHandler = RecorderCallback(this, 2)

    val isOverLimit = MutableLiveData(false)

    val isSaved = MutableLiveData(false)

    val volume = MutableLiveData(1.0)

    /**
     * 切换录音状态：开始/停止/暂停/恢复。
     */
    fun toggleRecording() {
        val duration = elapsedMillis.value ?: 0L
        val active = isActive.value ?: false

        recorderHolder.callback = tickHandler
        // A startTime of zero means no recording is under way: none has started yet, or the last
        // one stopped. A paused recording keeps a nonzero startTime, so later taps resume.
        if (startTime == 0L) {
            isRecording = true
            // A new recording counts from zero, also after an earlier one on this screen.
            savedDuration = 0L
            elapsedMillis.postValue(0L)
            startTime = SystemClock.elapsedRealtime()
            recorderHolder.start()
            isActive.postValue(true)
            // 启动 UI 更新循环（独立于录音管理器的计时）
            startTick()
        } else {
            if (active) {
                isRecording = false
                // Storing the elapsed time now lets the tick add it to the new segment after
                // resume.
                savedDuration += SystemClock.elapsedRealtime() - startTime
                // 超过一分钟则结束录音，否则暂停
                if (duration > 60000L) {
                    stopRecording()
                } else {
                    recorderHolder.pause()
                }
                // 更新状态
                isActive.postValue(false)
            } else {
                recorderHolder.resume()
                // Resetting startTime makes the next segment count from now, with earlier time
                // carried in savedDuration.
                startTime = SystemClock.elapsedRealtime()
                // 更新状态
                isActive.postValue(true)
                isRecording = true
            }
        }
    }

    private fun startTick() {
        launchInLifecycleScope {
            // Runs for the lifetime of the scope and polls every 160 ms; while paused it only
            // waits.
            repeat(Int.MAX_VALUE) {
                if (isRecording) {
                    val duration = elapsedMillis.value ?: 0L
                    // Total is the current segment plus earlier segments, e.g. 5000 ms saved plus
                    // 3000 ms since resume gives 8000.
                    val total = SystemClock.elapsedRealtime() + savedDuration - startTime
                    // 仅在秒数增加时刷新
                    if (duration == 0L || total / 1000 > duration / 1000) {
                        elapsedMillis.postValue(total)
                    }
                    // 1200000 ms is 20 minutes.
                    if (total > 1200_000L) {
                        // 超过最大录音时长（20分钟），自动停止
                        isActive.postValue(false)
                        isRecording = false
                        stopRecording()
                    }
                }
                delay(160L)
            }
        }
    }

    private fun stopRecording() {
        // The recorder is finished with this recording; the next toggle starts a new one.
        startTime = 0L
        launchInLifecycleScope {
            recorderHolder.stop()
        }
    }

    companion object {
        const val STATE_IDLE = 0
    }
}
