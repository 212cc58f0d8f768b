package app.billing.subs

import J1.C_2
import J1.K_2
import android.content.ComponentName
import android.content.Intent
import com.android.billingclient.api.a_2
import com.android.billingclient.api.c_2
import com.android.billingclient.api.g_2
import com.google.android.gms.internal.play_billing.x_2

fun a_2.connectWithCallbacks(
    connected: () -> Unit,
    disconnected: () -> Unit
) {
    // Already connected: the callback runs synchronously and no listener is created.
    if (c()) {
        connected()
    } else {
        val subsListener = ServiceConnectionCallback(connected, disconnected)
        // Bind to the Play Store billing service unless already connected, connecting or closed
        if (c()) {
            x_2.d("BillingClient", "Service connection is valid. No need to re-initialize.")
            n(K_2.b(6))
            subsListener.d(g_2.k)
        } else if (this.a == 1) {
            x_2.e("BillingClient", "Client is already in the process of connecting to billing service.")
            val result = g_2.d
            m(K_2.a(37, 6, result))
            subsListener.d(result)
        } else if (this.a == 3) {
            x_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
            val result = g_2.l
            m(K_2.a(38, 6, result))
            subsListener.d(result)
        } else {
            // Marked as connecting before binding so a concurrent call takes the state-1 branch.
            this.a = 1
            x_2.d("BillingClient", "Starting in-app billing setup.")
            this.h = C_2(this, subsListener, null)
            val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            intent.setPackage("com.android.vending")
            val services = this.e.packageManager.queryIntentServices(intent, 0)
            // Stays 1 only when the resolved service has no serviceInfo; 41 means no service
            // matched, 40 a wrong package or missing name, 39 a refused bind.
            var errorCode = 1
            if (services != null && services.isNotEmpty()) {
                val serviceInfo = services[0].serviceInfo
                if (serviceInfo != null) {
                    val packageName = serviceInfo.packageName
                    val name = serviceInfo.name
                    if ("com.android.vending" == packageName && name != null) {
                        val intent2 = Intent(intent)
                        intent2.component = ComponentName(packageName, name)
                        intent2.putExtra("playBillingLibraryVersion", this.b)
                        if (this.e.bindService(intent2, this.h, 1)) {
                            x_2.d("BillingClient", "Service was bonded successfully.")
                            // On a successful bind the listener is notified later, through the
                            // connection object, not here.
                            return
                        }
                        x_2.e("BillingClient", "Connection to Billing service is blocked.")
                        errorCode = 39
                    } else {
                        x_2.e("BillingClient", "The device doesn't have valid Play Store.")
                        errorCode = 40
                    }
                }
            } else {
                errorCode = 41
            }
            // Resets to state 0 so a later call may try binding again.
            this.a = 0
            x_2.d("BillingClient", "Billing service unavailable on device.")
            val result = g_2.c
            m(K_2.a(errorCode, 6, result))
            subsListener.d(result)
        }
    }
}

fun c_2.describeFailure() = "Failed_${a}"

val c_2.isOk
    get() = a == 0


fun J1.c_2.isSubscriptionSupported(): Boolean {
    val billingResult = b()
    return billingResult.isOk
}
