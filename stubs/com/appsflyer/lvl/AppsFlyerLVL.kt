/*
 * Stand-in for AppsFlyer's optional License Verification Library (com.appsflyer:lvl), which no
 * registry here serves. The AppsFlyer SDK calls it inside a catch-all when it logs an event; on a
 * device without the library that call fails and the event goes on unverified. The JVM, unlike
 * Android, refuses to load the SDK class that names the library at all, so this gives it the same
 * names and answers as a device without the library: the check fails.
 */
package com.appsflyer.lvl

import android.content.Context

object AppsFlyerLVL {
    @JvmStatic
    fun checkLicense(nonce: Long, context: Context, listener: resultListener) {
        throw UnsupportedOperationException("License Verification Library not present")
    }

    @Suppress("ClassName")
    interface resultListener {
        fun onLvlResult(signedData: String?, signature: String?)
        fun onLvlFailure(error: Exception?)
    }
}
