package app.analytics

import app.base.BaseApp

/** When the app was first installed on this device (ms since the epoch); 0 when it cannot be read. */
object InstallInfo {
    @JvmStatic
    val installTime: Long by lazy {
        runCatching {
            val context = BaseApp.appContext
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        }.getOrDefault(0L)
    }
}
