package app.util

import app.crash.CrashReport
import java.io.File
import java.io.FileFilter

/**
 * Picks saved report files (JSON) by kind: [TYPE_ANY] every report, [TYPE_CRASH_SHIELD] contained
 * crashes, [TYPE_ANR] ANRs.
 */
class ReportFileFilter(private val type: Int) : FileFilter {
    override fun accept(file: File): Boolean {
        val name = file.name
        // Directories and files not ending in .json never match.
        if (!file.isFile || !name.endsWith(".json")) return false
        // Any other type value, TYPE_ANY included, accepts a file with any report kind's prefix.
        return when (type) {
            TYPE_CRASH_SHIELD -> name.startsWith(CrashReport.Type.CrashShield.filePrefix)
            TYPE_ANR -> name.startsWith(CrashReport.Type.Anr.filePrefix)
            else -> CrashReport.Type.values().any { name.startsWith(it.filePrefix) }
        }
    }

    companion object {
        const val TYPE_ANY = 0
        const val TYPE_CRASH_SHIELD = 1
        const val TYPE_ANR = 2
    }
}
