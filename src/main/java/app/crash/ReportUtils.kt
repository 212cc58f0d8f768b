package app.crash

import app.base.BaseApp
import java.io.File

/** Where crash and ANR reports wait to be sent: one JSON file each under the cache's "instrument" folder. */
object ReportUtils {
    private const val REPORT_DIR = "instrument"

    /** The reports folder, made if missing; null before the app has started or when it cannot be made. */
    @JvmStatic
    fun reportDirectory(): File? {
        val context = runCatching { BaseApp.appContext }.getOrNull() ?: return null
        val dir = File(context.cacheDir, REPORT_DIR)
        return if (dir.exists() || dir.mkdirs()) dir else null
    }

    /** Deletes a sent report's file; false when there was none. */
    @JvmStatic
    fun deleteReport(file: File?): Boolean = file != null && file.delete()
}
