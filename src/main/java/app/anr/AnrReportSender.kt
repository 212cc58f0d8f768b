/*
 * Uploads saved ANR reports to the "anr_reports" endpoint unless ANR reporting is disabled. It
 * lists ANR-type files in the report directory and wraps each one in a CrashReport. It keeps the
 * valid reports, sorts them newest first and sends at most REPORT_CACHE_MAX_NUMBER of them. The
 * sorted list is passed on to ReportUploadCallback.
 */
package app.anr

import app.crash.CrashReport
import app.crash.ReportUtils
import app.util.AppUtils
import app.util.ReportFileFilter
import crashshield.CrashShield
import org.json.JSONArray
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

internal object AnrReportSender {
    val sending = AtomicBoolean(false)
    private const val REPORT_CACHE_MAX_NUMBER = 5

    fun sendReports() {
        if (CrashShield.isIgnored(AnrReportSender::class.java)) {
            return
        }
        try {
            if (AppUtils.isAnrDisabled()) {
                return
            }

            val dir = ReportUtils.reportDirectory()
            // A missing directory, or a null listing when the directory can't be read, becomes an
            // empty array, so an empty JSON array is posted.
            val files = dir?.listFiles(ReportFileFilter(ReportFileFilter.TYPE_ANR)) ?: emptyArray<File>()
            val reports = files.map {
                CrashReport(it)
            }

            val valid = reports.filter {
                it.isValid()
            }

            val sorted = valid.sortedWith(ReportComparator(ReportComparator.TYPE_REPORT))

            val jsonArray = JSONArray().apply {
                (0 until min(sorted.size, REPORT_CACHE_MAX_NUMBER)).forEach {
                    put(sorted[it])
                }
            }

            ReportUtils.postReports("anr_reports", jsonArray, ReportUploadCallback(ReportUploadCallback.TYPE_ANR, sorted))

        } catch (throwable: Throwable) {
            CrashShield.reportCrash(throwable, AnrReportSender::class.java)
        }
    }
}
