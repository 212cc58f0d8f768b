package app.generation.result

import android.content.Context
import android.content.Intent
import app.media.getFileUri
import app.media.shareFile
import java.io.File

const val FACEBOOK_PACKAGE = "com.facebook.katana"
const val INSTAGRAM_PACKAGE = "com.instagram.android"

/**
 * Sends [file] straight to the app [packageName] when it is installed, else through the system
 * share sheet.
 */
fun shareToApp(context: Context, file: File, mime: String, packageName: String) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType(mime)
        .setPackage(packageName)
        .putExtra(Intent.EXTRA_STREAM, getFileUri(context, file))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // resolveActivity is null when no activity in that package takes this send (e.g. the app isn't
    // installed), so the share sheet is used instead.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    } else {
        shareFile(context, file, mime)
    }
}
