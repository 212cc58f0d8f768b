package crashshield

import app.crash.CrashReport
import reporting.Logger
import settings.RuntimeFlags
import java.util.Collections
import java.util.WeakHashMap

/**
 * The crash shield of the analytics, ANR and reflection helpers, as the Facebook SDK's
 * CrashShieldHandler is for the SDK's own code.
 * Once enabled, a reported source is remembered so callers can check isIgnored and skip it
 * afterwards.
 */
object CrashShield {

    @JvmField
    var enabled: Boolean = false

    /**
     * Keys are weak, so a remembered source can still be garbage collected. The set is not
     * synchronized.
     */
    @JvmField
    val ignoredObjects: MutableSet<Any> =
        Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun reportCrash(error: Throwable?, source: Any) {
        // While disabled, the source is neither remembered nor reported.
        if (!enabled) return

        // The source is marked ignored even when logging and reporting are turned off.
        ignoredObjects.add(source)

        if (RuntimeFlags.isEnabled()) {
            Logger.logThrowable(error)

            CrashReport(error, CrashReport.Type.CrashShield, null).save()
        }
    }

    /**
     * Membership uses the source's equals and hashCode, as WeakHashMap does.
     */
    @JvmStatic
    fun isIgnored(source: Any): Boolean = source in ignoredObjects
}
