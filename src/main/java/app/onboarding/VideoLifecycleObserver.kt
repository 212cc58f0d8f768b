/*
 * Ties the video to the owner's lifecycle: saves the position and pauses on pause, and on resume
 * seeks back and restarts only if the surface still exists.
 */
package app.onboarding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class VideoLifecycleObserver(val videoView: AspectVideoView) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        if (videoView.surfaceReady) {
            videoView.seekTo(videoView.savedPosition)
            videoView.start()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        videoView.savedPosition = videoView.currentPosition
        videoView.pause()
    }
}
