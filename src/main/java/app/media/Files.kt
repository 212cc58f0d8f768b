/*
 * Helpers that turn content URIs and local files into sizes, names, copies and shares. The query
 * helpers read a single row from the content resolver. The save helpers write timestamped files
 * into a chosen directory or the app cache. The share and URI helpers wrap files in FileProvider
 * content URIs under the authority packageName + ".fileprovider", so a provider with that
 * authority must be declared for them to work. copyToGallery publishes a video to DCIM through
 * MediaStore on Android Q and later, and by a direct copy plus media scan on older versions.
 */
package app.media

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import app.analytics.EventLogger
import app.base.BaseApp
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads OpenableColumns.SIZE from the first row of a full-column query. Returns 0 when the query
 * yields no cursor or the column is absent, and closes the cursor on both return paths.
 */
fun getFileSize(uri: Uri): Long {
    BaseApp.getInstance().contentResolver.query(uri, null, null, null, null)?.let { cursor ->
        cursor.moveToFirst()
        val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
        if (sizeIndex < 0) {
            cursor.close()
            return 0
        }
        return cursor.getLong(sizeIndex).also {
            cursor.close()
        }
    }
    return 0
}

/**
 * Returns null when the query gives no cursor, the cursor has no rows, or DISPLAY_NAME is missing.
 * `use` still closes the cursor when the inner return leaves early.
 */
fun getDisplayName(context: Context, uri: Uri): String? {
    val cursor = context.contentResolver.query(uri, null, null, null, null)
    cursor?.use { it ->
        if (it.moveToFirst()) {
            val idx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            return if (idx != -1) {
                it.getString(idx)
            } else null
        }
    }
    return null
}

/**
 * Does nothing for a missing file, and logs failures as "share_file_error" instead of throwing.
 */
fun shareFile(context: Context, file: File, mime: String) {
    if (!file.exists()) return
    try {
        val share = Intent(Intent.ACTION_SEND)
        share.type = mime
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        /**
         * Add source file to share intent
         */
        share.putExtra(Intent.EXTRA_STREAM, uri)
        /**
         * Add text to share intent
         */
        share.putExtra(Intent.EXTRA_TEXT, "Sharing File...")
        // Permissions below are granted to the apps that resolve `share` itself, not the chooser.
        // Each of them gets read and write access to the URI before the chooser opens. The chooser
        // starts only when the context is an Activity.
        val chosenIntent = Intent.createChooser(share, "Share via")
        // Grant access to the file to every app that can handle the share
        val resInfoList: List<ResolveInfo> =
            context.packageManager.queryIntentActivities(
                share,
                PackageManager.MATCH_DEFAULT_ONLY
            )
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(
                packageName, uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        (context as? Activity)?.startActivity(chosenIntent)
    } catch (e: Exception) {
        EventLogger.logEvent2("share_file_error", e.toString())
    }
}

/**
 * Builds "<name>-<yyyyMMddHHmmss>.<ext>", with the extension taken from the URI's MIME type. For
 * example, "clip" with type video/mp4 becomes clip-<timestamp>.mp4. Returns null if the input
 * stream cannot be opened.
 */
fun saveUriToCache(uri: Uri, name: String, dirPath: String?): File? {
    BaseApp.getInstance().let { context ->
        val name = name + "-" + (SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            .format(Date())) + "." + MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(context.contentResolver.getType(uri))
        Log.d("inner-log", "display name ${name ?: "null"}")
        (context.contentResolver.openInputStream(uri) ?: return null).use { inputStream ->
            if (dirPath != null) {
                val dir = File(dirPath)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
            }
            // Without a dirPath the copy lands in the app cache directory. A given dirPath was
            // created above if it did not exist.
            val parent = dirPath ?: context.cacheDir.absolutePath
            val result = File(parent, name)

            result.outputStream().use { inputStream.copyTo(it) }
            return result
        }
    }
}

/**
 * Writes the bitmap as a JPEG at quality 100, named by the current second. Two calls within the
 * same second target the same file name. Any exception during the write yields null.
 */
fun saveBitmap(path: File?, bmp: Bitmap): File? {
    val name = "${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}.jpg"
    val file = File(path, name)
    return try {
        val fos = FileOutputStream(file)
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush();
        fos.close()
        file
    } catch (e: Exception) {
        null
    }
}

/**
 * The file is always registered as video/mp4 in DCIM, whatever its real content.
 */
fun Context.copyToGallery(file:File) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        }
        // A null insert result skips the copy silently.
        val galleryUri =
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        galleryUri?.let {
            file.inputStream().use {input ->
                contentResolver.openOutputStream(it).use {out ->
                    input.copyTo(out!!)
                }
            }
        }
    } else {
        // Without write permission, this only asks for it (request code 11, and only from an
        // Activity) and returns without copying. The caller has to call again once permission is
        // granted.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            (this as? Activity)?.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11
            )
        } else {
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val target = File(dcim, file.name)
            // Kotlin's copyTo defaults to overwrite = false, so an existing DCIM file with the
            // same name makes this throw.
            file.copyTo(target)
            // Before Q the gallery lists a DCIM file only once the media scanner has seen it.
            MediaScannerConnection.scanFile(this, arrayOf(target.path), null, null)
        }
    }
}

/**
 * Uses the same authority as shareFile, so URIs from both resolve through one provider.
 */
fun getFileUri(context: Context, file: File) =
    FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
