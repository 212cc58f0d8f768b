package app.generation.result

import android.app.Dialog
import android.content.Context
import app.rating.LoadingDialog
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import java.io.File

// The share video's progress dialog: the download fills the first half of its percentage, the
// picture and audio export the rest.

/** The dialog's context (LoadingDialog keeps its own under the same name, private). */
private val LoadingDialog.ctx: Context get() = (this as Dialog).context

/** The export has started: the dialog shows [percent]. */
class ExportStartListener(private val dialog: LoadingDialog, private val percent: Int) : () -> Unit {
    override fun invoke() {
        dialog.setMessageText(dialog.ctx.getString(R.string.loading_progress, percent))
    }
}

/** Export progress (0 to 1) shown as [base] percent plus the rest of the way to 100. */
class ExportProgressListener(private val dialog: LoadingDialog, private val base: Int) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Progress is clamped, so the percent stays between base and 100. For example, base 50 and
        // progress 0.4 give 50 + (0.4 × 50) = 70.
        val percent = base + (progress.coerceIn(0f, 1f) * (100 - base)).toInt()
        dialog.setMessageText(dialog.ctx.getString(R.string.loading_progress, percent))
    }
}

/** The video is ready: the dialog closes and [onSuccess] gets the file. */
class ExportSuccessListener(private val onSuccess: (File) -> Unit, private val file: File, private val dialog: LoadingDialog) : () -> Unit {
    override fun invoke() {
        // The dialog is dismissed before onSuccess runs, so it is already closed when the file is
        // handed on.
        dialog.dismiss()
        onSuccess(file)
    }
}

/**
 * The export failed: the dialog closes, an unfinished file is removed and the user is told;
 * nothing is shared, so [onSuccess] is not called.
 */
class ExportErrorListener(
    private val dialog: LoadingDialog,
    val onSuccess: (File) -> Unit,
    private val file: File,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        dialog.dismiss()
        // This removes whatever the failed export wrote. File.delete just returns false when there
        // is no file.
        file.delete()
        ToastUtils.showToast(dialog.ctx, R.string.export_failed)
    }
}
