/*
 * Shows the result panel: a title, a scrollable SummaryPanel and a full-width share button,
 * sharing the activity-scoped RecordViewModel. onMeasure sizes the title before the scroll view,
 * because the scroll view's height budget is reduced by the title's outer height. onLayout stacks
 * the title and scroll view from the top and hands the button's placement to
 * BillingCallbackHelper.transferRange with the panel height. Tapping the button runs shareResult
 * in this view's lifecycle scope.
 */
package app.jaltedor.share

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.billing.subs.BillingCallbackHelper
import app.ui.promo.IconTitlePanel
import app.ui.promo.RecordViewModel
import app.ui.promo.SummaryPanel
import app.ui.support.DrawableUtils
import app.ui.support.LifecycleViewGroup
import app.ui.support.centerCompoundDrawables
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.launchInScope
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.widget.TextViewHolder
import com.cydetro.ralnerix.R

class ResultPanelView(context: Context) : LifecycleViewGroup(context) {
    private val titleLayout: IconTitlePanel
    private  val scrollView: ScrollView
    private val actionButton: TextViewHolder
    private val viewModelDelegate: ViewModelLazy<RecordViewModel>
    private val viewModel: RecordViewModel
        get() = this.viewModelDelegate.value

    init {
        // Throws ClassCastException if the context is not a ComponentActivity. The activity
        // supplies the store, factory and extras for the shared RecordViewModel.
        val activity = this.context as ComponentActivity
        this.viewModelDelegate =
            ViewModelLazy(RecordViewModel::class, { activity.viewModelStore }, { activity.defaultViewModelProviderFactory }, { activity.defaultViewModelCreationExtras })
        val titlePanel = IconTitlePanel(context)
        addView(titlePanel)
                this.titleLayout = titlePanel



        val scroll = ScrollView(context)
        // -1 is MATCH_PARENT in both directions, and onMeasure then limits the height.
        scroll.layoutParams=ViewGroup.MarginLayoutParams(-1, -1)
        scroll.addView(SummaryPanel(context))
        addView(scroll)
        this.scrollView = scroll



        // Width -1 is MATCH_PARENT and height is 44dp, with margins of 16dp left and right and
        // 32dp at the bottom.
        val btnShare = this.textView(-1, dpToPx(44)) {
            setMarginsWithDefaults(
                dpToPx(16),
                right = dpToPx(16),
                bottom = dpToPx(32)
            )
            setText(R.string.results_share)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_white, 0, 0, 0)
            compoundDrawablePadding = dpToPx(8)

            // Centering the drawable depends on the button's laid-out size, so it runs now only if
            // a layout has finished and none is pending. Otherwise a SuggestListener is registered
            // for layout changes.
            if (this.isLaidOut && !this.isLayoutRequested)
                this.centerCompoundDrawables()
            else
                this.addOnLayoutChangeListener(SuggestListener(this))


            val colors = this.resources.getIntArray(R.array.result_button_bg)
            // The 22dp value is half of the 44dp button height.
            DrawableUtils.setGradientBackground(this, dpToPxFloat(22),colors, GradientDrawable.Orientation.BL_TR)
            this.setOnDebouncedClickListener {
                // The launch uses this view's lifecycleScope, not the activity's.
                this@ResultPanelView.lifecycleScope.launchInScope {
                    viewModel.shareResult()
                }
            }
        }
        this.actionButton = btnShare
    }

    override fun setupViews() {}

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The title sits at x 0 and its own top margin. The scroll view then starts at the title's
        // bottom plus its own top margin, so the title must be placed first.
        val topMargin = (titleLayout.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        this.titleLayout.layoutWithGravity(0, topMargin, Gravity.START)

        val scrollLeft = (scrollView.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val scrollTopMargin = (scrollView.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val scrollTop = this.titleLayout.bottom + scrollTopMargin
        this.scrollView.layoutWithGravity(scrollLeft, scrollTop, Gravity.START)

        val leftMargin = (this.actionButton.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val panelHeight = b - t
        // The button's position is left to transferRange, given the panel height and the button's
        // left margin.
        BillingCallbackHelper.transferRange(this.actionButton, panelHeight, this.actionButton, leftMargin, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(this.titleLayout, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(this.actionButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val scrollMeasuredHeight = this.titleLayout.getOuterHeight()
        // heightUsed is the title's outer height, so the scroll view gets the parent height minus
        // the title and its own margins. For example, 800 px available with a 120 px title and no
        // margins leaves at most 680 px.
        measureChildWithMargins(scrollView, widthMeasureSpec, 0, heightMeasureSpec, scrollMeasuredHeight)
        this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        public val viewId = 0
    }
}
