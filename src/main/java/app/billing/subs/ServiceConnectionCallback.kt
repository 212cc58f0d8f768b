package app.billing.subs

import J1.d_2
import com.android.billingclient.api.c_2

class ServiceConnectionCallback(
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit
) : d_2 {
    override fun d(result: c_2) {
        // Any non-zero response code is treated as a disconnect.
        if (result.isOk) onConnected() else onDisconnected()
    }

    /**
     * Service loss reuses the same disconnect path as a failed setup.
     */
    override fun f() {
        onDisconnected()
    }
}
