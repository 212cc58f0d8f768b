package app.player

import android.app.Activity
import android.media.MediaPlayer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ralnerix.room.SeparationRecord
import app.recordings.StemType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// PlayViewModel's players set up again for a recreated screen, and playback tied to the screen's lifecycle.

/**
 * Sets the players up again for the record the view model already holds (the activity was made
 * anew): the stems keep their volumes and the track its position and play state.
 */
suspend fun PlayViewModel.initPlayer(record: SeparationRecord) {
    val states = tracks.value ?: record.serviceTypeEnum.value?.tracks.orEmpty().map { TrackState(it) }
    withContext(Dispatchers.Main) { tracks.value = states }
    val loaded = withContext(Dispatchers.IO) {
        File(record.destPath).listFiles().orEmpty().mapNotNull { file ->
            val state = states.firstOrNull { it.track == StemType.entries.firstOrNull { t -> t.name == file.nameWithoutExtension } }
                ?: return@mapNotNull null
            val player = MediaPlayer()
            player.setDataSource(file.absolutePath)
            player.prepare()
            player.setOnCompletionListener(CompletionListener(this@initPlayer))
            ActivePlayer(state, player, file.absolutePath)
        }
    }
    if (loaded.isEmpty()) return
    withContext(Dispatchers.Main) {
        with(playbackController) {
            players.addAll(loaded)
            refresh()
            seekTo(progress.value ?: 0)
            if (playing.value == false) pause()
            handler.post(updateRunnable)
        }
        duration.value = loaded.maxOf { it.player.duration }
    }
}

/**
 * Ties playback to the screen: it pauses when the screen is left (not when it is only made anew)
 * and stops updating when closed.
 */
fun PlayViewModel.bindLifecycle(owner: LifecycleOwner) {
    owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            if ((owner as? Activity)?.isChangingConfigurations == true) return
            if (playing.value == true) playbackController.pause()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            playbackController.handler.removeCallbacks(playbackController.updateRunnable)
        }
    })
}
