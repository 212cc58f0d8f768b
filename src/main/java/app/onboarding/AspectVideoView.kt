/*
 * A VideoView that sizes itself to a fixed tall aspect ratio and restarts playback around surface
 * and lifecycle events. The surface callback and VideoLifecycleObserver share savedPosition and
 * surfaceReady: pausing stores the position, and surface creation or resume later seeks back to it
 * and starts. The constructor casts its context to LifecycleOwner, so the view must be created
 * from one.
 */
package app.onboarding

import android.content.Context
import android.view.SurfaceHolder
import android.widget.VideoView
import androidx.lifecycle.LifecycleOwner
import kotlin.math.roundToInt

class AspectVideoView(context: Context) : VideoView(context) {
    /**
     * Playback position in milliseconds, written on pause and read before each restart.
     */
    var savedPosition = 0
    var surfaceReady = false

    init {
        this.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceReady = true
                // Restarts only when not already playing, so a surface created during playback
                // does not jump back.
                if (!isPlaying) {
                    seekTo(savedPosition)
                    start()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceReady = false
                // Releases the player, so the next surfaceCreated starts again from savedPosition.
                stopPlayback()
            }
        })
        (this.context as LifecycleOwner).lifecycle.addObserver(VideoLifecycleObserver(this))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Fill the view at a fixed aspect ratio; the overflowing side is centered by translation
        val measureResult = if (2.167939f > heightSize.toFloat() / widthSize.toFloat()) {
            Triple(widthSize, (widthSize.toFloat() * 2.167939f).roundToInt(), true)
        } else {
            Triple((heightSize.toFloat() / 2.167939f).roundToInt(), heightSize, false)
        }
        this.setMeasuredDimension(measureResult.first, measureResult.second)
        val dx = (widthSize - measureResult.first) / 2
        val dy = (heightSize - measureResult.second) / 2
        // In the example dy is (1920 - 2341) / 2 = -210, so the view moves up 210 px and the
        // overflow is split between top and bottom.
        if (measureResult.third) {
            translationY = dy.toFloat()
        } else {
            translationX = dx.toFloat()
        }
    }
}
