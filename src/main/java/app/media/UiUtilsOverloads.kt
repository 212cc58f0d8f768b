package app.media

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.intent.IntentLauncher

// The UiUtils.kt helpers in their other call forms, for the callers that use those: the receiver
// as a parameter, a property in place of a function, a call from a view.

val ViewGroup.isLandscape: Boolean
    /**
     * JvmName keeps this getter's JVM name from clashing with the isLandscape() function it calls.
     */
    @JvmName("isLandscapeValue") get() = isLandscape()

/** This many seconds as mm:ss, or hh:mm:ss from an hour on. */
fun Int.formatDuration(): String = formatDuration(this)

fun lockPortraitIfPhone(activity: Activity) = activity.lockPortraitIfPhone()

fun openAppSettings(context: Context) = context.openAppSettings()

fun openVipGuide(context: Context, configName: String, launcher: IntentLauncher? = null) =
    context.openVipGuide(configName, launcher)

/**
 * This uses the view's own context, so the guide opens from the view's screen.
 */
fun View.openVipGuide(configName: String, launcher: IntentLauncher? = null) =
    context.openVipGuide(configName, launcher)
