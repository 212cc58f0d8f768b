/*
 * Dialog content that shows an upload progress bar driven by the activity's CustomVoiceViewModel
 * and switches to a failure state with a retry button. init creates the title, hint, retry button,
 * horizontal bar and spinner, and onLayout stacks the children top to bottom in the order they
 * were added. setupViews observes uiState. States with id 1 advance the bar and swap it for the
 * spinner at 100. Any other id reveals retry and hides both indicators. Retry dismisses, clears
 * the recorded files and finishes the activity with RESULT_OK.
 */
package app.fenrania.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import app.ui.DismissCallbackDialog
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getDrawableCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedBackground
import com.cydetro.ralnerix.R
import androidx.appcompat.widget.AppCompatTextView
import app.record.RecordStorage
import java.io.File

@SuppressLint("ViewConstructor")
class UploadProgressView(
    context: Context,
) : DismissCallbackDialog(context) {
    private val titleView: AppCompatTextView
    private val hintView: AppCompatTextView
    private val retryView: AppCompatTextView
    private val progressBar: ProgressBar
    private val spinner: ProgressBar
    /**
     * The cast runs at construction, so the context must be a ComponentActivity. The model is
     * fetched on first use and is the activity's own instance, shared with it.
     */
    private val viewModel by (context as ComponentActivity).viewModels<CustomVoiceViewModel>()

    init {
        // 标题View
        titleView = ViewFactory.textView(this, -1, -2, {
            setMarginsWithDefaults(
                dpToPx(20),
                dpToPx(48),
                dpToPx(20)
            )
            setText(R.string.upload_failed)
            setTextColor(Color.WHITE)
            setTextSize(24f)
            setFontWeight(600)
            gravity = Gravity.CENTER_HORIZONTAL
        })

        // 说明View
        hintView = ViewFactory.textView(this, -1, -2, {
            setMarginsWithDefaults(
                dpToPx(20),
                dpToPx(16),
                dpToPx(20)
            )
            setText(R.string.upload_failed_hint)
            setTextColor(Color.WHITE)
            setTextSize(16f)
            gravity = Gravity.CENTER_HORIZONTAL
            setLineSpacing(dpToPxFloat(6), 1f)
        })

        retryView = ViewFactory.textView(this, -1, dpToPx(44), {
            setMarginsWithDefaults(
                dpToPx(30),
                dpToPx(16),
                dpToPx(30)
            )
            setText(R.string.retry)
            setTextColor(Color.WHITE)
            setTextSize(16f)
            setFontWeight(600)
            gravity = Gravity.CENTER
            // A 22dp corner radius is half the 44dp height, so both ends are fully rounded.
            setRoundedBackground(
                dpToPxFloat(22),
                context.resources.getIntArray(R.array.colors_button_iris_gradient)
            )
            // Hidden until setupViews receives a state whose id is not 1.
            visibility = View.GONE

            setOnDebouncedClickListener {
                // Dismisses first, then clears the avatar subfolder and then the whole root, then
                // finishes.
                invokeDismissCallback()
                RecordStorage.clear(File(RecordStorage.rootPath, "avatar"))
                RecordStorage.clear(File(RecordStorage.rootPath))
                (context as? Activity)?.apply {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        // Built directly instead of through ViewFactory, so MarginLayoutParams are set by hand;
        // measureChildWithMargins and onLayout read them.
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(5)
            )
            setMarginsWithDefaults(
                dpToPx(24),
                dpToPx(36),
                dpToPx(24)
            )
            // A max of 100 lets uiState progress act as a percentage, and the >= 100 check in
            // setupViews relies on it.
            max = 100
            progress = 0
            progressDrawable = getDrawableCompat(R.drawable.layer_list_progress_iris_gradient)
        }
        // Added after retryView, so onLayout places it below the retry button.
        addView(progressBar)
        progressBar.visibility = View.VISIBLE

        spinner = ViewFactory.progressBar(this, -2, -2, {
            setMarginsWithDefaults(
                topMargin = dpToPx(16)
            )
            // Stays hidden until progress reaches 100.
            visibility = View.GONE
        })
    }

    override fun setupViews() {
        viewModel.uiState.observe(this) {
            // An id of 1 marks a progress update; every other id is treated as failure.
            val isUpdate = it.id == 1
            if (isUpdate) {
                progressBar.progress = it.progress
                // For example, progress 100 (or more, since ProgressBar clamps to max) hides the
                // bar and shows the spinner; the spinner stays until a non-update state hides it.
                if (it.progress >= 100) {
                    progressBar.visibility = View.GONE
                    spinner.visibility = View.VISIBLE
                }
            } else {
                retryView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                spinner.visibility = View.GONE
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Ignores the given bounds. Each child's y is the running total of earlier children's
        // outer heights plus its own top margin.
        var top = 0
        for (view in children) {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            view.layoutWithGravity(y = (params?.topMargin ?: 0) + top)
            top += view.getOuterHeight()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (view in children) {
            // Every child is measured against this view's own specs with no space counted as used.
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // 高度 = 标题 + 说明 + 下方固定的 90dp
        val textHeight = titleView.getOuterHeight() + hintView.getOuterHeight()
        // If dpToPx(90) gives 180px and the title and hint outer heights are 60px and 100px, the
        // desired height is 340px; resolveSize then limits it to an AT_MOST or EXACTLY parent
        // spec.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(dpToPx(90) + textHeight, heightMeasureSpec))
    }
}
