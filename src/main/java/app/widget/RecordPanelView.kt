/*
 * Stacks an elapsed-time label, a record button and a hint label top to bottom, and keeps them in
 * step with the activity's RecordViewModel. setupViews observes isActive to swap the button icon
 * and hint, and elapsedMillis to refresh the time label. onMeasure sums the children's outer
 * heights, and onLayout then places each child below the one before it.
 */
package app.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginTop
import app.media.formatDuration
import app.ui.support.LifecycleViewGroup
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import com.cydetro.ralnerix.R

class RecordPanelView(context: Context) : LifecycleViewGroup(context) {

    /**
     * Resolved lazily from the host activity, so the context must be a ComponentActivity, and
     * every panel in that activity shares one RecordViewModel.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<RecordViewModel>()

    // ---- 子 View ----

    // 时长文字（放在 MIC 上方）
    private val timeText = textView {
        setTextColor(0xFFFFFFFF.toInt())
        textSize = 16f
    }

    // 录音按钮
    private val micImage = imageView(dpToPx(90), dpToPx(90)) {
        setMarginsWithDefaults(top = dpToPx(16))
        setImageResource(R.drawable.ic_mic_16dp)
        scaleType = ImageView.ScaleType.CENTER
        // The listener gets this panel so it can reach the private view model through viewModelOf.
        setOnDebouncedClickListener(MicClickListener(context, this@RecordPanelView))
    }

    // 提示文字，由 onLayout 手动布局
    private val hintText = textView(height = dpToPx(44)) {
        setMarginsWithDefaults(top = dpToPx(12))
        setPadding(dpToPx(16), 0, dpToPx(16), 0)
        setTextColor(0xFFFFFFFF.toInt())
        textSize = 16f
        setLineSpacing(dpToPxFloat(2), 1f)
        setText(R.string.tip_tap_to_record)
        gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun setupViews() {
        // 监听状态变化
        viewModel.isActive.observe(this) { active ->
            if (active) {
                micImage.setImageResource(R.drawable.ic_stop_16dp)
                hintText.setText(R.string.tip_tap_to_stop)
            } else {
                micImage.setImageResource(R.drawable.ic_mic_16dp)
                val elapsed = viewModel.elapsedMillis.value ?: 0L
                // When inactive with time already recorded, as after a pause, the hint offers to
                // start again instead of the first prompt.
                if (elapsed > 0L) {
                    hintText.setText(R.string.tip_tap_to_start_recording)
                } else {
                    hintText.setText(R.string.tip_tap_to_record)
                }
            }
        }

        // 监听时间变化
        viewModel.elapsedMillis.observe(this) {
            if (it > 0) {
                // Milliseconds are cut to whole seconds before formatting, e.g. 61500 becomes 61;
                // zero clears the label.
                timeText.text = formatDuration(duration = (it / 1000).toInt())
            } else {
                timeText.text = ""
            }
        }
    }

    /**
     * Each child's y comes from the previous child's bottom plus its own top margin, so these
     * calls must stay in this order.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 时长：在 MIC 上方
        timeText.layoutWithGravity(y = 0)
        // 录音按钮：在时长下方
        micImage.layoutWithGravity(y = timeText.bottom + micImage.marginTop)
        // 提示文字：在按钮下方
        hintText.layoutWithGravity(y = micImage.bottom + hintText.marginTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 测量子 View
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // 高度为所有子 View 外部高度之和
        var totalHeight = 0
        for (child in children) {
            totalHeight += child.getOuterHeight()
        }
        // Under an AT_MOST spec the summed height is capped at the limit; under EXACTLY the given
        // size wins.
        val height = View.resolveSize(totalHeight, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, height)
    }

    companion object {
        // 暴露 viewModel 给 MicClickListener 使用
        fun viewModelOf(view: RecordPanelView) = view.viewModel
    }
}
