package app.export.format

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import app.audio.EncodeProgressListener
import app.audio.TrackInput
import app.audio.mixAudio
import app.base.HostActivity
import app.player.PlayViewModel
import app.rating.LoadingDialog
import app.ui.DismissCallbackDialog
import app.ui.createLabel
import app.ui.createSubtitle
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import java.io.File
import kotlinx.coroutines.launch

/**
 * The export sheet of the player, opened from the options sheet's MP3 or M4A row ([index]: 0 M4A,
 * 1 MP3): the format chips, preset to that row, then "share the tracks" (each stem file,
 * ShareFilesJob) and "share one mixed file" (exportMixedFileJob).
 */
class ExportFormatLayout(ctx: Context, index: Int = ExportOptionsLayout.defaultIndex) : DismissCallbackDialog(ctx) {

    /** The file formats offered, in the options sheet's index order; the name is the chip's label. */
    enum class Format { M4A, MP3 }

    /** The chosen format. */
    class FormatSelector(index: Int) {
        /**
         * An index outside the entries, such as -1 or 2, falls back to M4A.
         */
        val selected = MutableLiveData(Format.entries.getOrElse(index) { Format.M4A })

        fun select(item: Format) {
            selected.value = item
        }

        /**
         * valueOf matches by name, so adding a Format without a matching AudioFormat throws
         * IllegalArgumentException here.
         */
        fun format(): AudioConverter.AudioFormat? = selected.value?.let { AudioConverter.AudioFormat.valueOf(it.name) }
    }

    /**
     * The sheet must be opened from a HostActivity; any other context throws ClassCastException at
     * construction.
     */
    private val host = ctx as HostActivity

    val selector = FormatSelector(index)

    /**
     * The view model is resolved through the host's store and factory, and only on first access.
     */
    val playViewModel: PlayViewModel by ViewModelLazy(
        PlayViewModel::class,
        { viewModelStoreGetter(host)() as ViewModelStore },
        { viewModelFactoryGetter(host)() as ViewModelProvider.Factory },
        { creationExtrasGetter(null, host)() },
    )

    /** Shows the mixing progress. */
    val loadingDialog: LoadingDialog by lazy { loadingDialogFactory(ctx)() }

    /** Shows while the stem files are made ready to share. */
    val shareProgressDialog: LoadingDialog by lazy { loadingDialogFactory(ctx)() }

    private val headerImage = ViewFactory.imageView(this, init = imageViewSetup)

    private val titleView = createSubtitle(R.string.export_share_title)

    private val formatRow = LinearLayout(ctx).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setMarginsWithDefaults(top = 12.dpToPx(), bottom = 20.dpToPx())
        this@ExportFormatLayout.addView(this)
    }

    val formatViews: List<TextView> = Format.entries.map { item ->
        TextView(ctx).also {
            textViewFactory(item, this)(it)
            // Every chip is a fixed 44dp tall.
            formatRow.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 44.dpToPx()))
            // Each chip follows the selection through the host's lifecycle, so these observers
            // live as long as the host, not the sheet.
            selector.selected.observe(host, FunctionObserver { chosen -> it.isSelected = chosen == item })
        }
    }

    val shareTracksButton = createLabel(R.string.export_share_tracks).apply {
        setMarginsWithDefaults(left = 16.dpToPx(), right = 16.dpToPx(), bottom = 12.dpToPx())
        // Launched on the host's lifecycleScope, so the job survives the sheet's dismissal and is
        // cancelled only with the host.
        setOnDebouncedClickListener { host.lifecycleScope.launch { ShareFilesJob(this@ExportFormatLayout).invokeSuspend(this) } }
    }

    val shareMixedButton = createLabel(R.string.export_share_mixed).apply {
        setMarginsWithDefaults(left = 16.dpToPx(), right = 16.dpToPx(), bottom = 30.dpToPx())
        setOnDebouncedClickListener { host.lifecycleScope.launch { exportMixedFileJob(this@ExportFormatLayout, host) } }
    }

    init {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val radius = 16.dpToPxFloat()
        background = GradientDrawable().apply {
            // Radii come in x,y pairs from top-left clockwise, so only the top two corners are
            // rounded.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            setColor(getColorCompat(R.color.general_page_background_color))
        }
    }

    /**
     * Mixes the stems at their set volumes (a muted stem at 0) into one file of the chosen format,
     * share/<id>_mix.<format>; null when no separation is loaded.
     */
    suspend fun exportFile(listener: EncodeProgressListener): File? {
        val record = playViewModel.record.value ?: return null
        val players = playViewModel.playbackController.players
        // With no stems loaded there is nothing to mix.
        if (players.isEmpty()) return null
        val format = selector.format()
        // A muted stem stays in the mix at volume 0, so the track count matches the players.
        val tracks = players.map { TrackInput(it.filePath, if (it.playingTrack.active) it.playingTrack.volume else 0) }
        return mixAudio(format, record.shareFile(context, format), tracks, listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var height = 0
        for (child in children) {
            // Each child is measured with an unspecified height so it takes its natural height;
            // the heights, margins included, are summed.
            measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0)
            height += child.getOuterHeight()
        }
        // resolveSize keeps the summed height within an EXACTLY or AT_MOST limit from the parent.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = 0
        for (child in children) {
            val params = child.layoutParams as MarginLayoutParams
            // Only the header image and the title are centred; every other child starts at its
            // left margin.
            val centred = child === headerImage || child === titleView
            child.layoutWithGravity(params.leftMargin, top + params.topMargin, if (centred) Gravity.CENTER_HORIZONTAL else Gravity.START)
            top += child.getOuterHeight()
        }
    }
}
