/*
 * Loads a stored record by id and builds one prepared MediaPlayer per stem file in its output
 * directory. The track list is published first. The files are then prepared concurrently on the IO
 * dispatcher and matched to tracks by file name. They are handed to the shared playback controller
 * and synced to the current progress and playing flag, and the longest duration is posted last.
 */
package app.player

import android.media.MediaPlayer
import app.recordings.StemType
import com.cydetro.ralnerix.room.RalneRixDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal class LoadRecordJob(
    private val recordId: String,
    private val viewModel: PlayViewModel
) {
    suspend operator fun invoke() {
        // An unknown id ends the job without changing any view model state.
        val record = RalneRixDatabase.getInstance().songDao.getById(recordId) ?: return
        viewModel.record.postValue(record)

        // A null service type yields an empty track list.
        val tracks = record.serviceTypeEnum.value?.tracks ?: arrayOf()
        val trackStates = tracks.map { TrackState(it) }

        // Assigned synchronously on the main thread rather than posted, so the IO tasks below can
        // already read the list when they start.
        withContext(Dispatchers.Main) {
            viewModel.tracks.value = trackStates
        }

        withContext(Dispatchers.IO) {
            val file = File(record.destPath)
            if (file.exists() && file.isDirectory) {
                file.listFiles()?.map { item ->
                    val filePath = item.absolutePath
                    async {
                        val states =
                            viewModel.tracks.value ?: return@async null
                        // The stem type is taken from the last path segment of the file
                        val trackName = filePath.substringBeforeLast(".")
                        // For example, /dir/bass.wav becomes /dir/bass and then bass; a name
                        // matching no StemType constant makes valueOf throw, and awaitAll rethrows
                        // it.
                        val stemName = trackName.substringAfterLast(
                            '/',
                            trackName
                        )
                        val type = StemType.valueOf(stemName)
                        val player = MediaPlayer()
                        player.setDataSource(filePath)
                        player.prepare()
                        player.setOnCompletionListener(CompletionListener(viewModel))
                        val state = states.firstOrNull { it.track == type }
                            ?: return@async null
                        ActivePlayer(state, player, filePath)
                    }
                }?.awaitAll()?.filterNotNull()?.also {
                    with(viewModel.playbackController) {
                        // With nothing matched, the controller is left untouched.
                        if (it.isEmpty())
                            return@with
                        players.addAll(it)
                        refresh()
                        seekTo(progress.value ?: 0)
                        // Only an explicit false pauses; a null playing value leaves playback
                        // running.
                        if (playing.value == false) {
                            pause()
                        }
                        handler.post(updateRunnable)
                    }
                }
            }
        }

        // Total duration is the longest of all loaded tracks
        viewModel.duration.postValue(
            viewModel.playbackController.players.maxOfOrNull { it.player.duration } ?: 0
        )
    }
}
