/*
 * Stand-in for AppsFlyer's optional LVL module (com.appsflyer:lvl, not served here). The AppsFlyer
 * SDK calls it for its Google Play licence signal; on a device a missing module only fails that
 * call, but the JVM's verifier refuses the SDK's event classes without these types, so every
 * AppsFlyer event would throw. The check is never passed: it always reports that it could not run.
 */
package com.appsflyer.lvl

import android.content.Context

class AppsFlyerLVL {
    interface resultListener {
        fun onLvlResult(signedData: String?, signature: String?)

        fun onLvlFailure(error: Exception)
    }

    companion object {
        @JvmStatic
        fun checkLicense(nonce: Long, context: Context, listener: resultListener) {
            listener.onLvlFailure(Exception("Licence verification is not available here"))
        }
    }
}
