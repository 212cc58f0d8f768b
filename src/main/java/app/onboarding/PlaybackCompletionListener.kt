/*
 * Loops a card's video: at the end it seeks to the card's current seekPosition and starts again.
 */
package app.onboarding

import android.media.MediaPlayer

class PlaybackCompletionListener(
    private val cardView: VideoCardView,
    private val videoView: AspectVideoView
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer) {
        val seekPosition = cardView.seekPosition
        player.seekTo(seekPosition)
        videoView.start()
    }
}
