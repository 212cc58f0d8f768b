package app.media

import android.content.Context
import android.view.View
import app.intent.IntentLauncher

// The other forms openVipGuide is called in: context first (gates in views and handlers) and from a view.

fun openVipGuide(context: Context, configName: String, launcher: IntentLauncher? = null) =
    context.openVipGuide(configName, launcher)

fun View.openVipGuide(configName: String, launcher: IntentLauncher? = null) =
    context.openVipGuide(configName, launcher)
