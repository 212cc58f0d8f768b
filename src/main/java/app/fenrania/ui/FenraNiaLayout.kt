/*
 * Builds a screen for entering source links: a close icon, a heading, a scrolling list holding a
 * caption followed by editable link rows, and a button pinned to the bottom. The rows and the
 * button share a CustomVoiceViewModel taken from the hosting activity's ViewModelStore, whose
 * youtubeSources list feeds the adapter and sets the button's overlay. Tapping the button sends up
 * to three non-blank links to the API and, if no returned status is invalid, moves the activity's
 * guide state to EDIT. onMeasure gives the list whatever height the fixed parts leave, and
 * onLayout stacks the parts.
 */
package app.fenrania.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.safeApiCall
import app.media.FeatureFlags
import app.media.isLandscape
import app.rating.LoadingDialog
import app.ui.applyDisabledOverlay
import app.ui.createImageButton
import app.ui.createLabel
import app.ui.layout.layoutAtBottom
import app.ui.support.LifecycleViewGroup
import app.ui.support.SimpleViewAdapter
import app.ui.support.dpToPx
import app.ui.support.getCenterY
import app.ui.support.getDimensionPixelSize
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.launch
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R

class FenraNiaLayout(context: Context) : LifecycleViewGroup(context) {

    private val imageView: AppCompatImageView = createImageButton(R.drawable.ic_close)

    private val headingView: AppCompatTextView = textView {
        setMarginsWithDefaults(16.dpToPx(), 24.dpToPx(), 16.dpToPx())
        setTextColor(Color.WHITE)
        textSize = 32f
        setFontWeight(600)
        setText(R.string.custom_paste_heading)
    }

    private val captionView: AppCompatTextView = textView {
        setMargins(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 12.dpToPx())
        setTextColor(Color.WHITE)
        textSize = 12f
        setText(R.string.premium_vocal_guideline)
    }

    /**
     * The context must be a ComponentActivity or construction throws. Resolving through the
     * activity's store means any other user of CustomVoiceViewModel in that activity gets the same
     * instance.
     */
    private val viewModelLazy = (context as ComponentActivity).let { activity ->
        ViewModelLazy(
            CustomVoiceViewModel::class,
            { activity.viewModelStore },
            { activity.defaultViewModelProviderFactory },
            { activity.defaultViewModelCreationExtras }
        )
    }
    private val viewModel: CustomVoiceViewModel
        get() = viewModelLazy.value

    /**
     * Built eagerly during construction, so this first read of viewModel already creates or
     * fetches the ViewModel.
     */
    private val adapter: EditRowAdapter = EditRowAdapter(viewModel)

    private val recyclerView: RecyclerView = recyclerView {
        setPadding(0, 0, 0, 16.dpToPx())
        clipToPadding = false
        // The caption is the list's first item, so it scrolls with the rows instead of being a
        // fixed child.
        adapter = ConcatAdapter(
            SimpleViewAdapter(captionView),
            this@FenraNiaLayout.adapter
        )
        overScrollMode = OVER_SCROLL_NEVER
    }

    private val pasteButton: AppCompatTextView = createLabel(R.string.ytb_source_label).apply {
        setMarginsWithDefaults(16.dpToPx(), 6.dpToPx(), 16.dpToPx())
        applyDisabledOverlay(false)
    }

