package app.analytics

import android.content.Context

/** The installed versionName ("" when the package manager has none); callers ask in both forms. */
@JvmName("versionNameOf")
fun getVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

fun Context.getVersionName(): String = getVersionName(context = this)
