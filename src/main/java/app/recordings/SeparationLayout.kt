/*
 * Builds a screen of separation results, with a heading, a search field that opens a bottom sheet,
 * a pull-to-refresh list, a bottom gradient scrim and a guide button. The list has one source of
 * data. setupViews collects the song table's flow into the adapter. A refresh fetches the server
 * list and syncs it into that table, so new rows reach the screen only through the flow. onMeasure
 * and onLayout place the children by hand: title, search box and list are stacked from the top,
 * and the scrim and button are pinned to the bottom edge.
 */
package app.recordings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.core.graphics.toColorInt
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ralnerix.room.SeparationListResponse
import app.api.ApiClient
import app.api.ApiExecutor
import app.api.getSeparationList
import app.api.ToastErrorCoroutine
import app.media.FeatureFlags
import app.ui.createHeading
import app.ui.createLabel
import app.ui.layout.layoutAboveBottom
import app.sheet.BottomSheetUtils
import app.ui.support.DeviceIds
import app.ui.support.DrawableUtils
import app.ui.support.LifecycleViewGroup
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.launchInLifecycleScope
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.ui.support.view
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.separation.SeparationSheetContent

class SeparationLayout(context: Context) : LifecycleViewGroup(context) {
    /**
     * Resolves the view model from the hosting activity's store, so the instance is shared with
     * anything else using that store. The cast throws if the context is not a ComponentActivity.
     */
    private val viewModelDelegate = (context as ComponentActivity).let { activity ->
        ViewModelLazy(SeparationViewModel::class, { activity.viewModelStore }, { activity.defaultViewModelProviderFactory }, { activity.defaultViewModelCreationExtras })
    }
    /**
     * The model is created on first access, which the init block triggers.
     */
    private val viewModel: SeparationViewModel get() = viewModelDelegate.value
    
    private val titleView = createHeading(this, R.string.separation_results_title)

    private val searchBox = textView(-1, 40.dpToPx()) {
        setMarginsWithDefaults(16.dpToPx(), 24.dpToPx(), 16.dpToPx(), 0, 8)
        setPadding(12.dpToPx(), 0, 12.dpToPx(), 0)

        setHint(R.string.separation_search_in_library)
        includeFontPadding = false
        textSize = 12f
        setFontWeight(400)
        setTextColor(Color.WHITE)
        setHintTextColor(getColorCompat(R.color.gray_93))
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_search_fill,
            0,
            0,
            0
        )
        DrawableUtils.setRoundedBackground(
            this,
            20.dpToPxFloat(),
            getColorCompat(R.color.color_theme_section_bg),
            0.5.dpToPx(),
            getColorCompat(R.color.gray_88)
        )

