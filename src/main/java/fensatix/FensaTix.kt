package fensatix

import app.crash.CrashReport
import reporting.Logger
import settings.RuntimeFlags
import java.util.Collections
import java.util.WeakHashMap

/**
 * Once enabled, a reported source is remembered so callers can check isIgnored and skip it
 * afterwards.
 */
object FensaTix {

    @JvmField
    var enabled: Boolean = false

    @JvmField
    val ignoredObjects: MutableSet<Any> =
        Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun reportCrash(error: Throwable?, source: Any) {
        if (!enabled) return

        // The source is marked ignored even when logging and reporting are turned off.
        ignoredObjects.add(source)

        if (RuntimeFlags.isEnabled()) {
            Logger.logThrowable(error)

            CrashReport(error, CrashReport.Type.FensaTix, null).save()
        }
    }

    @JvmStatic
    fun isIgnored(source: Any): Boolean = source in ignoredObjects
}
