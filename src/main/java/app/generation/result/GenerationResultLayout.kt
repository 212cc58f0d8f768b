package app.generation.result

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.media.formatDuration
import app.media.shareFile
import app.media.withResizeParam
import app.ui.support.ViewFactory
import app.ui.support.applyRipple
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.launchFromContext
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedBackground
import com.bumptech.glide.Glide
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.google.android.material.imageview.ShapeableImageView
import java.io.File

/**
 * The result screen: the cover's card, its player (the file is fetched and plays when it is
 * ready), and what can be done with it: save, share (Facebook, Instagram, any app), share as a
 * video, send to separation.
 */
class GenerationResultLayout(context: Context) : LinearLayout(context) {
    /**
     * Only works in a GenerationResultActivity; any other context throws ClassCastException.
     */
    private val activity = context as GenerationResultActivity
    val viewModel: GenerationViewModel = activity.viewModel.value
    /**
     * Reads the live data at each call, so it is null until a record is loaded.
     */
    val record: GenerationRecord? get() = viewModel.recordData.value

    var mediaPlayer: MediaPlayer? = null
    /** The user paused; leaving and coming back doesn't resume then. */
    var isPaused = false
    /**
     * The file the current player was built for. preparePlayer skips rebuilding for the same file.
     */
    private var playerFile: File? = null
    /**
     * Set in onStop when playback was running, and cleared at the next onStart.
     */
    private var resumeOnStart = false