        // Each debounced tap builds a new BottomSheetDialog around SeparationSheetContent. The
        // content gets a DismissCallback built from that dialog so it can close it.
        setOnDebouncedClickListener {
            val sheet = BottomSheetDialog(context)
            val sheetContent = SeparationSheetContent(context).also {
                it.setDismissCallback(DismissCallback(sheet))
            }
            sheet.setContentView(sheetContent)
            // The sheet opens fully expanded. Because skipCollapsed is false, it can still settle
            // at the collapsed state, whose height comes from BottomSheetUtils.
            sheet.behavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = false
                peekHeight = BottomSheetUtils.getSheetHeight(context)
            }
            sheet.show()
        }

    }

    private val adapter = ResultsAdapter()
    
    private val layoutManager = LinearLayoutManager(context)
    private val recyclerView = RecyclerView(context).apply {
        adapter = this@SeparationLayout.adapter
        layoutManager = this@SeparationLayout.layoutManager
        // The 80 dp bottom padding, with clipToPadding off, lets the last rows scroll up past the
        // 78 dp scrim and the guide button while rows still draw inside the padding.
        setPadding(0, 8.dpToPx(), 0, 80.dpToPx()) 
        clipToPadding = false
        overScrollMode = OVER_SCROLL_NEVER
    }

    /**
     * This initializer adds the refresh layout to this group itself. A swipe gesture calls
     * refreshData.
     */
    private val refreshLayout = SwipeRefreshLayout(context).apply {
        layoutParams = MarginLayoutParams(-1, -1)
        setMarginsWithDefaults(0, 8.dpToPx(), 0, 0, 13)
        addView(recyclerView)
        this@SeparationLayout.addView(this)
        setOnRefreshListener { refreshData() }
    }

    /**
     * The scrim is 78 dp tall and fades from translucent black to opaque black. onLayout pins it
     * to the bottom edge.
     */
    private val scrimView = view(-1, 78.dpToPx()) {
        background = GradientDrawable().apply {
            colors = intArrayOf("#91000000".toColorInt(), Color.BLACK)
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }
    private val guideButton = createLabel(this, R.string.separation_guide_button).apply {
        setMarginsWithDefaults(16.dpToPx(), 0, 16.dpToPx(), 20.dpToPx(), 2)
        setOnDebouncedClickListener {
            context.startActivity(Intent(context, SeparationGuideActivity::class.java))
        }
    }

    /**
     * Runs after the property initializers above it, so every child view already exists when the
     * view model is created and initialised.
     */
    init {
        viewModel.init()
    }
    override fun setupViews() {
        // flowWithLifecycle pauses collection while the lifecycle is below STARTED. Each emission
        // replaces the adapter list. If the count grew, for example from 3 to 4 rows, the list
        // jumps to the top after 200 ms. Equal or smaller counts leave the position alone. Since
        // lastCount starts at 0, the first non-empty emission also scrolls.
        lifecycleScope.launch {
            RalneRixDatabase.instance.getSongDao().observeAll()
                .flowWithLifecycle(lifecycle)
                .collect { list ->
                    adapter.submitList(list)
                    if (list.size > lastCount) {
                        this@SeparationLayout.postDelayed({ smoothScrollToTop() }, 200)
                    }
                    lastCount = list.size
                }
        }
    }

    /**
     * Row count from the previous emission, used only to detect growth.
     */
    private var lastCount = 0

    /**
     * On success the list is not touched directly. syncAll reconciles the rows currently shown
     * with the response, and the database flow pushes the result back through setupViews.
     */
    private fun refreshData() {
        launchInLifecycleScope {
            // Asks for at most 100 entries for this device's id, passing the feature flag value as
            // per.
            val result = ApiExecutor.withCatching {
                ApiClient.apiService.getSeparationList(
                    deviceId = DeviceIds.get(),
                    limit = 100,
                    per = FeatureFlags.separationListFlag
                )
            }

            // syncAll receives the rows currently displayed together with the response. The cast
            // assumes a successful result carries a SeparationListResponse.
            if (result.isSuccess()) {
                RalneRixDatabase.instance.getSongDao().syncAll(
                    adapter.currentList,
                    result.getOrNull() as SeparationListResponse
                )

            } else {
                // Toasts on the main thread because this coroutine may be running elsewhere.
                withContext(Dispatchers.Main) {
                    ToastUtils.show("error")
                }
            }
            // The spinner is cleared on both branches, after syncAll has returned.
            withContext(Dispatchers.Main) {
                refreshLayout.isRefreshing = false
            }
        }
    }
    /**
     * Jumps straight to row 0 at offset 0, without animation.
     */
    private fun smoothScrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0)
    }


    /**
     * The fixed children are measured first so their outer heights are known. The refresh layout
     * is then measured with title plus search heights as heightUsed, so it fills the remainder.
     * For example, with 1000 px available, a 60 px title and a 64 px search box, the list gets at
     * most 876 px, less its own 8 dp top margin.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(searchBox, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChild(scrimView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(guideButton, widthMeasureSpec, 0, heightMeasureSpec, 0)

        val titleHeight = titleView.getOuterHeight()
        val searchBoxHeight = searchBox.getOuterHeight()

        measureChildWithMargins(
            refreshLayout, widthMeasureSpec, 0, heightMeasureSpec,
            titleHeight  + searchBoxHeight
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Each child starts at its own left margin. Title, search box and refresh layout are stacked
     * top to bottom, and each one's top is the previous child's bottom plus its top margin.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val pTitle = titleView.layoutParams as? MarginLayoutParams
        titleView.layoutWithGravity(pTitle?.leftMargin ?: 0, pTitle?.topMargin ?: 0, Gravity.START)

        searchBox.layoutWithGravity(
            searchBox.marginLeft,
            titleView.bottom + searchBox.marginTop,
            Gravity.START
        )
        refreshLayout.layoutWithGravity(
            refreshLayout.marginLeft,
            searchBox.bottom + refreshLayout.marginTop,
            Gravity.START
        )
        // The scrim's top is the view height minus the scrim's outer height, which places it flush
        // with the bottom edge.
        scrimView.layoutAtStart(0, bottom - top - scrimView.getOuterHeight())
        // The guide button is positioned relative to the view's height, at its left margin.
        guideButton.layoutAboveBottom(
            bottom - top,
            guideButton,
            guideButton.marginLeft,
            Gravity.START
        )
    }
}
