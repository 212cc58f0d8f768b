/*
 * Handles the server response to a report upload by deleting the files of the reports it was built
 * with. Deletion happens only when the response has no error and a JSON body whose "success" field
 * is true. A missing or non-boolean "success" raises JSONException, which is swallowed, so the
 * files stay on disk. The TYPE_ANR branch adds a CrashShield ignore check and sends other failures
 * to CrashShield, while any other type runs the same deletion without those guards.
 */
package app.anr

import app.crash.CrashReport
import app.crash.ReportUtils
import app.network.ReportUpload
import app.network.UploadResponse
import crashshield.CrashShield
import org.json.JSONException

internal class ReportUploadCallback constructor(
    private val type: Int,
    private val validReports: List<CrashReport>
) : ReportUpload.ResponseListener {

    // Deletes the sent reports once the server confirms success
    override fun onResponse(response: UploadResponse) {
        when (type) {
            TYPE_ANR -> {
                if (CrashShield.isIgnored(AnrReportSender::class.java)) {
                    return
                }
                try {
                    val body = response.body

                    try {
                        if (response.error == null && body != null && body.getBoolean("success")) {
                            validReports.forEach {
                                ReportUtils.deleteReport(it.file)
                            }
                        }
                    } catch (ignore: JSONException) {
                    }
                } catch (throwable: Throwable) {
                    CrashShield.reportCrash(throwable, AnrReportSender::class.java)
                }
            }

            else -> {
                val body = response.body

                try {
                    if (response.error == null && body != null && body.getBoolean("success")) {
                        validReports.forEach {
                            ReportUtils.deleteReport(it.file)
                        }
                    }
                } catch (ignore: JSONException) {
                }
            }
        }
    }

    companion object {
        const val TYPE_ANR = 0
    }
}
