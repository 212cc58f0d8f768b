package app.ui

import androidx.appcompat.app.AlertDialog

fun showDialogWithDefaults(dialog: DismissCallbackDialog, cancelable: Boolean = false): AlertDialog =
    dialog.showDialogWithDefaults(cancelable)
