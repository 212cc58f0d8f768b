package app.ui

import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

// The Dialogs helpers in the form that takes the content as the first argument, and the content's
// own dismiss.

fun showDialogWithDefaults(dialog: DismissCallbackDialog, cancelable: Boolean = false): AlertDialog =
    dialog.showDialogWithDefaults(cancelable)

/** Shows [content] in the app's default dialog. */
fun showDialog(content: DismissCallbackDialog): AlertDialog = content.showDialogWithDefaults()

/**
 * The sheet as the content's own showBottomSheet sets it up, with no cancel or background change.
 */
fun showBottomSheet(content: DismissCallbackDialog): BottomSheetDialog = content.showBottomSheet()

/**
 * Shows [content] in a bottom sheet whose container takes [backgroundRes] (transparent lets the
 * content's own rounded background show); [cancelable] says whether Back and outside taps close it.
 */
fun showBottomSheet(content: DismissCallbackDialog, cancelable: Boolean, @ColorRes backgroundRes: Int): BottomSheetDialog =
    content.showBottomSheet().also {
        // The background goes on the content's parent, the sheet container, only if that parent is
        // a View.
        it.setCancelable(cancelable)
        (content.parent as? View)?.setBackgroundResource(backgroundRes)
    }

/** Closes the dialog or sheet this content is shown in. */
fun DismissCallbackDialog.dismiss() = invokeDismissCallback()
