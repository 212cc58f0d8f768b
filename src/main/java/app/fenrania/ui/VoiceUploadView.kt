/*
 * Builds a hand-laid-out screen that lists saved recordings under a back icon and title, shows how
 * much of a 45 MB allowance the recording folder uses, and ends with a continue button.
 * refreshContent reloads the list from RecordStorage and recomputes the usage text, and it runs
 * each time the view is attached to a window. onMeasure sizes the fixed children first so the
 * recycler view gets only the height left over, and onLayout then stacks the views top to bottom.
 * A click on continue checks the folder size again, then either shows a toast or moves the
 * activity's guide state to EDIT.
 */
package app.fenrania.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import app.ui.createImageButton
import app.ui.createLabel
import app.ui.createSubtitle
import app.ui.applyDisabledOverlay
import app.ui.support.ViewAdapter
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getDimensionPixelSize
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import com.cydetro.common.ToastUtils
import app.record.RecordStorage
import java.io.File
import com.google.android.material.divider.MaterialDividerItemDecoration

internal class VoiceUploadView(context: Context) : ViewGroup(context) {
    private val icon = createImageButton(R.drawable.ic_icon_custom_back)
    private val title = createSubtitle(R.string.custom_upload_title)

    private val listAdapter = RecordFileAdapter()
    private val divider = DividerDecoration(context)

    /**
     * RecyclerSetup reads listAdapter and divider from this view, so those two properties must
     * stay declared above this line, or they would still be null if the setup runs during
     * construction.
     */
    internal val recyclerView = recyclerView(-1, 4, this, RecyclerSetup(context, this), false)

    /**
     * -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT width and height values.
     */
    private val sizeText = textView(-1, -2, init = HintTextStyle)
    private val uploadButton = createLabel(text = R.string.custom_select_upload).apply {
        setMarginsWithDefaults(left = 16.dpToPx(), top = 6.dpToPx(), right = 16.dpToPx())
        setOnDebouncedClickListener(ContinueClickListener(context))
        applyDisabledOverlay(false)
    }

    fun refreshContent() {
        val items = RecordStorage.getRecords()
        listAdapter.setItems(items)
        // The button's overlay state follows whether any records exist, so an empty folder and a
        // non-empty one give the button different looks.
        uploadButton.applyDisabledOverlay(items.isNotEmpty())

        val totalSize = RecordStorage.getFolderSize(File(RecordStorage.getRecordDir()))
        // The 45 here must match the 45000000L byte limit in ContinueClickListener, so the shown
        // allowance and the checked one agree.
        val maxSizeText = String.format("%dMB", 45)
        // Divides by one million to get decimal megabytes. For example, 12,345,678 bytes becomes
        // "12.35MB".
        val totalSizeText = String.format("%.2fMB", totalSize / 1E06F)

        // Format arguments: limit, used size, limit.
        sizeText.text = context.getString(R.string.custom_storage_size, maxSizeText, totalSizeText, maxSizeText)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshContent()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The icon and the title both sit at top 0, so the icon overlaps the start of the title
        // row rather than taking its own row.
        icon.layoutAtStart(0, 0)

        title.layoutWithGravity(
            l = 0,
            t = 0,
            gravity = Gravity.CENTER_HORIZONTAL,
        )

        val containerGrav = Gravity.START

        // Each view below the title starts at the previous view's bottom plus its own top margin,
        // which stacks the content in a single column.
        recyclerView.layoutWithGravity(
            l = 0,
            t = ((recyclerView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + title.bottom,
            gravity = containerGrav,
        )

        sizeText.layoutWithGravity(
            l = (sizeText.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            t = ((sizeText.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + recyclerView.bottom,
            gravity = containerGrav,
        )

        uploadButton.layoutWithGravity(
            l = (uploadButton.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            t = ((uploadButton.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + sizeText.bottom,
            gravity = containerGrav,
        )
    }

    /**
     * The button's bottom margin is set before any child is measured, so measureChildWithMargins
     * includes the 24-step padding when it sizes the button.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (uploadButton.layoutParams as? MarginLayoutParams)?.bottomMargin = getDimensionPixelSize(
            R.dimen.padding_24,
        )

        // The recycler view is skipped here because its height depends on the others. The
        // remaining children are measured first against the full height.
        for (child in children.filterNot { it == recyclerView }) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        var viewsHeight = 0
        // The icon is left out of this sum because it shares the title's row.
        for (view in listOf(title, sizeText, uploadButton)) {
            viewsHeight += view.getOuterHeight()
        }

        // Passing the summed height as heightUsed lets the list fill only what remains. For
        // example, an 800 px height with 60, 40 and 70 px rows leaves at most 630 px for the list.
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, viewsHeight)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object HintTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) = view.run {
            setMarginsWithDefaults(left = 40.dpToPx(), top = 12.dpToPx(), right = 40.dpToPx())

            // The raw format string is only a placeholder. refreshContent replaces it once the
            // view is attached.
            setText(R.string.custom_storage_size)
            setTextColor(getColorCompat(R.color.uikit_dashborder))
            textSize = 12f
            setFontWeight(400)
            setLineSpacing(2.dpToPxFloat(), 1f)
            setGravity(Gravity.CENTER_HORIZONTAL)
        }
    }

    private class RecyclerSetup(
        private val context: Context,
        private val owner: VoiceUploadView,
    ) : Function1<RecyclerView, Unit> {
        override fun invoke(view: RecyclerView) = view.run {
            val actionsView = VoiceActionsView(context)

            // The actions view becomes item 0, and the record rows follow it.
            adapter = ConcatAdapter(
                ViewAdapter(actionsView),
                owner.listAdapter,
            )

            owner.divider.apply {
                dividerInsetStart = 16.dpToPx()
                dividerInsetEnd = 16.dpToPx()
                dividerColor = view.getColorCompat(R.color.uikit_temp_transparent)
                dividerThickness = 0.5.dpToPx()
            }

            addItemDecoration(owner.divider)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    private class ContinueClickListener(
        private val context: Context,
    ) : Function1<View, Unit> {
        override fun invoke(view: View) {
            EventLogger.logEvent(name = "myVoice_uploadPage_continue_click")

            // The size is read again at click time, so recordings changed since the last refresh
            // are counted.
            val totalUsed =
                RecordStorage.getFolderSize(File(RecordStorage.getRecordDir()))

            val maxSize = 45000000L
            when {
                // The comparison is strict, so a folder of exactly 45,000,000 bytes still
                // continues.
                totalUsed > maxSize -> {
                    val maxSizeText = String.format("%dMB", 45)
                    val finalText = context.getString(R.string.custom_max_100mb, maxSizeText)
                    ToastUtils.show(finalText)
                }
                else -> {
                    (context as? CustomVoiceActivity)?.viewModel
                        ?.guideState?.value = GuideState.EDIT
                }
            }
        }
    }

    private class DividerDecoration(
        context: Context,
    ) : MaterialDividerItemDecoration(context, RecyclerView.VERTICAL) {
        /**
         * Returns false only for position 0, which is the actions view placed first by the
         * ConcatAdapter.
         */
        override fun shouldDrawDivider(position: Int, adapter: RecyclerView.Adapter<*>?) = position > 0
    }
}