    private val topBar = row(Gravity.CENTER_VERTICAL)
    val backButton = ViewFactory.imageView(topBar, 44.dpToPx(), 44.dpToPx()) {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_result_back)
        applyRipple()
        setOnDebouncedClickListener(BackPressClickListener(context))
    }
    val coverImage: ShapeableImageView = ViewFactory.shapeableImageView(240.dpToPx(), 240.dpToPx(), this) {
        setMarginsWithDefaults(top = 24.dpToPx())
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(Color.DKGRAY)
    }
    val titleView = text(20f, 600, Color.WHITE).apply { setMarginsWithDefaults(top = 20.dpToPx()) }
    val subtitleView = text(14f, 400, Color.LTGRAY).apply { setMarginsWithDefaults(top = 4.dpToPx()) }

    private val progressRow = row(Gravity.CENTER_VERTICAL).apply { setMarginsWithDefaults(top = 24.dpToPx()) }
    val positionText = ViewFactory.textView(progressRow) { smallTime() }
    val progressBar: SeekBar = SeekBar(context).also { bar ->
        progressRow.addView(bar, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags seek the player. progressUpdater's own writes arrive with fromUser
                // false, so they don't seek back. Progress is in milliseconds, like
                // currentPosition.
                if (fromUser) mediaPlayer?.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
    val durationText = ViewFactory.textView(progressRow) { smallTime() }
    val playButton = ViewFactory.imageView(this, 64.dpToPx(), 64.dpToPx()) {
        setMarginsWithDefaults(top = 12.dpToPx())
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_play_blacl)
        setRoundedBackground(32.dpToPxFloat(), Color.WHITE)
    }

    /** Moves the bar and the time while a player exists; 160 ms steps, as the player starts it. */
    val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            // Stops the loop once the player is released and set to null.
            val player = mediaPlayer ?: return
            progressBar.progress = player.currentPosition
            // Milliseconds to whole seconds: 95400 ms shows as 95 s.
            positionText.text = formatDuration(player.currentPosition / 1000)
            // Keeps at most one pending run, so starting the loop twice doesn't double its rate.
            removeCallbacks(this)
            postDelayed(this, 160L)
        }
    }

    private val actionsRow = row(Gravity.CENTER).apply { setMarginsWithDefaults(top = 24.dpToPx()) }
    /**
     * The index passed with each action (0 to 3) goes to ActionClickListener.
     */
    val saveView = action(R.string.result_save, 0) { file ->
        context.launchFromContext { saveFileAndToast(context, file, this@GenerationResultLayout) }
    }
    /**
     * Facebook and Instagram get the share video. Only "more" shares the audio file itself.
     */
    val facebookView = action(R.string.result_facebook, 1) {
        viewModel.shareRecording({ video -> shareToApp(context, video, VIDEO_MIME, FACEBOOK_PACKAGE) }, context)
    }
    val instagramView = action(R.string.result_instagram, 2) {
        viewModel.shareRecording({ video -> shareToApp(context, video, VIDEO_MIME, INSTAGRAM_PACKAGE) }, context)
    }
    val moreView = action(R.string.result_more, 3) { file -> shareFile(context, file, AUDIO_MIME) }

    val shareVideoView = button(R.string.result_share_video).apply {
        setOnDebouncedClickListener { viewModel.shareRecording({ video -> shareFile(context, video, VIDEO_MIME) }, context) }
    }
    val separateView = button(R.string.result_separate).apply {
        setOnDebouncedClickListener(SeparationClickListener(this@GenerationResultLayout, context))
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.rgb(16, 16, 20))
        setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 16.dpToPx())
        playButton.setOnDebouncedClickListener(PlayPauseClickListener(this, playButton))
        // Tied to the activity's lifecycle, so updates stop when it is destroyed.
        viewModel.recordData.observe(activity) { bind(it) }
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                val player = mediaPlayer ?: return
                // Read before pausing, because isPlaying is false afterwards.
                resumeOnStart = player.isPlaying
                if (player.isPlaying) player.pause()
            }

            override fun onStart(owner: LifecycleOwner) {
                // A pause the user made is kept, even when playback was running at onStop.
                if (resumeOnStart && !isPaused) mediaPlayer?.start()
                resumeOnStart = false
            }

            override fun onDestroy(owner: LifecycleOwner) = releasePlayer()
        })
    }

    private fun bind(data: GenerationRecord?) {
        if (data == null) return
        titleView.text = data.srcTitle
        subtitleView.text = data.modelName
        if (data.modelAvatar.isNotEmpty()) {
            Glide.with(coverImage).load(withResizeParam(data.modelAvatar)).into(coverImage)
        }
        // The null check stops every record update from fetching again. Only successful
        // generations have a file to play.
        if (mediaPlayer == null && data.isSuccess()) viewModel.fetchFile({ preparePlayer(it) }, context)
    }

    /** Plays [file] once it is prepared (PlayerPreparedListener starts it). */
    private fun preparePlayer(file: File) {
        // File equality compares paths, so the same path keeps the running player.
        if (mediaPlayer != null && playerFile == file) return
        // Frees the old player and stops the updater before a new player takes their place.
        releasePlayer()
        playerFile = file
        val prepared = PlayerPreparedListener(this)
        mediaPlayer = MediaPlayer().apply {
            setDataSource(file.path)
            setOnPreparedListener { player ->
                prepared.onPrepared(player)
                // The user may have paused while preparation ran; that pause wins over autoplay.
                if (isPaused) player.pause() else playButton.setImageResource(R.drawable.ic_pause_black)
            }
            setOnCompletionListener {
                // A finished track counts as paused, so returning to the screen doesn't restart
                // it.
                isPaused = true
                playButton.setImageResource(R.drawable.ic_play_blacl)
            }
            // Prepares off the main thread; the prepared listener runs when it is ready.
            prepareAsync()
        }
    }

    private fun releasePlayer() {
        removeCallbacks(progressUpdater)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the progress loop stops here. The player itself is released in onDestroy.
        removeCallbacks(progressUpdater)
    }

    /**
     * Each row adds itself to this layout at creation, so the property order above is the screen
     * order.
     */
    private fun row(gravity: Int) = LinearLayout(context).also {
        it.orientation = HORIZONTAL
        it.gravity = gravity
        addView(it, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    private fun text(size: Float, weight: Int, color: Int) = ViewFactory.textView(this) {
        textSize = size
        setFontWeight(weight)
        setTextColor(color)
        gravity = Gravity.CENTER
        maxLines = 2
    }

    private fun TextView.smallTime() {
        textSize = 12f
        setTextColor(Color.LTGRAY)
        text = formatDuration(0)
    }

    private fun action(textRes: Int, action: Int, callback: (File) -> Unit): TextView {
        val view = ViewFactory.textView(actionsRow, 0, 44.dpToPx()) {
            // Zero width with weight 1 makes the four actions share the row equally.
            layoutParams = LinearLayout.LayoutParams(0, 44.dpToPx(), 1f).apply { setMargins(4.dpToPx(), 0, 4.dpToPx(), 0) }
            setText(textRes)
            textSize = 13f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setRoundedBackground(22.dpToPxFloat(), Color.rgb(44, 44, 52))
        }
        view.setOnDebouncedClickListener(ActionClickListener(this, action, view, callback))
        return view
    }

    private fun button(textRes: Int) = ViewFactory.textView(this, MATCH_PARENT, 48.dpToPx()) {
        setMarginsWithDefaults(top = 16.dpToPx())
        setText(textRes)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setRoundedBackground(24.dpToPxFloat(), Color.rgb(124, 77, 255))
    }

    companion object {
        const val AUDIO_MIME = "audio/*"
        const val VIDEO_MIME = "video/mp4"
    }
}
