/*
 * Returns a factory that creates a new LoadingDialog for the context on each call.
 */
package app.export.format

import android.content.Context
import app.rating.LoadingDialog

internal fun loadingDialogFactory(context: Context): () -> LoadingDialog = {
    LoadingDialog(context)
}
