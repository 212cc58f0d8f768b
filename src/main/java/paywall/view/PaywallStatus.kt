package paywall.view

import app.alipay.VipInfo

/**
 * The payment status the paywall last got from the server (the status polls); cleared after a
 * purchase so that nothing reads the answer from before it.
 */
object PaywallStatus {
    /**
     * Volatile so a status written on one thread is seen by readers on others.
     */
    @Volatile
    var lastStatus: VipInfo? = null

    fun clearCache() {
        lastStatus = null
    }
}
