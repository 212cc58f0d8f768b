package app.rating

import android.content.Context
import app.popup.PopupView
import app.ui.showBottomSheet
import app.ui.showDialog
import app.widget.DismissHandler
import com.tencent.mmkv.MMKV

/**
 * Shows the prompt only once per [entry].
 *
 * If the given entry has been recorded before, does nothing. Otherwise records
 * the entry and then shows the prompt.
 *
 * @param entry key under which the shown state is stored
 */
fun showOnce(context: Context, entry: String) {
    // The entry is recorded before the sheet is shown, so a second call never shows it again.
    fun show() {
        MMKV.defaultMMKV().putBoolean(entry, true)
        showBottomSheet(RatingLayout(context), false, android.R.color.transparent)
    }

    // Skips the prompt when the entry has already been recorded.
    if (MMKV.defaultMMKV().containsKey(entry)) {
        return
    }
    show()
}

fun showPopup(context: Context) {
    showDialog(PopupView(context)).setOnDismissListener(DismissHandler(context, 1))
}
