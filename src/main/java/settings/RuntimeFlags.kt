package settings

import android.content.pm.PackageManager
import app.base.BaseApp

/**
 * Whether the app logs its own events and crash reports automatically: the manifest's meta-data
 * "auto_log_events_enabled", on when it is absent; off before the app has started.
 */
object RuntimeFlags {
    private const val KEY = "auto_log_events_enabled"

    @JvmStatic
    fun isEnabled(): Boolean = runCatching {
        val context = BaseApp.appContext
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data bundle or key counts as on.
        info.metaData?.getBoolean(KEY, true) ?: true
    }.getOrDefault(false)
}
