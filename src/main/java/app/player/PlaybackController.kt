package app.player

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.media.setValueOnMainThread
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the stems of one separation as one track: every stem's player starts, pauses and seeks
 * together. [playing] is the play state; [progress] the position in ms, moved on by
 * [updateRunnable] while the stems play.
 */
class PlaybackController(
    val playing: MutableLiveData<Boolean>,
    val progress: MutableLiveData<Int>,
) {
    val players: MutableList<ActivePlayer> = CopyOnWriteArrayList()

    val handler = Handler(Looper.getMainLooper())

    /** Reads the position every 200 ms; stops once no player is left. */
    val updateRunnable: Runnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            val first = players.firstOrNull() ?: return
            if (first.player.isPlaying) progress.setValueOnMainThread(first.player.currentPosition)
            handler.postDelayed(this, 200)
        }
    }

    /**
     * Brings every stem's player in line with its track (its volume, none while muted) and starts
     * it from its current position; [playing] is left to the caller.
     */
    fun refresh() {
        players.forEach {
            val gain = if (it.playingTrack.active) it.playingTrack.volume / 100f else 0f
            it.player.setVolume(gain, gain)
            it.player.start()
        }
    }

    fun play() {
        refresh()
        playing.setValueOnMainThread(true)
    }

    fun pause() {
        players.forEach { if (it.player.isPlaying) it.player.pause() }
        playing.setValueOnMainThread(false)
    }

    fun toggle() = if (playing.value == true) pause() else play()

    fun seekTo(positionMs: Int) {
        players.forEach { it.player.seekTo(positionMs) }
        progress.setValueOnMainThread(positionMs)
    }

    /** Called as each stem ends; once none plays, the track goes back to its start, paused. */
    fun onPlaybackCompleted() {
        if (players.any { it.player.isPlaying }) return
        pause()
        seekTo(0)
    }
}
