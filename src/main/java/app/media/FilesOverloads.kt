package app.media

import android.content.Context
import java.io.File

// The Files.kt helpers in their other call form, for the callers that use it: the context as the
// receiver (shareFile) or as a parameter (copyToGallery).

fun Context.shareFile(file: File, mime: String) = shareFile(this, file, mime)

/**
 * Both forms run the same Files.kt code, so they behave alike.
 */
fun copyToGallery(context: Context, file: File) = context.copyToGallery(file)
