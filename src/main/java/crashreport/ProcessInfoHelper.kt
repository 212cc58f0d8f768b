package crashreport

import model.ProcessInfo
import android.app.ActivityManager
import android.content.Context

/**
 * Builds [ProcessInfo] entries for the app's processes.
 */
object ProcessInfoHelper {

    /**
     * Creates a simple single-process [ProcessInfo].
     */
    fun buildProcessInfo(
        processName: String,
        pid: Int,
        importance: Int = 0,
    ): ProcessInfo = ProcessInfo.Builder().apply {
        this.processName = processName
        this.pid = pid
        this.importance = importance
        // A single entry built here is never flagged as the default process.
        this.isDefaultProcess = false
    }.build()

    /**
     * Queries [ActivityManager] for all running processes belonging to the same UID
     * and returns them as a list of [ProcessInfo].
     */
    @JvmStatic
    fun getRunningProcesses(context: Context): List<ProcessInfo> {
        val myUid = context.applicationInfo.uid
        // The application's processName is compared against each running process name to find the
        // default one.
        val packageName = context.applicationInfo.processName
        // A missing ActivityManager or null process list yields an empty result instead of
        // failing.
        val runningProcesses = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses
            ?.toMutableList()
            ?: mutableListOf()

        return runningProcesses
            .filter { it.uid == myUid }
            .map { proc ->
                ProcessInfo.Builder().apply {
                    // A running process with no name aborts the whole listing rather than being
                    // skipped.
                    processName = proc.processName ?: throw NullPointerException("Null processName")
                    pid = proc.pid
                    importance = proc.importance
                    isDefaultProcess = proc.processName == packageName
                }.build()
            }
    }
}
