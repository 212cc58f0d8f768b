package app.ui.tag

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.EventLogger
import app.media.openVipGuide
import app.search.SearchResultLayout
import app.ui.main.MainViewModel
import app.ui.showBottomSheet
import app.ui.showDialogWithDefaults
import app.ui.tag.CoverView.Companion.markLongClicked
import com.cydetro.ralnerix.ui.main.MainActivity
import myvoice.fetch.DeleteConfirmLayout

// The click listeners of the home page and its voice tiles.

/** The activity's MainViewModel, the one the home page and its tiles share. */
internal fun Context.mainViewModel(): MainViewModel =
    ViewModelProvider(this as ComponentActivity)[MainViewModel::class.java]

/** The crown shown to non-VIP users: opens the VIP guide. */
class VipClickListener(private val view: View) : (View) -> Unit {
    override fun invoke(v: View) {
        EventLogger.logEvent("home_vip_click")
        view.context.openVipGuide("Home")
    }
}

/** Picks a local audio or video file; MainActivity extracts its audio track as the cover's source. */
class LocalFileClickListener(private val context: Context) : (View) -> Unit {
    override fun invoke(v: View) {
        // Only MainActivity holds the launcher. From any other context the click does nothing and
        // logs nothing.
        val activity = context as? MainActivity ?: return
        EventLogger.logEvent("home_localFile_click")
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            // Only files that can be opened as a stream are offered.
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("audio/*", "video/*"))
        }
        activity.localFileLauncher.launch(intent)
    }
}

/** The prompt: opens the song search; the song chosen there becomes the prompt. */
class PromptClickListener(private val context: Context) : (View) -> Unit {
    override fun invoke(v: View) {
        EventLogger.logEvent("home_search_click")
        showBottomSheet(SearchResultLayout(context))
    }
}

/** Clears the prompt, whether a searched song or a picked file. */
class ClearClickListener(private val layout: HomeLayout) : (View) -> Unit {
    override fun invoke(v: View) {
        // mainViewModel casts the context to ComponentActivity, so the layout must sit in an
        // activity's context.
        val viewModel = layout.context.mainViewModel()
        viewModel.prompt.value = null
        // Both are cleared because either one can be the prompt.
        viewModel.audioFile.value = null
    }
}

/** Next to an empty prompt: suggests songs one by one; the one taken becomes the prompt. */
class EmptyHintClickListener(private val context: Context, private val layout: HomeLayout) : (View) -> Unit {
    override fun invoke(v: View) {
        EventLogger.logEvent("home_randomSong_click")
        val tips = TipCarousel(context)
        // Every song the carousel reports is written to the prompt straight away.
        tips.onTipChanged = { song -> layout.context.mainViewModel().prompt.value = song }
        tips.showDialogWithDefaults(true)
    }
}

/** A long press on one of the user's voices turns on the delete mode of the voice tiles. */
class CoverLongClickListener(private val view: CoverView) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        view.markLongClicked()
        // Consuming the long press keeps a click from following on release.
        return true
    }
}

/** The delete badge of a voice in delete mode: asks to confirm; the confirmation deletes it and leaves the mode. */
class BadgeClickListener(private val context: Context, private val view: CoverView) : (View) -> Unit {
    override fun invoke(v: View) {
        // A tile with no voice has nothing to delete, so no dialog opens.
        val item = view.item ?: return
        DeleteConfirmLayout(context).apply { voice = item }.showDialogWithDefaults(true)
    }
}
