/*
 * Builds a screen with a back button, a title, a rounded list and a footer panel, and drives a
 * recording flow through RecordViewModel. The view model's LiveData starts recording when it is
 * ready, shows a LoadingDialog once it is over the limit, and dismisses that dialog when saved,
 * which finishes the activity. onMeasure sets compactMode and sizes the list from the space the
 * other children leave. onLayout then reads compactMode, so it relies on a measure pass having run
 * first. Landscape places the footer in a right-hand third beside the list, and portrait pins it
 * to the bottom.
 */
package app.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.view.setPadding
import androidx.lifecycle.LifecycleOwner
import app.media.isLandscape
import com.cydetro.ralnerix.R
import app.rating.LoadingDialog
import app.ui.support.ViewFactory
import app.ui.support.applyRipple
import app.ui.support.centerY
import app.ui.support.dp
import app.ui.support.dpf
import app.ui.support.getColorCompat
import app.ui.support.halfMeasuredHeight
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedBackground

class RecordLayout(context: Context) : ViewGroup(context) {
    /**
     * Set by every onMeasure and read by onLayout. True puts the title on the back button's row.
     */
    private var compactMode = false
    /**
     * The context must be a ComponentActivity, or this cast throws while the view is built. init
     * also casts the same context to LifecycleOwner.
     */
    private val viewModel by (context as ComponentActivity).viewModels<RecordViewModel>()
    private val backButton = ViewFactory.imageView(this, 44.dp, 44.dp) {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_back)
        applyRipple()
        setOnDebouncedClickListener(BackPressClickListener(context))
    }
    private val titleView = ViewFactory.textView(this) {
        setMargins(16.dp, 8.dp, 16.dp)
        setTextColor(Color.WHITE)
        setTextSize(32f)
        setFontWeight(600)
        setText(R.string.picker_title_record)
    }
    private val adapter = RecordListAdapter().apply { titleRes = R.string.hint_record }
    private val recyclerView = ViewFactory.recyclerView(-2, 4, this) {
        setMargins(16.dp, 24.dp, 16.dp, 24.dp)
        setPadding(20.dp)
        // With clipToPadding off, list items stay drawn as they scroll through the 20dp padding.
        clipToPadding = false
        setRoundedBackground(16.dpf, getColorCompat(R.color.background))
        adapter = this@RecordLayout.adapter
    }
    private val footerView = RecordPanelView(context).apply {
        layoutParams = MarginLayoutParams(-1, -2)
    }
    private var dialog: LoadingDialog? = null

    init {
        addView(footerView)
        val owner = context as LifecycleOwner
        // Recording is toggled on each true emission of isReady.
        viewModel.isReady.observe(owner) { if (it) viewModel.toggleRecording() }
        viewModel.isOverLimit.observe(owner) {
            if (it) {
                // Each time isOverLimit turns true, a new dialog replaces the stored reference.
                dialog = LoadingDialog(context)
                dialog?.show()
                // Closing the dialog finishes the hosting activity with RESULT_OK.
                dialog?.setOnDismissListener(DismissHandler(context, 0))
            }
        }
        viewModel.isSaved.observe(owner) {
            // Dismissing runs the DismissHandler set above, so saving ends the activity. If no
            // dialog has been shown yet, nothing happens.
            if (it) dialog?.dismiss()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The back button is placed first because the title's position is computed from its
        // bounds.
        backButton.layoutWithGravity(backButton.marginLeft, backButton.marginTop, Gravity.START)
        if (compactMode) {
            // Title sits centered on the back button's row.
            val centerY = backButton.centerY - titleView.halfMeasuredHeight
            titleView.layoutWithGravity(0, centerY, Gravity.CENTER_HORIZONTAL)
        } else {
            titleView.layoutWithGravity(titleView.marginLeft, backButton.bottom + titleView.marginTop, Gravity.START)
        }
        // The list always starts below the title's bottom, whichever row the title ended up on.
        recyclerView.layoutWithGravity(recyclerView.marginLeft, titleView.bottom + recyclerView.marginTop, Gravity.START)
        // Landscape centers the footer vertically on the list. With a list centerY of 300 and a
        // footer outerHeight of 200, footerTop is 400 and the footer spans 200 to 400. Portrait
        // uses the layout's own height, so the footer sits at the bottom.
        val footerTop = if (isLandscape) {
            recyclerView.centerY + footerView.outerHeight / 2
        } else {
            b - t
        }
        // END gravity puts the footer against the right edge, which places it beside the list in
        // landscape.
        footerView.layoutWithGravity(0, footerTop - footerView.outerHeight, Gravity.END)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isLandscape) {
            // In landscape the footer takes a third of the width beside the list.
            compactMode = true
            val width = MeasureSpec.getSize(widthMeasureSpec) / 3
            footerView.layoutParams.width = width
            for (child in findViewsNot(recyclerView)) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
            }
            // The list gets the footer's third as used width and the title's outer height as used
            // height.
            measureChildWithMargins(recyclerView, widthMeasureSpec, width, heightMeasureSpec, titleView.outerHeight)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        } else {
            var height = 0
            for (child in findViewsNot(recyclerView)) {
                // The back button, title and footer are measured with their margins, and their
                // outer heights are summed into the space the list cannot use.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                height += child.outerHeight
            }
            // Too little room left for the list: move the title up next to the back button.
            if (MeasureSpec.getSize(heightMeasureSpec) - height < 360.dp) {
                compactMode = true
                // The title now shares the back button's row, so its height goes back to the list.
                // For example, with 300dp left and a 60dp title, the list gets 360dp.
                height -= titleView.outerHeight
            } else {
                compactMode = false
            }
            measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, height)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Iterates this layout's children and skips any view passed in, so the list can be measured
     * last with the space the others leave.
     */
    private fun View.findViewsNot(vararg exclude: View) = children.filterNot { it in exclude }.iterator()
}
