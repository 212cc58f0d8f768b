package app.onboarding

import android.media.MediaPlayer
import android.util.Log

/** A tutorial video that cannot play leaves its card's texts on screen, without the error dialog. */
class VideoErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.w("VideoCardView", "tutorial video failed: $what/$extra")
        return true
    }
}
