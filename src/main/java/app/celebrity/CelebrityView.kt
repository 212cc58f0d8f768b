/*
 * Builds a full-screen screen by hand: a header panel, a gradient subtitle, a row of records, a
 * large percentage text, a caption and a horizontal progress bar. The init block creates the
 * children in order and starts a main-thread coroutine whose Job is kept in the activity-scoped
 * view model, and onDetachedFromWindow cancels that job. setupViews binds the view model's
 * randomValue and counter LiveData to the percentage text and the progress bar. onMeasure and
 * onLayout place every child themselves, stacking the top block from the top edge and anchoring
 * the caption and bar to the bottom edge.
 */
package app.celebrity

import com.cydetro.ralnerix.R
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.core.view.children
import app.widget.TextViewHolder
import app.ui.promo.IconTitlePanel
import app.ui.support.LifecycleViewGroup
import app.ui.support.applyGradientOnLayout
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getDrawableCompat
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CelebrityView(context: Context) : LifecycleViewGroup(context) {
    /**
     * Reads through the Lazy, so the view model is resolved only on first access, not at
     * construction.
     */
    private val viewModel get() = viewModelLazy.value
    private val viewModelLazy: Lazy<CelebrityViewModel>
    /**
     * The two stops in gradientStops span this gradient across the subtitle, from its start (0) to
     * its end (1).
     */
    private val gradientColors = resources.getIntArray(R.array.videotest_gradient_platinum)
    private val gradientStops = floatArrayOf(0f, 1f)
    private val titleView: IconTitlePanel
    private val subtitleView: TextViewHolder
    private val iconRow: CelebrityRecordView
    private val percentView: TextViewHolder
    private val progressBar: ProgressBar
    private val captionView: TextViewHolder

    init {
        // viewModels() needs a ComponentActivity, and the cast throws ClassCastException for any
        // other context.
        val host = context as ComponentActivity
        // The view model is scoped to the host activity, so it outlives this view and holds the
        // job across it.
        viewModelLazy = host.viewModels()

        titleView = IconTitlePanel(context).also {
            it.setTitle(R.string.label_celebrity)
            addView(it)
        }

        subtitleView = textView {
            setMarginsWithDefaults(start = 56.dpToPx, top = 24.dpToPx, end = 56.dpToPx)
            setFontWeight(600)
            setText(R.string.label_celebrity_test)
            applyGradientOnLayout(gradientColors, gradientStops)
            textSize = 32f
            gravity = Gravity.CENTER
        }

        iconRow = CelebrityRecordView(context).also {
            it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(it)
        }

        percentView = textView {
            setMarginsWithDefaults(top = 12.dpToPx)
            textSize = 64f
            gravity = Gravity.CENTER
            setFontWeight(600)
            setTextColor(Color.WHITE)
        }

        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also {
            it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16.dpToPx)
            it.setMarginsWithDefaults(start = 16.dpToPx, end = 16.dpToPx)
            it.max = 100
            // Starts at 10 out of 100, matching counter's initial value, so the bar does not jump
            // when the first observation arrives.
            it.progress = 10
            it.progressDrawable = it.getDrawableCompat(R.drawable.progress)
            addView(it)
        }

        captionView = textView {
            setMarginsWithDefaults(start = 16.dpToPx)
            setText(R.string.videotest_camera_required)
            setTextColor(getColorCompat(R.color.videotest_foreground_dim))
            textSize = 12f
            gravity = Gravity.CENTER
        }

        // Only the first child of iconRow is animated here, and first() throws if the row has no
        // children yet.
        iconRow.children.first().startAnimation(iconRow.slideAnimation)
        // This scope is not tied to any lifecycle, so storing the Job is the only way
        // onDetachedFromWindow can stop the coroutine.
        viewModel.job = CoroutineScope(Dispatchers.Main).launch(block = MetricsUpdateCoroutine(viewModel))
    }

    override fun setupViews() {
        viewModel.apply {
            // This view is the lifecycle owner, so updates are delivered only while its lifecycle
            // is active.
            randomValue.observe(this@CelebrityView) {
                percentView.text = "$it%"
            }

            counter.observe(this@CelebrityView) {
                progressBar.progress = it
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        viewModel.job?.cancel()
        // Clearing the reference makes a second detach do nothing.
        viewModel.job = null

        iconRow.children.forEach {
            it.clearAnimation()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The title sits at x = 0, offset down only by its own top margin.
        titleView.layoutWithGravity(left = 0, top = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, gravityHorizontal = GravityCompat.START)

        subtitleView.layoutWithGravity(
            left = (subtitleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            top = titleView.bottom + ((subtitleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            gravityHorizontal = GravityCompat.START
        )

        // Example: height 2000 px, title outer height 200 and subtitle outer height 300 give
        // topAvailable 1500 and topSpace 240.
        val height = b - t
        // The icon row starts 16% of the height left below the header
        val topAvailable = height - run { titleView.outerHeight + subtitleView.outerHeight }
        val topSpace = (topAvailable * 0.16f).roundToInt()

        iconRow.layoutAtStart(0, subtitleView.bottom + topSpace)

        percentView.layoutWithGravity(left = 0, top = iconRow.bottom + ((percentView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0), gravityHorizontal = Gravity.CENTER_HORIZONTAL)

        // The caption is anchored 100 dp above the bottom. The 16 dp bar starts 24 dp lower, so it
        // ends 60 dp above the bottom whatever the top block's height.
        val captionTop = height - 100.dpToPx
        captionView.layoutWithGravity(left = (captionView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0, top = captionTop, gravityHorizontal = GravityCompat.START)
        progressBar.layoutWithGravity(left = 0, top = captionTop + 24.dpToPx, gravityHorizontal = Gravity.CENTER_HORIZONTAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The title is measured without its margins. Its top margin is applied only as an offset
        // in onLayout.
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)

        children.filter { it != titleView }.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
