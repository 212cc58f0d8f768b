/*
 * Reads this app's version name from the package manager and may return null.
 */
package app.analytics

import android.content.Context

val Context.versionName: String?
    get() = packageManager.getPackageInfo(packageName, 0)
        .versionName
