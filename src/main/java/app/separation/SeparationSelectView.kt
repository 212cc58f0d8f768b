/*
 * Hosts the separation style list and a next button that either starts a separation or sends the
 * user to the VIP guide. The activity-scoped SeparationViewModel drives it. Its progress LiveData
 * is observed to show, update and close a loading dialog, and to mark the activity result OK once
 * the upload succeeds. Layout stacks the list under the title row, puts the close button at the
 * start of that row, and places the next button from the view's full height.
 */
package app.separation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.subs.VipStatus
import app.billing.subs.transferRange
import app.media.openVipGuide
import app.rating.LoadingDialog
import app.rating.SuperDismissTask
import app.ui.DismissCallbackDialog
import app.ui.ItemSpacingDecoration
import app.ui.createLabel
import app.ui.support.DrawableUtils
import app.ui.support.applyClickEffect
import app.ui.support.doOnDestroy
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.upload.UploadState
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import com.tencent.mmkv.MMKV
import paywall.view.PaywallNavigator

// Option list with a next button that starts the separation and shows its progress.
class SeparationSelectView(context: Context) : DismissCallbackDialog(context) {
    /**
     * Resolved from the host activity, so this view shares its view model with anything else
     * scoped to that activity; the context must be a ComponentActivity.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<SeparationViewModel>()
    private val loadingDialog = LoadingDialog(context)

    private val closeButton = imageView(44.dpToPx(), 44.dpToPx()) {
        setImageResource(R.drawable.icon_common_back_w_v2)
        scaleType = ImageView.ScaleType.CENTER
        DrawableUtils.applyClickEffect(this)
        setOnDebouncedClickListener {
            invokeDismissCallback()
        }
    }

    private val titleView = textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dpToPx()) {
        // The 60dp side margins keep the centered title clear of the 44dp close button at the
        // start.
        setMarginsWithDefaults(left = 60.dpToPx(), right = 60.dpToPx())
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER
        setText(R.string.separation_select_title)
    }

    private val optionsAdapter = ItemAdapter()
    private val optionList = recyclerView {
        adapter = optionsAdapter
        layoutManager = LinearLayoutManager(context)
        // The 68dp bottom padding with clipToPadding off lets the last items scroll out from under
        // the next button.
        setPadding(16.dpToPx(), 12.dpToPx(), 16.dpToPx(), 68.dpToPx())
        clipToPadding = false
        addItemDecoration(ItemSpacingDecoration())
    }

    private val nextButton = createLabel(this, R.string.separation_select_next).apply {
        setMarginsWithDefaults(
            left = 16.dpToPx(),
            right = 16.dpToPx(),
            bottom = 24.dpToPx()
        )
        setOnDebouncedClickListener {
            // A missing counter reads as 0, so users without VIP get a separation only while the
            // stored count is below 1; this view reads the counter but never writes it.
            if (VipStatus.isVip() || MMKV.defaultMMKV().getInt("separation_count", 0) < 1) {
                viewModel.generateSeparation()
            } else {
                val host = this@SeparationSelectView.context as SeparationGuideActivity
                // The VIP guide opens with reason NoFreeCount through the host activity's
                // launcher, so its result goes back to that activity.
                openVipGuide(this@SeparationSelectView.context, "NoFreeCount", host.vipGuideLauncher)
            }
        }
    }

    init {
        val activity = context as ComponentActivity
        // Tied to the activity's lifecycle; whenever VIP status turns true, the paywall navigator
        // is asked to show its paywall.
        VipStatus.vipLiveData.observe(activity) { isVip ->
            if (isVip) {
                PaywallNavigator.showPaywall()
            }
        }
        viewModel.progress.observe(activity) { upload ->
            when {
                // SUCCESS is matched before the status checks, so a completed upload never
                // reaches the status == 1 or status == 0 branches.
                upload == UploadState.SUCCESS -> {
                    activity.setResult(Activity.RESULT_OK)
                    if (loadingDialog.isShowing()) {
                        // Keep the loading dialog visible for at least 800 ms before dismissing it
                        val remaining = 800 - (System.currentTimeMillis() - loadingDialog.shownAtMillis)
                        loadingDialog.handler.postDelayed(SuperDismissTask(loadingDialog), remaining.coerceAtLeast(0L))
                    }
                }

                upload.status == 1 -> {
                    loadingDialog.setMessageRes(R.string.translate_loading)
                    // At progress 0 the plain loading text stays; above 0, a progress of 42 shows
                    // the loading text followed by 42%.
                    if (upload.progress > 0) {
                        val percent = String.format("%s %d%%", context.getString(R.string.translate_loading), upload.progress)
                        loadingDialog.setMessageText(percent)
                    }
                    // The isShowing check avoids calling show again on every progress update.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show()
                    }
                }

                upload.status == 0 -> {
                    loadingDialog.hide()
                }
            }
        }
    }

    override fun setupViews() {
        // Resets the shared style selection to DEFAULT_INDEX when this view is destroyed;
        // postValue hands the update to the main thread.
        doOnDestroy {
            viewModel.styleIndex.postValue(DEFAULT_INDEX)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(closeButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(nextButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The title's outer height is passed as used height, so the list is measured against the
        // space below the title.
        measureChildWithMargins(optionList, widthMeasureSpec, 0, heightMeasureSpec, titleView.getOuterHeight())
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val closeParams = closeButton.layoutParams as? MarginLayoutParams
        layoutWithGravity(
            closeButton,
            l = closeParams?.leftMargin ?: 0,
            t = closeParams?.topMargin ?: 0,
            gravity = Gravity.START
        )

        layoutWithGravity(titleView, 0, 0, gravity = Gravity.CENTER_HORIZONTAL)

        val listParams = optionList.layoutParams as? MarginLayoutParams
        val listTop = titleView.bottom + (listParams?.topMargin ?: 0)
        layoutWithGravity(optionList, 0, listTop, Gravity.START)

        val buttonParams = nextButton.layoutParams as? MarginLayoutParams
        // The next button is placed against the full height of this view, not against the list's
        // bottom.
        val buttonHeight = b - t
        nextButton.transferRange(buttonHeight, nextButton, buttonParams?.leftMargin ?: 0, Gravity.START)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
