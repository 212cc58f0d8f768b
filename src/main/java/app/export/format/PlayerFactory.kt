package app.export.format

import android.content.Context
import app.rating.LoadingDialog

/**
 * Each call of the returned function makes a new dialog.
 */
internal fun playerFactory(context: Context): () -> Any = {
    LoadingDialog(context)
}
