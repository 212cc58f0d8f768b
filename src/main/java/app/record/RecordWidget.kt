/*
 * Base view group for the voice-test record screen. Subclasses supply the title panel, the pulsing
 * record button and the duration text, while the label and status texts are built here.
 * updateRecordingState switches the button's animation, icon and status tip between recording and
 * idle. onMeasure and onLayout stack the title, label, button, status and duration in a fixed
 * order, and each later placement reads the position of a view laid out before it.
 */
package app.record

import androidx.core.view.children
import app.ui.promo.IconTitlePanel
import app.ui.promo.PulseView
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import kotlin.math.roundToInt

abstract class RecordWidget(context: Context) : LifecycleViewGroup(context) {

    abstract val titleLayout: IconTitlePanel

    abstract val btnRecord: PulseView

    val tvLabel = ViewFactory.textView(this, 0, 0, TitleTextInitializer, 3)

    abstract val tvDuration: TextView

    /**
     * Status tip under the record button. Its style and first text come from
     * DurationTextInitializer, and updateRecordingState rewrites the text.
     */
    private val tvStatus = ViewFactory.textView(this, 0, 0, DurationTextInitializer, 3)

    fun updateRecordingState(isRecording: Boolean, duration: Long) {
        if (isRecording) {
            btnRecord.innerRing.startAnimation(btnRecord.pulseAnimation)
            btnRecord.icon.setImageResource(R.drawable.ic_stop)
            tvStatus.setText(R.string.tip_tap_to_stop)
        } else {
            btnRecord.innerRing.clearAnimation()
            btnRecord.icon.setImageResource(R.drawable.ic_mic)
            // A stopped recording with time on it gets the start tip, plus a toast when it is
            // shorter than one minute. For example, 45,000 ms shows the toast and 75,000 ms does
            // not. A duration of 0 or less gets the plain record tip.
            if (duration > 0) {
                tvStatus.setText(R.string.tip_tap_to_start_recording)
                if (duration < 60_000L) {
                    ToastUtils.showToastFromView(this, R.string.record_at_least_one_minute)
                }
            } else {
                tvStatus.setText(R.string.tip_tap_to_record)
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        val tl = titleLayout
        val sideMargin = 0
        val topMargin = (tl.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        layoutWithGravity(tl, sideMargin, topMargin, Gravity.START)

        val tv0 = tvLabel
        val xt = (tv0.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        // Reads titleLayout.bottom, so the title must be laid out before this label.
        val yt1 = titleLayout.bottom
        val yt2 = (tv0.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        layoutWithGravity(tv0, xt, yt1 + yt2, Gravity.START)

        // The button's top sits at 76% of this view's height: a view 1,000 px tall puts it at 760.
        val yBtn = ((b - t) * 0.76f).roundToInt()
        val btn = btnRecord
        layoutWithGravity(btn, (btn.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0, yBtn, Gravity.CENTER_HORIZONTAL)

        val status = tvStatus
        // Status and duration read btnRecord's bottom and top, so the button is laid out before
        // both of them.
        layoutWithGravity(status, (status.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0, btnRecord.bottom, Gravity.CENTER_HORIZONTAL)

        val dur = tvDuration
        // The duration text ends just above the button, its top raised by its own outer height.
        layoutWithGravity(dur, 0, btnRecord.top - getOuterHeight(dur), Gravity.CENTER_HORIZONTAL)
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The title panel is measured without margins. Every other child is measured with its
        // margins and with no width or height counted as already used.
        measureChild(titleLayout, widthMeasureSpec, heightMeasureSpec)

        children
            .filter { it != titleLayout }
            .forEach { child ->
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object TitleTextInitializer : (TextView) -> Unit {
        override fun invoke(tv: TextView) {
            tv.setMarginsWithDefaults(16.dpToPx(), 24.dpToPx(), 16.dpToPx())
            tv.textSize = 32.0f
            tv.setTextColor(Color.WHITE)
            tv.setFontWeight(600)
            tv.setText(R.string.record_test_title)
        }
    }

    private object DurationTextInitializer : (TextView) -> Unit {
        override fun invoke(tv: TextView) {
            tv.setMarginsWithDefaults(top = 12.dpToPx())
            tv.textSize = 16.0f
            tv.setTextColor(Color.WHITE)
            tv.setGravity(Gravity.CENTER)
            tv.setText(R.string.tip_tap_to_record)
        }
    }
}
