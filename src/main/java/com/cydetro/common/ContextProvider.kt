package com.cydetro.common

import android.content.Context
import app.base.BaseApp

/** The application context for code that has none at hand; null before the Application has started. */
object ContextProvider {
    /**
     * Renamed so this getter does not clash with getContext() below on the JVM.
     */
    @get:JvmName("context")
    val context: Context?
        get() = runCatching { BaseApp.instance.applicationContext }.getOrNull()

    @JvmStatic fun getContext(): Context? = context
}
