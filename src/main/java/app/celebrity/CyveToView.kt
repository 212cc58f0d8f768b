/*
 * Builds a recording screen for the celebrity test on top of RecordWidget: a title panel, a record
 * button, a duration label and a half-screen list of match results placed below the inherited
 * label. The record button either toggles recording on the hosting activity or first asks for
 * microphone permission. setupViews wires two observers on the shared CelebrityViewModel. One
 * forwards the active flag and the current elapsed time to updateRecordingState, and the other
 * renders the elapsed time as whole seconds.
 */
package app.celebrity

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.updatePadding
import app.media.formatDuration
import app.media.hasPermission
import app.record.RecordWidget
import app.ui.promo.IconTitlePanel
import app.ui.promo.PulseView
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setupRoundedBackground
import app.ui.support.textView
import app.widget.RecordListAdapter
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.cyveto.CyveToActivity

class CyveToView(context: Context) : RecordWidget(context) {

    companion object {
        /**
         * Elapsed values at or below this threshold clear the duration text instead of showing it.
         */
        private const val DEFAULT_FLAG = 0

        private val CyveToView.viewModel: CelebrityViewModel
            get() = viewModelDelegate.value
    }

    private val viewModelDelegate = (context as ComponentActivity).viewModels<CelebrityViewModel>()

    /**
     * The panel is added to this view inside apply, so it becomes a child as soon as the property
     * is initialized.
     */
    override val titleLayout: IconTitlePanel = IconTitlePanel(context).apply {
        setTitle(R.string.main_celebrity_test)
        this@CyveToView.addView(this)
    }

    private val adapter = RecordListAdapter().apply {
        titleRes = R.string.match_result
    }

    /**
     * The list height is fixed at half the screen height in pixels, for example 1200 px on a
     * display 2400 px tall.
     */
    private val recyclerView = recyclerView(height = resources.displayMetrics.heightPixels / 2) {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(24), right = dpToPx(16))
        val padding = dpToPx(20)
        updatePadding(left = padding, top = padding, right = padding, bottom = padding)
        // Lets list content scroll through the 20 dp padding instead of being clipped at the
        // padding edge.
        clipToPadding = false
        setupRoundedBackground(
            cornerRadius = dpToPxFloat(16),
            backgroundColor = context.getColorCompat(R.color.bg_mine)
        )
        this.adapter = this@CyveToView.adapter
    }

    override val btnRecord: PulseView = PulseView(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setMarginsWithDefaults(bottom = dpToPx(12))
        this@CyveToView.addView(this)

        setOnDebouncedClickListener {
            // The click handler assumes the hosting context is a CyveToActivity; any other
            // host fails this cast.
            val activity = context as CyveToActivity
            // With the microphone permission granted, the tap toggles recording; otherwise the tap
            // only launches the permission request.
            if (activity.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                activity.viewModel.toggleRecording()
            } else {
                activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }

    override val tvDuration = textView {
        setMarginsWithDefaults(bottom = dpToPx(8))
        textSize = 16f
        setTextColor(Color.WHITE)
    }

    override fun setupViews() {
        viewModel.isActive
            .observe(this) { active ->
                val elapsedMillis = viewModel.elapsedMillis.value ?: 0L
                updateRecordingState(active, elapsedMillis)
            }

        viewModel.elapsedMillis
            .observe(this) { elapsed ->
                if (elapsed > DEFAULT_FLAG) {
                    // Milliseconds are truncated to whole seconds before formatting; for example,
                    // 65400 ms becomes 65.
                    tvDuration.text = formatDuration((elapsed / 1000).toInt())
                } else {
                    tvDuration.text = ""
                }
            }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // The superclass layout runs first, so the list position below can use tvLabel's bottom
        // from this layout pass.
        super.onLayout(changed, left, top, right, bottom)
        this.recyclerView.run {
            val x = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            // The list sits its top margin below the label; for example, a label bottom of 300 px
            // and a 24 dp margin at density 2 (48 px) give y = 348.
            val y = tvLabel.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0)
            layoutWithGravity(x, y, Gravity.START)
        }
    }
}
