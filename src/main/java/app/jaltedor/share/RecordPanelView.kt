/*
 * Builds the recording panel: a title, a hint label, a waveform view, a record button and a
 * duration text, all driven by a RecordViewModel taken from the host activity's ViewModelStore.
 * The init block creates the children and the click handler, and setupViews then binds LiveData
 * observers that update the record state, the duration text and the wave scale. onLayout lets the
 * parent class lay out first, then moves the label and wave view to their own places.
 */
package app.jaltedor.share

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import app.media.formatDuration
import app.media.hasPermission
import app.ui.promo.IconTitlePanel
import app.ui.promo.PulseView
import app.ui.promo.RecordViewModel
import app.ui.promo.RecordWaveView
import app.ui.support.dpToPx
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import com.cydetro.ralnerix.ui.myvoice.match.jaltedor.JalteDorActivity
import com.cydetro.ralnerix.R
import app.widget.TextViewHolder
import app.record.RecordWidget
import kotlin.math.min
import kotlin.math.roundToInt

class RecordPanelView(context: Context) : RecordWidget(context) {
    override val titleLayout: IconTitlePanel
    private val labelView: TextViewHolder
    private val waveView: RecordWaveView
    override val btnRecord: PulseView
    override val tvDuration: TextViewHolder
    /**
     * Resolved lazily from the activity's ViewModelStore, so views of the same activity asking for
     * RecordViewModel, such as ResultPanelView, share one instance.
     */
    private val viewModelDelegate: ViewModelLazy<RecordViewModel>
    private val viewModel: RecordViewModel
        get() = this.viewModelDelegate.value
    /**
     * Upper bound for the wave scale, which setupViews further caps at 2.5.
     */
    private val maxScale: Float = 3.0f

    init {
        val activity = this.context as ComponentActivity
        this.viewModelDelegate =
            ViewModelLazy(RecordViewModel::class, { activity.viewModelStore }, { activity.defaultViewModelProviderFactory }, { activity.defaultViewModelCreationExtras })
        val titlePanel = IconTitlePanel(context)
        addView(titlePanel)
        this.titleLayout = titlePanel
        this.labelView=this.textView {

            setMarginsWithDefaults(dpToPx(16), dpToPx(40), dpToPx(16))
            setTextSize(18.0f)
            setTextColor(Color.WHITE)
            setText(R.string.sing_test_hint)
        }

        val visualiserView =RecordWaveView(context)
        // -2 is WRAP_CONTENT for both width and height.
        visualiserView.layoutParams=ViewGroup.MarginLayoutParams(-2, -2)
        addView(visualiserView)
        this.waveView=visualiserView

        val recordButton=PulseView(context)
        recordButton.layoutParams=ViewGroup.MarginLayoutParams(-2, -2)
        recordButton.setMarginsWithDefaults(bottom = dpToPx(12))
        addView(recordButton)
        recordButton.setOnDebouncedClickListener {
            // This cast requires the panel to be hosted in JalteDorActivity, or a click throws
            // ClassCastException.
            val hostActivity = context as JalteDorActivity
            // Records only when RECORD_AUDIO is already granted, and otherwise asks for it through
            // the activity's permission launcher.
            if (hostActivity.hasPermission("android.permission.RECORD_AUDIO")) {
                hostActivity.viewModel.onRecordClick()
            } else {
                hostActivity.permissionLauncher.launch("android.permission.RECORD_AUDIO")
            }
        }
        this.btnRecord = recordButton


        this.tvDuration=textView {
            setMarginsWithDefaults(bottom = dpToPx(8))
            setTextSize(16.0f)
            setTextColor(Color.WHITE)
        }
    }

    override fun setupViews() {
        // Observers use this view as the LifecycleOwner. The recording observer pairs the new
        // state with the current duration, taking 0 when none is set yet.
        this.viewModel.recording.observe(this) { isRecording->
            val duration = viewModel.duration.value ?: 0L
            this.updateRecordingState(isRecording, duration)
        }
        this.viewModel.duration.observe(this) { duration ->
            if (duration > 0L)
                // Duration arrives in milliseconds and is cut to whole seconds, so 65400 becomes
                // 65 before formatting. Zero or less clears the text.
                this.tvDuration.setText(formatDuration((duration / 1000).toInt()))
            else
                this.tvDuration.setText("")
        }
        this.viewModel.amplitude.observe(this) { volume ->
            val amplitude =
                ((min(maxScale.toDouble(), 2.5) - 1.0) * volume / 100 + 1.0).toFloat()
            this.waveView.setScale(amplitude)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The label keeps its left margin and is placed below the inherited tvLabel plus its own
        // top margin, which needs super.onLayout to have run first.
        val left = (labelView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val labelTop = this.tvLabel.bottom +
                ((this.labelView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        this.labelView.layoutWithGravity(left, labelTop, Gravity.START)
        // The wave view's top is 44% of the panel height, e.g. 440 px in a 1000 px panel, and it
        // is centered horizontally.
        val waveViewTop = ((b - t) * 0.44f).roundToInt()
        this.waveView.layoutWithGravity(0, waveViewTop, Gravity.CENTER_HORIZONTAL)
    }

    companion object {
        public val viewId = 0
    }
}
