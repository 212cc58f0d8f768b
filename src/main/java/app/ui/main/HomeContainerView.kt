package app.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.debug.MorePageLayout
import app.recordings.SeparationLayout
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.setOnDebouncedClickListener
import app.ui.tag.HomeLayout
import app.ui.tag.RandomSong
import myvoice.fetch.MyVoiceLayout
import com.cydetro.ralnerix.R

/**
 * The app's page host: the pages above a tab bar that switches between them. Each page sits in a
 * frame of its own (HomeLayout pins its generate button to that frame) and stays attached while
 * another page shows. The separation, my voice and more pages join [pages] as they come in.
 */
@SuppressLint("ViewConstructor")
class HomeContainerView(context: Context) : LinearLayout(context) {

    /**
     * create runs once per page, while the frames are built.
     */
    private class Page(val titleRes: Int, val iconRes: Int, val create: (Context) -> View)

    private val pages = listOf(
        Page(R.string.tab_home, R.drawable.ic_tab_home) { HomeLayout(it) },
        Page(R.string.tab_separation, R.drawable.ic_tab_separation) { SeparationLayout(it) },
        Page(R.string.tab_my_voice, R.drawable.ic_tab_my_voice) { MyVoiceLayout(it) },
        Page(R.string.tab_more, R.drawable.ic_tab_more) { MorePageLayout(it) },
    )

    /**
     * Every page is built up front and kept, so switching tabs never rebuilds one.
     */
    private val frames = pages.map { page ->
        FrameLayout(context).apply { addView(page.create(context), FrameLayout.LayoutParams(-1, -1)) }
    }

    private val tabs: List<TextView>

    var selectedIndex = 0
        private set

    init {
        orientation = VERTICAL
        setBackgroundColor(getColorCompat(R.color.window_background))
        val content = FrameLayout(context)
        frames.forEach { content.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        // A height of 0 with weight 1 gives the pages all the height the tab bar leaves.
        addView(content, LayoutParams(-1, 0, 1f))
        val tabBar = LinearLayout(context).apply { setBackgroundColor(getColorCompat(R.color.tab_bar_background)) }
        tabs = pages.mapIndexed { index, page ->
            TextView(context).apply {
                setText(page.titleRes)
                textSize = 11f
                gravity = Gravity.CENTER
                setCompoundDrawablesWithIntrinsicBounds(0, page.iconRes, 0, 0)
                compoundDrawablePadding = dpToPx(2)
                setOnDebouncedClickListener { select(index) }
                // Equal weights split the bar evenly across the tabs.
                tabBar.addView(this, LayoutParams(0, dpToPx(56), 1f))
            }
        }
        addView(tabBar, LayoutParams(-1, -2))
        // Without this, all frames would stay visible and stacked, since a FrameLayout starts
        // visible.
        select(0)
        showPickedFileAsPrompt()
    }

    fun select(index: Int) {
        selectedIndex = index
        // Hidden pages are GONE, not removed, so their views and state survive.
        frames.forEachIndexed { i, frame -> frame.visibility = if (i == index) View.VISIBLE else View.GONE }
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(getColorCompat(if (i == index) R.color.tab_text_selected else R.color.tab_text_normal))
        }
    }

    /** A local file accepted as the source becomes the home prompt, under its file name. */
    private fun showPickedFileAsPrompt() {
        // Outside a ComponentActivity the prompt does not follow the picked file.
        val activity = context as? ComponentActivity ?: return
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // Observed for the activity's lifetime. A null file leaves the current prompt unchanged.
        viewModel.audioFile.observe(activity) { file ->
            if (file != null) viewModel.prompt.value = RandomSong(title = file.name)
        }
    }
}
