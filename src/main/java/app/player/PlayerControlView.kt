package app.player

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import app.media.formatDuration
import app.ui.support.dpToPx
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R

/**
 * The player's controls under the stem list: the position bar (drag to seek), the time played and
 * the length, and the play/pause button. Shares the activity's PlayViewModel with PlayView.
 */
class PlayerControlView(context: Context) : LinearLayout(context) {
    private val viewModel: PlayViewModel by (context as ComponentActivity).viewModels()

    val seekBar = SeekBar(context)
    val positionView = TextView(context)
    val durationView = TextView(context)
    val playButton = AppCompatImageView(context)

    init {
        orientation = VERTICAL
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val times = LinearLayout(context)
        listOf(positionView, durationView).forEach {
            it.setTextColor(Color.WHITE)
            it.textSize = 12f
            times.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        durationView.gravity = Gravity.END
        addView(times, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        playButton.scaleType = ImageView.ScaleType.CENTER
        playButton.setBackgroundResource(R.drawable.player_button_background)
        addView(playButton, LayoutParams(dpToPx(56), dpToPx(56)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = dpToPx(8)
        })
        playButton.setOnDebouncedClickListener { viewModel.playbackController.toggle() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) viewModel.playbackController.seekTo(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        val owner = context as ComponentActivity
        viewModel.playing.observe(owner) {
            playButton.setImageResource(if (it) R.drawable.ic_pause_black else R.drawable.ic_play_blacl)
        }
        viewModel.progress.observe(owner) {
            seekBar.progress = it
            positionView.text = formatDuration(it / 1000)
        }
        viewModel.duration.observe(owner) {
            seekBar.max = it
            durationView.text = formatDuration(it / 1000)
        }
    }
}
