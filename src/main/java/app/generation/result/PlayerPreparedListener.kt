/*
 * When preparation ends, starts the layout's player, shows its length, sizes the progress bar in
 * milliseconds and schedules progressUpdater after 160 ms.
 */
package app.generation.result

import android.media.MediaPlayer
import app.media.formatDuration

class PlayerPreparedListener(val layout: GenerationResultLayout) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        layout.mediaPlayer?.start()
        // Milliseconds become whole seconds, e.g. 95500 gives 95; a null player shows "00:00".
        layout.durationText.text = layout.mediaPlayer
            ?.duration
            ?.let { formatDuration(it / 1000) }
            ?: "00:00"
        layout.progressBar.max = layout.mediaPlayer?.duration ?: 0
        layout.postDelayed(layout.progressUpdater, 160L)
    }
}
