/*
 * Shares the recordings from an ExportFormatLayout as audio files with other apps, while that
 * layout's share progress dialog is shown. The selected format decides whether the files are taken
 * as they are or first converted to MP3 within the caller's coroutine scope. The files are then
 * turned into URIs, and read access is granted to each app that can receive them. A chooser is
 * started only when the context is an Activity.
 */
package app.export.format

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import app.analytics.EventLogger
import app.export.format.AudioConverter.AudioFormat
import app.media.getFileUri
import kotlinx.coroutines.CoroutineScope
import java.io.File

class ShareFilesJob(
    private val dialog: ExportFormatLayout
) {

    suspend fun invokeSuspend(scope: CoroutineScope) {
        dialog.shareProgressDialog.show()

        // A null selection falls back to M4A, which shares the collected files without conversion.
        val format = dialog.selector.format() ?: AudioFormat.M4A
        val files: List<File> = when (format) {
            AudioFormat.M4A -> {
                dialog.playViewModel.collectFiles()
            }
            AudioFormat.MP3 -> {
                dialog.playViewModel.convertFilesToMp3(scope)
            }
        }

        val ctx = dialog.context

        // With no files, nothing is shared and only the progress dialog is closed.
        if (files.isNotEmpty()) {
            try {
                val uris = ArrayList<Uri>(files.size)

                for (f in files) {
                    val uri = getFileUri(ctx, f)
                    uris.add(uri)
                }

                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

                shareIntent.setType("audio/*")
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))

                val chooser = Intent.createChooser(
                    shareIntent,
                    "Share multiple files via"
                )

                val pm = ctx.packageManager
                // Resolving the share intent gives the set of packages that get read grants, one
                // grant per package and file.
                val infos: List<ResolveInfo> =
                    pm.queryIntentActivities(
                        shareIntent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )

                // Every app that can receive the share needs read access to each file
                for (i in infos) {
                    val pkg = i.activityInfo.packageName

                    for (u in uris) {
                        ctx.grantUriPermission(
                            pkg,
                            u,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                }

                // A context that is not an Activity skips the chooser without an error, after the
                // grants have already been made.
                val activity = ctx as? Activity

                if (activity != null) {
                    activity.startActivity(chooser)
                }
            } catch (e: Exception) {
                // Any failure while building URIs, granting access or starting the chooser is
                // logged as an event instead of thrown, so the progress dialog still closes below.
                EventLogger.logEvent2(
                    "share_files_error",
                    e.toString()
                )
            }
        }
        dialog.shareProgressDialog.dismiss()
    }
}
