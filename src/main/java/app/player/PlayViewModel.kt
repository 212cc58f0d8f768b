package app.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.room.SeparationRecord
import app.utils.PurchaseUtils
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
    /**
     * The controller shares the playing and progress LiveData, so both always see the same values.
     */
    val playbackController = PlaybackController(playing, progress)

    /**
     * Applies the purchase utility to every player file concurrently in the given scope, in player
     * order; null results are dropped.
     */
    suspend fun loadPlayers(scope: CoroutineScope) = PurchaseUtils.getInstance().let { app ->
            collectFiles().map { scope.async { app(it) } }.awaitAll().filterNotNull()
        }

    fun collectFiles(): List<File> {
        return playbackController.players.map { File(it.filePath) }
    }
}
