/*
 * Shows one track's on/off image, volume bar and name, and keeps the assigned TrackState and the
 * matching MediaPlayer's volume in step with them. Tapping the image toggles the enabled state,
 * which updates the TrackState and moves the bar. Every progress change then sends the level to
 * the player whose track is the same object. A user drag also shows the number in a bubble above
 * the thumb, and the bubble fades out over a second.
 */
package app.player

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.fillDrawable
import app.ui.support.getColorCompat
import app.ui.support.getDrawableCompat
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.selectorDrawable
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedBackground
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R

class VolumeSlider(context: Context) : ViewGroup(context) {
    private val viewModel: PlayViewModel by (this.context as ComponentActivity).viewModels()

    val title: AppCompatTextView
    private val value: AppCompatTextView
    private val fader: ObjectAnimator
    val imageView: AppCompatImageView
    private val seekBar: SeekBar
    /**
     * Stays null until assigned; while it is null, setEnabled changes only the view's own state,
     * and volume changes reach no player.
     */
    var track: TrackState? = null

    init {

        val radius = 44

        imageView = ViewFactory.imageView(
            this,
            radius.dpToPx(),
            radius.dpToPx()
        ) {
            setMargins(left = 14.dpToPx())
            fillDrawable()
            setOnDebouncedClickListener {
                this@VolumeSlider.isEnabled = !this@VolumeSlider.isEnabled
            }
        }

        seekBar = SeekBar(context).apply {
            layoutParams =
                MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setMargins(right = 20.dpToPx())
            progressDrawable = getDrawableCompat(R.drawable.volume_progress)
            thumb = selectorDrawable(R.drawable.volume_thumb_on, R.drawable.volume_thumb_off)

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // Also runs for changes made in code, such as setProgress in setEnabled, so the
                // player follows both; only user drags show the bubble.
                override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
                    this@VolumeSlider.setVolume(progress)

                    if (!fromUser) return

                    value.text = progress.toString()

                    val thumbRect = sb.thumb.bounds
                    // Centres the bubble on the thumb's right edge: bar left 100, thumb left 50
                    // and width 40, and bubble width 68 give 100 + 90 - 34 = 156.
                    val x = sb.left + thumbRect.left + thumbRect.width() - value.measuredWidth / 2
                    // Puts the bubble's outer box just above the top of the bar.
                    val y = sb.top - value.getOuterHeight()
                    value.layoutAtStart(x, y)


                    // Restarting the fade on every change keeps the bubble visible until one
                    // second after the last move.
                    fader.apply {
                        if (isRunning) {
                            cancel()
                        }
                        start() // Starts fading
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }.also(::addView)


        title = ViewFactory.textView(this, init = TrackLabelStyle)

        value = ViewFactory.textView(this, 34.dpToPx(), 20.dpToPx(), init = ValueLabelStyle)

        // Fades the bubble's alpha from 1 to 0 over 1000 ms; each start makes it fully visible
        // again first.
        fader = ObjectAnimator.ofFloat(value, "alpha", 1f, 0f).apply { duration = 1000 }

        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70.dpToPx())
    }

    private object TrackLabelStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) = with(view) {
            // Enabled titles use the done colour; the empty state set matches every state, so it
            // must come last.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf()
            )
            val colors = intArrayOf(
                getColorCompat(R.color.status_done_text),
                getColorCompat(R.color.stem_name_muted)
            )
            setTextColor(ColorStateList(states, colors))
            textSize = 14f
        }

    }

    private object ValueLabelStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) = with(view) {
            setMargins(bottom = 4.dpToPx())
            textSize = 12f
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
            setRoundedBackground(color = Color.WHITE, radius = 10.dpToPxFloat())
        }

    }

    /**
     * Enabling an inactive track turns it on at volume 50 and keeps an active track's volume;
     * disabling marks it inactive at 0. The bar then animates to that volume, and the progress
     * change that follows sets the player's level.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val trackState = track ?: return
        trackState.apply {
            if (enabled) {
                if (!active) {
                    active = true
                    volume = 50
                }
            } else {
                active = false
                volume = 0
            }
        }
        imageView.isSelected = enabled
        seekBar.isSelected = enabled
        seekBar.isEnabled = enabled
        title.isEnabled = enabled
        seekBar.setProgress(trackState.volume, true)
    }

    private fun setVolume(value: Int) {
        // Finds the player by identity of the track object, not by equality; if nothing matches,
        // nothing changes.
        val trackState = track ?: return
        viewModel.playbackController.players
            .firstOrNull { it.playingTrack.track === trackState.track }
            ?.let {
                it.playingTrack.run {
                    // Only an active playing track stores the new level; the player's volume is
                    // set either way, with 50 becoming 0.5 on both channels.
                    if (active) {
                        volume = value

                    }
                }
                val volume = value / 100f
                it.player.setVolume(volume, volume)
            }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        imageView.layoutWithGravity(
            (imageView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            0,
            Gravity.CENTER_VERTICAL
        )

        seekBar.layoutWithGravity(
            imageView.right + ((seekBar.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            0,
            Gravity.CENTER_VERTICAL
        )

        seekBar.run {
            // Lines the title up with the bar's padded start and centres it in the space above the
            // bar: a bar top of 30 and a title height of 20 give y 5.
            title.layoutWithGravity(
                (left + paddingLeft),
                (top - title.measuredHeight) / 2,
                Gravity.START
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureChild(imageView, widthMeasureSpec, heightMeasureSpec)
        // The bar gets the width left over after the image's outer width.
        measureChildWithMargins(seekBar, widthMeasureSpec, imageView.getOuterWidth(), heightMeasureSpec, 0)
        measureChild(title, widthMeasureSpec, heightMeasureSpec)
        // The bubble is measured here but placed only from onProgressChanged, which uses this
        // measured width.
        measureChild(value, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
