package app.ui

import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import app.dialog.MaterialDialogBuilder
import app.sheet.BottomSheetUtils
import app.ui.support.getColorCompat
import app.ui.support.getDimensionPixelSize
import com.google.android.material.bottomsheet.BottomSheetDialog

fun DismissCallbackDialog.showDialog(
    cancelable: Boolean,
    @ColorRes backgroundRes: Int
): AlertDialog {
    val builder = MaterialDialogBuilder(context)
    val background = GradientDrawable().apply {
        setColor(getColorCompat(backgroundRes))
        cornerRadius = getDimensionPixelSize(R.dimen.card_corner_radius).toFloat()
    }
    builder.background = background
    val padding = builder.padding
    // Vertical padding is removed so the content touches the rounded background edges.
    padding.top = 0
    padding.bottom = 0
    val params = builder.params
    params.n = this
    params.j = cancelable
    val dialog = builder.create()
    // Replaces any earlier callback, so only the most recently shown dialog is dismissed.
    setDismissCallback(GenerationResultLayout(dialog))
    dialog.show()
    // Dim amount is set after show, once the window exists.
    dialog.getWindow()?.setDimAmount(0.6f)
    return dialog
}

fun DismissCallbackDialog.showDialogWithDefaults(cancelable: Boolean = false): AlertDialog =
    showDialog(cancelable, R.color.component_info_dark)

fun DismissCallbackDialog.showBottomSheet(): BottomSheetDialog {
    val dialog = BottomSheetDialog(context)
    dialog.setContentView(this)
    // State 3 is STATE_EXPANDED, opening the sheet fully.
    dialog.behavior.I(3)
    dialog.behavior.W = false
    dialog.behavior.H(BottomSheetUtils.peekHeight(dialog.context))
    setDismissCallback(ProductCatalog(dialog))
    dialog.show()
    return dialog
}
