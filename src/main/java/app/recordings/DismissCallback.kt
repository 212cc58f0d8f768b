package app.recordings

import android.app.Dialog

/** The dismiss callback of a sheet's content: closes the dialog that shows it. */
class DismissCallback(private val dialog: Dialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}
