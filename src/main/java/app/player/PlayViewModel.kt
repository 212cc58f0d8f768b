/*
 * Holds the playback screen's live state (duration, record, track list, playing flag and progress)
 * plus a controller that shares the playing and progress data and owns the loaded players.
 */
package app.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.room.SeparationRecord
import app.base.BaseApp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class PlayViewModel : ViewModel() {
    val duration = MutableLiveData(0)
    val record = MutableLiveData<SeparationRecord>()
    val tracks = MutableLiveData<List<TrackState>>()
    val playing = MutableLiveData(true)
    val progress = MutableLiveData(0)
    val playbackController = PlaybackController(playing, progress)

    /**
     * Converts every player file to MP3 concurrently in the given scope, in player
     * order; null results are dropped.
     */
    suspend fun convertFilesToMp3(scope: CoroutineScope) = BaseApp.getInstance().let { app ->
            collectFiles().map { scope.async { convertToMp3(it, app) } }.awaitAll().filterNotNull()
        }

    /**
     * Paths come from the controller's players, so the list is empty until a load has added some.
     */
    fun collectFiles(): List<File> {
        return playbackController.players.map { File(it.filePath) }
    }
}
