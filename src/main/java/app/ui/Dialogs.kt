/*
 * Extension functions that host a DismissCallbackDialog view either in a Material alert dialog
 * with a rounded, colored background or in an expanded bottom sheet. Each one points the view's
 * dismiss callback at the created dialog's dismiss before showing it, so invokeDismissCallback
 * closes the window that hosts the view. showDialogWithDefaults is the non-cancelable form using
 * the component_info_dark color.
 */
package app.ui

import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import app.sheet.BottomSheetUtils
import com.cydetro.ralnerix.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.support.getColorCompat
import app.ui.support.getDimensionPixelSize
import com.google.android.material.bottomsheet.BottomSheetDialog

fun DismissCallbackDialog.showDialog(
    cancelable: Boolean,
    @ColorRes backgroundRes: Int
): AlertDialog {
    val builder = MaterialAlertDialogBuilder(context)
    val background = GradientDrawable().apply {
        setColor(getColorCompat(backgroundRes))
        cornerRadius = getDimensionPixelSize(R.dimen.card_corner_radius).toFloat()
    }
    builder.background = background
    // Top and bottom background insets are zeroed, so the builder adds no inset space above or
    // below the rounded background.
    builder.setBackgroundInsetTop(0)
    builder.setBackgroundInsetBottom(0)
    builder.setView(this)
    builder.setCancelable(cancelable)
    val dialog = builder.create()
    setDismissCallback(dialog::dismiss)
    dialog.show()
    // The dim amount is set on the shown dialog's window; if there is no window, the default dim
    // is kept.
    dialog.getWindow()?.setDimAmount(0.6f)
    return dialog
}

fun DismissCallbackDialog.showDialogWithDefaults(cancelable: Boolean = false): AlertDialog =
    showDialog(cancelable, R.color.component_info_dark)

fun DismissCallbackDialog.showBottomSheet(): BottomSheetDialog {
    val dialog = BottomSheetDialog(context)
    dialog.setContentView(this)
    // The sheet opens fully expanded; with skipCollapsed false, a downward drag first stops at the
    // peek height from BottomSheetUtils instead of hiding the sheet at once.
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    dialog.behavior.skipCollapsed = false
    dialog.behavior.peekHeight = BottomSheetUtils.peekHeight(dialog.context)
    setDismissCallback(dialog::dismiss)
    dialog.show()
    return dialog
}
