/*
 * Toggles the layout's media player on tap, keeping layout.isPaused, the button icon and a logged
 * play or pause event in step.
 */
package app.generation.result

import android.view.View
import android.widget.ImageView
import app.analytics.EventLogger
import com.cydetro.ralnerix.R

class PlayPauseClickListener(
    val layout: GenerationResultLayout,
    val button: ImageView
) : (View) -> Unit {
    override fun invoke(it: View) {
        // A null player reads as not playing: start is skipped, yet the flag, icon and event still
        // switch to play.
        if (layout.mediaPlayer?.isPlaying == true) {
            layout.mediaPlayer?.pause()
            layout.isPaused = true
            button.setImageResource(R.drawable.ic_play_blacl)
            EventLogger.logEvent("songDetail_play_click", null, null, null, "pause", 14)
        } else {
            layout.mediaPlayer?.start()
            layout.isPaused = false
            button.setImageResource(R.drawable.ic_pause_black)
            EventLogger.logEvent("songDetail_play_click", null, null, null, "play", 14)
        }
    }
}
