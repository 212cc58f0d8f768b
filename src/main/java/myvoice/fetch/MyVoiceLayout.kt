/*
 * Builds a page with a heading at the top and, below it, a pull-to-refresh wrapper around a grid
 * list. The grid's first row holds two promo cards that open their own activities, and the rows
 * after it hold cover cards fed by a database flow. A pull or each attach to a window runs the
 * view model's category sync and then hides the spinner. Custom measuring and layout stack the
 * heading and the refresh wrapper vertically.
 */
package myvoice.fetch

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.myvoice.match.cyveto.CyveToActivity
import com.cydetro.ralnerix.ui.myvoice.match.jaltedor.JalteDorActivity
import app.ralnerix.room.CoverModel
import app.ralnerix.room.TrainRecord
import app.analytics.EventLogger
import app.record.PromoData
import app.ui.RecyclerSetup
import app.ui.createHeading
import app.ui.main.MainViewModel
import app.ui.promo.PromoItemView
import support.HeaderAdapter
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.tag.CoverAdapter
import kotlinx.coroutines.launch

class MyVoiceLayout @JvmOverloads constructor(
    context: Context
) : LifecycleViewGroup(context) {
    /**
     * The cast runs while the view is being built, so this view can only be created with a
     * ComponentActivity context; the model is scoped to that activity and shared with its other
     * users.
     */
    private val viewModel: MainViewModel by (context as ComponentActivity).viewModels()

    private val headerView = createHeading(this, R.string.my_voice)

    private val trainAdapter = CoverAdapter()

    private val swipeRefreshLayout: SwipeRefreshLayout

    init {
        val listView: RecyclerView
        val headView: View
        val adapter: ConcatAdapter
        val layoutManager: GridLayoutManager
        val jalteDorItemView = PromoItemView(context).apply {
            // Zero width with weight 1 gives both cards an equal share of the row; the 12dp end
            // margin on the first card is the gap between them.
            layoutParams = LinearLayout.LayoutParams(0, 90.dpToPx(), 1f)
            setMarginsWithDefaults(end = 12.dpToPx())
            bind(PromoData.SING_TEST)
            setOnDebouncedClickListener {
                context.startActivity(Intent(context, JalteDorActivity::class.java))
            }
        }

        val cyveToItemView = PromoItemView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, 90.dpToPx(), 1f)
            bind(PromoData.CELEBRITY_TEST)
            setOnDebouncedClickListener {
                context.startActivity(Intent(context, CyveToActivity::class.java))
            }
        }

        headView = LinearLayout(context).apply {
            layoutParams = MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT)
            setMarginsWithDefaults(top = 16.dpToPx(), bottom = 16.dpToPx())
            addView(jalteDorItemView)
            addView(cyveToItemView)
        }
        val headerAdapter = HeaderAdapter(headView)
        // Global position 0 is the header row, and the cover items start at position 1.
        adapter = ConcatAdapter(headerAdapter, trainAdapter)
        listView = ViewFactory.createRecyclerView(
            0,
            3,
            this,
            RecyclerSetup(
                adapter
            ),
            false
        )
        // The cast assumes the factory attached a GridLayoutManager; any other manager would throw
        // here.
        layoutManager = listView.layoutManager as GridLayoutManager
        // Only the header spans the full row. For example, with a span count of 3, position 0
        // takes all 3 columns and positions 1, 2 and 3 share the next row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position > 0) {
                    // 调模型卡片列数
                    1
                } else {
                    layoutManager.spanCount
                }
            }
        }
        swipeRefreshLayout = SwipeRefreshLayout(context)
        swipeRefreshLayout.layoutParams = MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT)
        // The factory added the list to this page; it belongs inside the refresh layout.
        removeView(listView)
        swipeRefreshLayout.addView(listView)
        swipeRefreshLayout.clipChildren = false
        // A pull runs the same sync as attaching, and refreshData clears the spinner when it
        // finishes.
        swipeRefreshLayout.setOnRefreshListener { refreshData() }
        addView(
            swipeRefreshLayout
        )
    }

    private fun setTrainList(list: List<TrainRecord>) {
        // The fixed first card comes before the trained voices
        val allList: List<CoverModel> = listOf(CoverModel.PLACEHOLDER)
        // The placeholder is always item 0 of this adapter, so it sits at global position 1. It
        // shows even when the list is empty.
        trainAdapter.submitList(allList + list.map { it.toModel() })
    }

    private fun refreshData() {
        // The spinner is cleared only after syncCategories returns inside the coroutine.
        lifecycleScope.launch {
            viewModel.syncCategories()
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun setupViews() {
        lifecycleScope.launch {
            // The flow is collected only while the lifecycle is at least STARTED. Each emission
            // replaces the whole submitted list.
            RalneRixDatabase.instance.getTaskDao().observeAll().flowWithLifecycle(lifecycle).collect {
                setTrainList(it)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every re-attach runs the sync again and logs the show event again.
        refreshData()
        EventLogger.logEvent("my_voice_page_show")
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        headerView.layoutWithGravity(
            (headerView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            (headerView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )
        swipeRefreshLayout.layoutWithGravity(
            0,
            headerView.bottom + ((swipeRefreshLayout.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec)
        // Passing the heading's outer height as the height already used leaves the wrapper, and so
        // the list, only the space remaining below the heading.
        measureChildWithMargins(
            swipeRefreshLayout,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            headerView.getOuterHeight()
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        const val initialValue = 0
    }
}
