package app.ui.promo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import app.widget.RecordViewModel as RecorderViewModel

/**
 * The sing test's model (JalteDorActivity and its panels): the record screen's recorder and its
 * toggle under the names the panels read, the microphone's loudness as [amplitude] for the live
 * wave, and the recording itself as the result the test shares.
 */
class RecordViewModel : RecorderViewModel() {
    /** Recording (true) or paused/stopped (false). */
    val recording: LiveData<Boolean> get() = isActive

    /** The recorded time, in milliseconds. */
    val duration: LiveData<Long> get() = elapsedMillis

    /** The loudness of the last piece recorded, 0..100. */
    val amplitude: LiveData<Double> get() = volume

    /** The file the screen is to share; null once shared. */
    val sharedFile = MutableLiveData<File?>()

    init {
        recorderHolder.onLevel = { volume.postValue(it) }
    }

    /** Start, pause, go on or (past a minute) finish, as the record button's taps do. */
    fun onRecordClick() = toggleRecording()

    /** Hands the finished recording to the screen to share. */
    fun shareResult() {
        recorderHolder.file?.takeIf { it.exists() }?.let { sharedFile.postValue(it) }
    }
}
