/*
 * Builds the player screen: a top row with a back icon, the record title and an export button, a
 * track list below it, and a PlayerControlView pinned to the bottom. LiveData observers registered
 * in setupViews fill the title and the list from the activity-scoped PlayViewModel, and each new
 * track list gets a fresh TrackAdapter. Layout is done by hand: onMeasure gives the list the
 * height left between the top row and the bottom control, and onLayout stacks the children to
 * match.
 */
package app.player

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.recordings.SheetLauncher
import app.ui.createImageButton
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.fillDrawable
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R

class PlayView(context: Context) : LifecycleViewGroup(context) {
    /**
     * Taken from the hosting activity, so it is the same instance VolumeSlider gets; if the
     * context is not a ComponentActivity, the cast fails.
     */
    private val viewModel: PlayViewModel by (this.context as ComponentActivity).viewModels()

    private val title: AppCompatTextView
    private val volumeView: PlayerControlView
    private val icon: AppCompatImageView
    private val button: AppCompatImageView
    private val recycler: RecyclerView

    init {
        // Size in dp of the top row: the title's height and the export button's width and height.
        val imageSize = 44

        icon = createImageButton(R.drawable.ic_player_back)

        title = ViewFactory.textView(
            this, ViewGroup.LayoutParams.MATCH_PARENT, imageSize.dpToPx(), init = TitleStyle
        )

        button = ViewFactory.imageView(
            this,
            imageSize.dpToPx(),
            imageSize.dpToPx(),
        ) {
            setMargins(right = 8.dpToPx())
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_player_export)
            fillDrawable()
            setOnDebouncedClickListener {
                SheetLauncher.showExpandedSheet(this@PlayView.context)
            }
        }

        recycler = ViewFactory.recyclerView(
            this,
            init = RecyclerStyle
        )

        // The control sits 16dp from each side and 34dp above the bottom edge; onLayout reads the
        // left margin from these params.
        volumeView = PlayerControlView(context).apply {
            setMargins(
                left = 16.dpToPx(),
                top = 0.dpToPx(),
                right = 16.dpToPx(),
                bottom = 34.dpToPx(),
            )
        }.also(::addView)
    }

    /**
     * Styles are stateless function objects passed to ViewFactory as init blocks.
     */
    private object TitleStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) = with(view) {
            textSize = 16f
            setFontWeight(600)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
    }

    private object RecyclerStyle : (RecyclerView) -> Unit {
        override fun invoke(view: RecyclerView) = with(view) {
            setMargins(top = 24.dpToPx(), bottom = 8.dpToPx())
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    override fun setupViews() {
        viewModel.record.observe(this) {
            title.text = it.title
        }
        viewModel.tracks.observe(this) {
            recycler.adapter = TrackAdapter(it)
        }
    }

    /**
     * Releases each MediaPlayer and empties the shared list, so later volume lookups from
     * VolumeSlider find no player.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel.playbackController.players.apply {
            forEach { it.player.release() }
            clear()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        icon.layoutAtStart(0, 0)
        title.layoutAtStart(icon.right, 0)
        // The export button goes at the end edge, offset by its 8dp right margin.
        button.layoutWithGravity((button.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0, 0, Gravity.END)

        recycler.layoutWithGravity(
            (recycler.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            icon.bottom + ((recycler.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )

        // Anchors the control to the bottom: in a 1000px-tall view with a 200px outer height, its
        // top lands at 800.
        volumeView.layoutWithGravity(
            (volumeView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            b - t - volumeView.getOuterHeight(), Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(icon, widthMeasureSpec, heightMeasureSpec)
        measureChild(button, widthMeasureSpec, heightMeasureSpec)

        // The title's width leaves out the icon and button widths, so it fits between them.
        measureChildWithMargins(title, widthMeasureSpec, icon.measuredWidth + button.measuredWidth, heightMeasureSpec, 0)
        measureChildWithMargins(volumeView, widthMeasureSpec, 0, heightMeasureSpec, 0)

        // The list gets only the height left after the top row and the bottom control, passed here
        // as used height.
        val recyclerTopMargin = icon.getOuterHeight() + volumeView.getOuterHeight()
        measureChildWithMargins(recycler, widthMeasureSpec, 0, heightMeasureSpec, recyclerTopMargin)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
