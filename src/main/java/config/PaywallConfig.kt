package config

import app.analytics.EventLogger
import com.cydetro.ralnerix.R
import app.base.BaseApp

/** Paywall settings: how many generations a non-VIP user gets free (the free_generate_limit setting). */
object PaywallConfig {
    val freeGenerateLimit: Int
        get() = BaseApp.instance.resources.getInteger(R.integer.free_generate_limit)

    /** Called when the user turns VIP: reported as VIP in the analytics events from now on. */
    fun onVipActivated() {
        EventLogger.vipStatus.isVip = "VIP"
    }
}
