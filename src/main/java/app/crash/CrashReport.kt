package app.crash

import android.os.Build
import app.base.BaseApp
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * One crash or ANR report, kept as a JSON file in [ReportUtils.reportDirectory] until it is sent.
 * Its text form (toString) is that JSON: type, timestamp (seconds), reason, callstack (a JSON array
 * of frames), app and device versions, and any extras.
 */
class CrashReport {
    /** What the report is about; the prefix starts its file name. */
    enum class Type(val filePrefix: String) {
        Anr("anr_log_"),
        CrashShield("shield_log_");
    }

    val type: Type?
    val file: File?
    var timestamp: Long? = null
        private set
    private var reason: String? = null
    private var callstack: String? = null
    private var appVersion: String? = null
    private var extras: Map<String, String>? = null

    /** A throwable caught and reported by [type] (e.g. CrashShield), with optional extra fields. */
    constructor(error: Throwable?, type: Type, extras: Map<String, String>?) {
        this.type = type
        this.extras = extras
        appVersion = currentAppVersion()
        // This is in seconds, and both the file name and the JSON carry it. Two reports of one
        // type in the same second share a file, and the later save replaces the earlier.
        timestamp = System.currentTimeMillis() / 1000
        reason = error?.let { describe(it) }
        callstack = error?.let { stackOf(it) }
        // timestamp was set two lines above, so the !! cannot throw. file is null when the reports
        // folder cannot be had, and save then writes nothing.
        file = fileFor(type, timestamp!!)
    }

    /** An ANR: the system's short message and the main thread's stack as a JSON array of frames. */
    constructor(reason: String?, callstack: String?, extras: Map<String, String>?) {
        type = Type.Anr
        this.extras = extras
        appVersion = currentAppVersion()
        timestamp = System.currentTimeMillis() / 1000
        this.reason = reason
        this.callstack = callstack
        // Same as the throwable constructor: the time is in seconds and file may be null.
        file = fileFor(Type.Anr, timestamp!!)
    }

    /** A report saved earlier; a file that is not a report gives an invalid one. */
    constructor(file: File) {
        this.file = file
        // The kind comes from the file name's prefix, not from the JSON. A name that matches no
        // prefix leaves type null, and the report is then invalid.
        type = Type.values().firstOrNull { file.name.startsWith(it.filePrefix) }
        try {
            val json = JSONObject(file.readText())
            // optString gives "" for a missing key, so ifEmpty turns both a missing and an empty
            // field into null.
            appVersion = json.optString(KEY_APP_VERSION).ifEmpty { null }
            timestamp = if (json.has(KEY_TIMESTAMP)) json.getLong(KEY_TIMESTAMP) else null
            reason = json.optString(KEY_REASON).ifEmpty { null }
            callstack = json.optString(KEY_CALLSTACK).ifEmpty { null }
        } catch (e: Exception) {
            // An unreadable file or one that is not JSON keeps no timestamp, so isValid is false
            // and the report can be dropped.
            timestamp = null
        }
    }

    /** A report is worth keeping and sending once it has a kind, a time and a stack. */
    fun isValid(): Boolean = type != null && timestamp != null && callstack != null

    /** Writes the report to its file; an invalid report is not written. */
    fun save() {
        val target = file ?: return
        // Only a report with a type, a time and a stack is written, so a report without a stack
        // never reaches the disk.
        if (!isValid()) return
        try {
            target.parentFile?.mkdirs()
            target.writeText(toString())
        } catch (e: Exception) {
            // A report that cannot be written is dropped.
        }
    }

    override fun toString(): String {
        val json = JSONObject()
        json.put("device_os_version", Build.VERSION.RELEASE)
        json.put("device_model", Build.MODEL)
        appVersion?.let { json.put(KEY_APP_VERSION, it) }
        type?.let { json.put("type", it.name) }
        timestamp?.let { json.put(KEY_TIMESTAMP, it) }
        reason?.let { json.put(KEY_REASON, it) }
        callstack?.let { json.put(KEY_CALLSTACK, it) }
        // Extras are written last, so an extra whose key matches a built-in field replaces that
        // field.
        extras?.forEach { (k, v) -> json.put(k, v) }
        return json.toString()
    }

    private companion object {
        const val KEY_APP_VERSION = "app_version"
        const val KEY_TIMESTAMP = "timestamp"
        const val KEY_REASON = "reason"
        const val KEY_CALLSTACK = "callstack"

        /**
         * Gives a name such as "shield_log_<seconds>.json", or null when the reports folder is
         * unavailable.
         */
        fun fileFor(type: Type, timestamp: Long): File? =
            ReportUtils.reportDirectory()?.let { File(it, "${type.filePrefix}$timestamp.json") }

        /**
         * Any failure, such as no app context yet or no package info, gives null, and the version
         * is then left out of the JSON.
         */
        fun currentAppVersion(): String? = runCatching {
            val context = BaseApp.appContext
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()

        /** The throwable and its causes, outermost first, e.g. "IllegalStateException: x". */
        fun describe(error: Throwable): String =
            generateSequence(error) { it.cause?.takeIf { cause -> cause !== it } }.take(8)
                .joinToString(" | ") { "${it.javaClass.simpleName}: ${it.message}" }

        fun stackOf(error: Throwable): String {
            val frames = JSONArray()
            // At most 8 throwables are followed. A cause that is itself ends the chain, and
            // take(8) bounds longer loops. The frames of all causes go into one flat array,
            // outermost first.
            generateSequence(error) { it.cause?.takeIf { cause -> cause !== it } }.take(8).forEach { throwable ->
                throwable.stackTrace.forEach { frames.put(it.toString()) }
            }
            return frames.toString()
        }
    }
}
