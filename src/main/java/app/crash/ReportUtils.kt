package app.crash

import app.base.BaseApp
import app.net.BaseRequest
import app.net.HttpSender
import app.network.ReportUpload
import app.network.UploadResponse
import com.cydetro.ralnerix.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Where crash and ANR reports wait to be sent: one JSON file each under the cache's "instrument" folder. */
object ReportUtils {
    private const val REPORT_DIR = "instrument"

    /** The reports folder, made if missing; null before the app has started or when it cannot be made. */
    @JvmStatic
    fun reportDirectory(): File? {
        // Any failure reading appContext gives null, so looking up the folder never throws while a
        // crash is being handled.
        val context = runCatching { BaseApp.appContext }.getOrNull() ?: return null
        val dir = File(context.cacheDir, REPORT_DIR)
        // A folder that already exists is used as is; null only when it is missing and cannot be
        // made.
        return if (dir.exists() || dir.mkdirs()) dir else null
    }

    /** Packages whose frames are not the app's own code. */
    private val FOREIGN = listOf(
        "android.", "androidx.", "com.android.", "dalvik.", "java.", "javax.", "jdk.", "sun.", "libcore.",
        "kotlin.", "kotlinx.", "com.google.", "org.", "okhttp3.", "okio.", "com.facebook.", "com.appsflyer."
    )

    /** Whether the thread is busy in the app's own code, i.e. the stall is the app's to report. */
    @JvmStatic
    fun shouldReport(thread: Thread): Boolean =
        thread.stackTrace.any { frame -> FOREIGN.none { frame.className.startsWith(it) } }

    /**
     * Posts [reports] as the form field [key] to the report server (a setting, report_server_url),
     * on a background thread; [listener] gets the JSON answer or the error.
     */
    @JvmStatic
    fun postReports(key: String, reports: JSONArray, listener: ReportUpload.ResponseListener) {
        val context = runCatching { BaseApp.appContext }.getOrNull()
        if (context == null) {
            // The listener still gets exactly one answer, but here it comes synchronously on the
            // caller's thread.
            listener.onResponse(UploadResponse(null, "app not started"))
            return
        }
        val url = context.getString(R.string.report_server_url)
        val request = object : BaseRequest() {
            override fun getServerUrl(): String = url
            override fun getBodyParams(): Map<String, String> = mapOf(key to reports.toString())
        }
        // The listener is called on this "report-upload" thread, not on the main thread.
        Thread({
            val answer = try {
                val response = HttpSender().send(request)
                // The body is read and closed whatever the status, so the connection is released
                // on errors too.
                val text = response.entity.content.use { it.readBytes().toString(Charsets.UTF_8) }
                if (response.statusLine.statusCode == 200) {
                    // A 200 whose body is not a JSON object gives a null object and no error.
                    UploadResponse(runCatching { JSONObject(text) }.getOrNull(), null)
                } else {
                    UploadResponse(null, "HTTP ${response.statusLine.statusCode}")
                }
            } catch (e: Exception) {
                // Network and read failures become the error text instead of propagating off the
                // thread.
                UploadResponse(null, e.toString())
            }
            listener.onResponse(answer)
        }, "report-upload").start()
    }

    /** Deletes a sent report's file; false when there was none. */
    @JvmStatic
    fun deleteReport(file: File?): Boolean = file != null && file.delete()
}
