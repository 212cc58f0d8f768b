/*
 * Runs a dialog whose full-size container shows one of two panels: the suggestion panel, shown at
 * start and on back, or the results panel, shown by a search. Each panel is built the first time
 * it is needed and is then reused, with its click listener attached only once. Switching panels
 * clears the container and attaches the other panel, and the container's layout transition
 * animates the swap. A search shows a loading row and then queries the API in the results panel's
 * lifecycle scope. Picking a song posts it to the activity-scoped MainViewModel and closes the
 * dialog.
 */
package app.search

import android.animation.LayoutTransition
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import app.ui.dismiss
import app.api.ApiClient
import app.api.ApiExecutor
import app.media.FeatureFlags
import app.ui.DismissCallbackDialog
import app.ui.main.MainViewModel
import app.ui.support.getStringRes
import app.ui.support.layoutAtStart
import app.ui.support.setOnDebouncedClickListener
import app.ui.tag.RandomSong
import kotlinx.coroutines.launch

class SearchResultLayout(context: Context) :
    DismissCallbackDialog(context), SuggestListener {
    /**
     * The cast runs during construction, so a context that is not a ComponentActivity throws
     * there. The view model is the host activity's, so it is shared with that activity's other
     * users.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<MainViewModel>()

    /**
     * MATCH_PARENT on both axes. The container adds itself to the dialog while it is being
     * initialized.
     */
    private val container = FrameLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
        this@SearchResultLayout.addView(this)
        layoutTransition = LayoutTransition().apply {
            setDuration(800)
        }
    }

    /**
     * Both panels stay null until first shown and are then kept for reuse.
     */
    private var cancelLayout: SuggestLayout? = null
    private var resultLayout: SearchHeaderLayout? = null

    /**
     * Init blocks run in source order, so the container already exists here.
     */
    init {
        showCancelLayout()
    }

    fun selectSong(song: RandomSong) {
        // postValue delivers the song to observers on the main thread on a later pass, so it may
        // be called from any thread.
        viewModel.prompt.postValue(song)
        dismiss()
    }

    fun search(query: String) {
        // On the first search the panel is created and its back button is wired to return to
        // suggestions; later searches reuse that panel.
        val resultLayout = resultLayout ?: SearchHeaderLayout(context).also {
            it.ivBack.setOnDebouncedClickListener {
                showCancelLayout()
            }
            this.resultLayout = it
        }
        // With the query jazz, the title reads as the search_results string followed by 'jazz' in
        // quotes.
        resultLayout.title.text = String.format(
            "%s '%s'",
            resultLayout.getStringRes(R.string.search_results),
            query
        )
        // The loading row replaces the previous query's results while the request is in flight.
        val default = listOf(RandomSong.LOADING)
        resultLayout.adapter.submitList(default)
        // Only one panel is attached at a time, and the layout transition animates the swap over
        // 800 ms. Attached first, so a reused panel's scope is its new, live lifecycle's.
        container.removeAllViews()
        container.addView(resultLayout)
        // The request is bound to the results panel's lifecycle. On failure the list is left
        // untouched.
        resultLayout.lifecycleScope.launch {
            val result = ApiExecutor.execute {
                ApiClient.coverApi.search(
                    query,
                    100,
                    FeatureFlags.genre
                )
            }
            if (!result.isSuccess()) return@launch
            // Passing null to submitList clears the list.
            resultLayout.adapter.submitList(result.data?.items)
        }
    }

    fun showCancelLayout() {
        // This mirrors search: the suggestion panel is built once, and its cancel button closes
        // the dialog.
        val cancelLayout = cancelLayout ?: SuggestLayout(context).also {
            it.tvCancel.setOnDebouncedClickListener {
                dismiss()
            }
            this.cancelLayout = it
        }
        container.removeAllViews()
        container.addView(cancelLayout)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            widthMeasureSpec,
            heightMeasureSpec
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Only the container is positioned, at the origin, so it covers the dialog with whichever
        // panel is attached.
        container.layoutAtStart(0, 0)
    }

    /** The search box's IME search action: shows the results for the typed text. */
    override fun onQuerySubmitted(query: String) = search(query)

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
