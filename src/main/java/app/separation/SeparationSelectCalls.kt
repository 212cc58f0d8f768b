package app.separation

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.rating.LoadingDialog

// What the request screen reads from its view model and its loading dialog.

/** A picked or given file becomes the source to separate. */
fun SeparationViewModel.setFileUri(uri: Uri?) {
    // The source type is set before the uri. A null uri is stored as given.
    sourceType = 1
    fileUri = uri
}

/** When the dialog was last shown (System.currentTimeMillis()). */
val LoadingDialog.shownAtMillis: Long
    get() = shownAt

/** The main thread's handler, on which the dialog is shown and closed. */
val LoadingDialog.handler: Handler
    get() = Handler(Looper.getMainLooper())