    init {
        pasteButton.setOnDebouncedClickListener {
            val loading = LoadingDialog(context)
            loading.show()
            lifecycleScope.launch {
                // Blank links are dropped before positions are picked, so ["a", " ", "b"] yields
                // url1 = a, url2 = b and url3 = null. Links past the third are not sent.
                val nonEmptyUrls = viewModel.youtubeSources.value?.filter {
                    !it.link.isBlank()
                }
                val url1 = nonEmptyUrls?.getOrNull(0)?.link
                val url2 = nonEmptyUrls?.getOrNull(1)?.link

                val url3 = nonEmptyUrls?.getOrNull(2)?.link
                val result = safeApiCall {
                    ApiClient.service.analyzeTermBatch(url1, url2, url3, FeatureFlags.current)
                }
                // Dismissed here before the UI reacts, and again on completion so that
                // cancellation or an exception also closes the dialog.
                loading.dismissNow()
                val validity = result.getOrNull()
                val statuses = validity?.items()
                // A failed call and a response without items both end in the same error toast.
                if (statuses == null) {
                    ToastUtils.showToast(this@FenraNiaLayout, R.string.try_on_speaker_uploadError);
                    return@launch
                }
                // True when no status is invalid, which includes an empty list.
                if (statuses.any { !it.isValid() }.not()) {
                    val customVoiceActivity = context as? CustomVoiceActivity
                    customVoiceActivity?.viewModel?.guideState?.postValue(GuideState.EDIT)
                } else {
                    ToastUtils.showToast(this@FenraNiaLayout, R.string.try_on_speaker_uploadError)
                }
            }.invokeOnCompletion { loading.dismissNow() }
        }

        // Seeds the rows with the current value once; later list changes are not resubmitted here.
        adapter.submitList(viewModel.youtubeSources.value)
    }

    override fun setupViews() {
        viewModel.youtubeSources.observe(this, Observer {
            // The overlay follows whether at least one link is non-blank, and an empty list gives
            // false.
            val hasData = it.any { !it.link.isBlank() }
            pasteButton.applyDisabledOverlay(hasData)
        })
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val imageViewLp = imageView.layoutParams as? MarginLayoutParams
        imageView.layoutWithGravity(imageViewLp?.leftMargin ?: 0, imageViewLp?.topMargin ?: 0, Gravity.START)


        // In landscape the heading sits beside the close icon, centred horizontally and vertically
        // centred on the icon. In portrait it starts below the icon at its own left margin.
        if (isLandscape()) {
            val dx = 0
            val dy = imageView.getCenterY() - (headingView.getHalfMeasuredHeight())
            headingView.layoutWithGravity(dx, dy, Gravity.CENTER_HORIZONTAL)
        } else {
            val lp = headingView.layoutParams as? MarginLayoutParams
            val dx = lp?.leftMargin ?: 0
            val dy = imageView.bottom + (lp?.topMargin ?: 0)
            headingView.layoutWithGravity(dx, dy, Gravity.START)
        }

        val recyclerViewLp = recyclerView.layoutParams as? MarginLayoutParams
        val top1 = headingView.bottom + (recyclerViewLp?.topMargin ?: 0)
        recyclerView.layoutWithGravity(0, top1, Gravity.START)

        val pasteButtonLp = pasteButton.layoutParams as? MarginLayoutParams
        // The layout's own height, used as the bottom edge the button is aligned against.
        val top2 = bottom - top
        pasteButton.layoutAtBottom(top2, pasteButton, pasteButtonLp?.leftMargin ?: 0, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val pasteButtonLp = pasteButton.layoutParams as? MarginLayoutParams
        // Reset on every pass before the button is measured, so its outer height includes this
        // margin.
        pasteButtonLp?.bottomMargin = getDimensionPixelSize(R.dimen.edit_row_margin)

        measureChild(imageView, widthMeasureSpec, heightMeasureSpec)
        measureChild(headingView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(pasteButton, widthMeasureSpec, 0, heightMeasureSpec, 0)

        val ih = imageView.getOuterHeight()
        val height = ih + pasteButton.getOuterHeight()
        // For example, outer heights of 48 for the icon, 60 for the button and 50 for the heading
        // give used = 158 in portrait, leaving the list 642 of an 800 pixel height. Landscape
        // leaves out the heading because it shares the icon's row.
        val used = if (isLandscape().not()) {
            height + headingView.getOuterHeight()
        } else {
            height
        }
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, used)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
