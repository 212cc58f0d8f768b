/*
 * Picks one of several orderings from the type passed to the constructor. Each branch casts both
 * arguments to the element type that ordering expects, so a mismatched element throws
 * ClassCastException. TYPE_REPORT, TYPE_REVERSE and TYPE_CACHED_REVERSE order reports by
 * timestamp, later first. TYPE_FILE_REVERSE orders files newest-modified first, TYPE_ENTRY sorts
 * entries by name, and TYPE_BYTE compares byte arrays by length and then by the first differing
 * byte. TYPE_NAME_REVERSE orders files by name in descending order, and any other type compares a
 * fixed-length name prefix.
 */
package app.anr

import app.cache.CachedReport
import app.crash.CrashReport
import app.generation.Listing
import app.io.FileNameConfig
import crashshield.CrashShield
import java.io.File

internal class ReportComparator(private val type: Int) : Comparator<Any?> {

    override fun compare(lhs: Any?, rhs: Any?): Int {
        when (type) {
            TYPE_REPORT -> {
                lhs as CrashReport
                rhs as CrashReport
                // When CrashShield ignores AnrReportSender, every pair compares equal, so the
                // stable sortedWith keeps the input order.
                if (CrashShield.isIgnored(AnrReportSender::class.java)) {
                    return 0
                }
                // Only this branch is guarded: a failure is reported to CrashShield and the pair
                // is treated as equal.
                return try {
                    val lhsTimestamp = lhs.timestamp
                    val rhsTimestamp = rhs.timestamp
                    if (lhsTimestamp != null) {
                        if (rhsTimestamp != null) {
                            // Returns -1 when lhs is later, so with timestamps 200 and 100 the
                            // report at 200 sorts first.
                            if (rhsTimestamp < lhsTimestamp) {
                                -1
                            } else if (rhsTimestamp > lhsTimestamp) {
                                1
                            } else {
                                0
                            }
                        } else {
                            // A report that has a timestamp sorts after one whose timestamp is
                            // null.
                            1
                        }
                    } else {
                        -1
                    }
                } catch (throwable: Throwable) {
                    CrashShield.reportCrash(throwable, AnrReportSender::class.java)
                    0
                }
            }

            TYPE_REVERSE -> {
                lhs as CrashReport
                rhs as CrashReport
                val lhsTimestamp = lhs.timestamp
                val rhsTimestamp = rhs.timestamp
                return if (lhsTimestamp != null) {
                    if (rhsTimestamp != null) {
                        if (rhsTimestamp < lhsTimestamp) {
                            -1
                        } else if (rhsTimestamp > lhsTimestamp) {
                            1
                        } else {
                            0
                        }
                    } else {
                        1
                    }
                } else {
                    -1
                }
            }

            TYPE_CACHED_REVERSE -> {
                lhs as CachedReport
                rhs as CachedReport

                val lhsTimestamp = lhs.timestamp
                val rhsTimestamp = rhs.timestamp

                return if (lhsTimestamp != null) {
                    if (rhsTimestamp != null) {
                        if (rhsTimestamp < lhsTimestamp) {
                            -1
                        } else if (rhsTimestamp > lhsTimestamp) {
                            1
                        } else {
                            0
                        }
                    } else {
                        1
                    }
                } else {
                    -1
                }
            }

            TYPE_FILE_REVERSE -> {
                // The arguments are swapped, so a file modified at 2000 ms sorts before one
                // modified at 1000 ms.
                return (rhs as File).lastModified().compareTo((lhs as File).lastModified())
            }

            TYPE_ENTRY -> {
                lhs as Listing.Entry
                rhs as Listing.Entry

                return lhs.name().compareTo(rhs.name())
            }

            TYPE_BYTE -> {
                lhs as ByteArray
                rhs as ByteArray

                // Shorter arrays sort first whatever their content. Equal-length arrays are
                // ordered by the signed difference at the first mismatch: [1, -3] against [1, 5]
                // gives -3 - 5 = -8.
                if (lhs.size == rhs.size) {
                    lhs.forEachIndexed { index, byte ->
                        if (byte != rhs[index]) return byte - rhs[index]
                    }

                    return 0
                }

                return lhs.size - rhs.size
            }

            TYPE_NAME_REVERSE -> {
                lhs as File
                rhs as File

                // Swapped arguments give descending name order.
                return rhs.name.compareTo(lhs.name)
            }

            else -> {
                lhs as File
                rhs as File

                // Both names must be at least FileNameConfig.PREFIX_LENGTH characters long, or
                // substring throws. The prefixes are compared lexicographically as strings.
                val lhsNumber = lhs.name.substring(0, FileNameConfig.PREFIX_LENGTH)
                val rhsNumber = rhs.name.substring(0, FileNameConfig.PREFIX_LENGTH)

                return lhsNumber.compareTo(rhsNumber)
            }
        }
    }

    companion object {
        const val TYPE_REPORT = 0
        const val TYPE_REVERSE = 1
        const val TYPE_CACHED_REVERSE = 2
        const val TYPE_FILE_REVERSE = 3
        const val TYPE_ENTRY = 4
        const val TYPE_BYTE = 5
        const val TYPE_NAME_REVERSE = 6
    }
}
