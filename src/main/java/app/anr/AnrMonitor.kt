/*
 * Records an application-not-responding report for this process when the system lists it in the
 * not-responding error state. reportMainThreadAnr asks ActivityManager for processes in error
 * state and keeps only entries with this process's uid and the NOT_RESPONDING condition. For those
 * it captures the main looper thread's current stack as a JSON array of frame strings.
 * lastStackTrace holds the last saved stack, so a repeated check of the same hang does not save a
 * second CrashReport.
 */
package app.anr

import android.app.ActivityManager
import android.os.Looper
import app.crash.CrashReport
import app.crash.ReportUtils
import app.util.ReportExecutor
import crashshield.CrashShield
import org.json.JSONArray
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object AnrMonitor {
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    val worker = ReportExecutor(1)
    val myUid = android.os.Process.myUid()
    var lastStackTrace = ""

    // Saves a report when the main thread of this process is in the "not responding" error state
    fun reportMainThreadAnr(activityManager: ActivityManager) {
        if (CrashShield.isIgnored(AnrMonitor::class.java)) {
            return
        }
        try {
            val processesInErrorState = activityManager.getProcessesInErrorState()
            if (processesInErrorState != null) {
                for (processErrorStateInfo in processesInErrorState) {
                    // The error-state list can include entries for other uids, and only entries
                    // whose uid matches this process go on to the condition check.
                    if (processErrorStateInfo.uid != myUid) {
                        continue
                    }
                    if (processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        val thread = Looper.getMainLooper().thread
                        val stackTraceElements = thread.stackTrace
                        // Put stackTrace into a JSONArray
                        val jsonArray = JSONArray()
                        for (stack in stackTraceElements) {
                            jsonArray.put(stack.toString())
                        }
                        val stacks = jsonArray.toString()

                        // Avoid reporting the same ANR twice
                        if (stacks != lastStackTrace && ReportUtils.shouldReport(thread)) {
                            lastStackTrace = stacks

                            val report = CrashReport(processErrorStateInfo.shortMsg, stacks, null)

                            report.save()
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Any failure in the steps above goes to CrashShield instead of propagating to the
            // caller.
            CrashShield.reportCrash(throwable, AnrMonitor::class.java)
        }
    }
}
