/*
 * Forwards every MediaPlayer completion to the view model's playback controller, without saying
 * which player finished.
 */
package app.player

import android.media.MediaPlayer

class CompletionListener(
    private val viewModel: PlayViewModel
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        viewModel.playbackController.onPlaybackCompleted()
    }

}
