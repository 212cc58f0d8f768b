package com.cydetro.ralnerix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.alipay.VipManager
import app.api.ApiClient
import app.billing.subs.PurchaseUpdateListener
import app.billing.subs.SubscriptionActivity
import app.billing.subs.VipStatus
import app.purchase.PurchaseLayout
import app.ui.support.DeviceIds
import app.media.openVipGuide
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cydetro.ralnerix.ui.purchase.AliPayPurchaseActivity
import com.cydetro.ralnerix.ui.purchase.PurchaseActivity
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import paywall.view.PaywallView
import server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and points the
     * API at it.
     */
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()

    @After fun stop() {
        standIn.stop()
        // The VIP sources live as long as the process: each test starts unpaid.
        VipStatus.setVip(false)
        VipManager.setVip(false)
    }

    /**
     * Runs the main looper and checks done every 100 ms, up to seconds × 10 tries (5 gives 50).
     * The sleep lets work off the main thread, such as network calls, advance. Returns false on
     * timeout, so callers can assert either way.
     */
    private fun waitUntil(seconds: Int = 5, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(100)
        }
        // One last check after the final sleep, so a condition met during that sleep still counts.
        return done()
    }

    private fun Activity.content() = findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** What Play would hand over for a bought product: a purchase with this token. */
    private fun playBought(activity: SubscriptionActivity, productId: String, token: String) =
        PurchaseUpdateListener(activity.client).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(0).build(),
            mutableListOf(Purchase("""{"productId":"$productId","purchaseToken":"$token","purchaseState":1,"acknowledged":true}""", "")),
        )

    @Test fun vipGuideOpensUnavailableBuyEndsUnpaidAndAVerifiedSubscriptionMakesVip() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.openVipGuide("Splash")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(VipGuideActivity::class.java.name, intent.component?.className)
        val guide = Robolectric.buildActivity(VipGuideActivity::class.java, intent).setup().get()
        waitUntil { toast() != null }
        assertEquals(app.getString(R.string.subs_billing_unavailable), toast())

        guide.layout!!.btnConfirm.performClick()
        assertTrue(waitUntil { toast() == app.getString(R.string.failed_buy_product) })
        guide.layout!!.tvRestore.performClick()
        assertTrue(waitUntil { toast() == app.getString(R.string.subs_restore_none) })

        // Without this reset the latest toast would still be the failed_buy_product from the buy
        // tap above, and the wait below would pass before the unpaid purchase was checked.
        ShadowToast.reset()
        playBought(guide, "0_week_all_6.99_240708_vm", "unpaid-token")
        assertTrue(waitUntil { toast() == app.getString(R.string.failed_buy_product) })
        assertFalse(VipStatus.isVip())

        standIn.markPaid("paid-token")
        playBought(guide, "0_week_all_6.99_240708_vm", "paid-token")
        assertTrue(waitUntil { VipStatus.isVip() })
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
    }

    @Test fun customVoicePurchaseEndsUnpaidWithoutPlay() {
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        assertTrue(waitUntil { toast() == app.getString(R.string.subs_billing_unavailable) })
        ShadowToast.reset()
        playBought(screen, "0_custom_voice_4_99_240708_all", "order-unpaid")
        assertTrue(waitUntil { toast() == app.getString(R.string.failed_buy_product) })

        // Verified by the server, but it can only be consumed through Play: the screen stays open.
        standIn.markPaid("order-paid")
        ShadowToast.reset()
        playBought(screen, "0_custom_voice_4_99_240708_all", "order-paid")
        // The result is ignored: this only gives the screen 2 s to close, and the next line
        // asserts that it did not.
        waitUntil(2) { screen.isFinishing }
        assertFalse(screen.isFinishing)
        assertFalse(VipStatus.isVip())
    }

    @Test fun alipayPaywallOpensPayUrlAndRestorePollsUntilPaid() {
        val paywall = Robolectric.buildActivity(PayGuideActivity::class.java).setup().get()
        val view = paywall.content() as PaywallView
        view.btnConfirm.performClick()
        var opened: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in opened as
        // soon as one appears.
        assertTrue(waitUntil { shadowOf(app).nextStartedActivity?.also { opened = it } != null })
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertTrue(opened!!.dataString!!.startsWith(standIn.baseUrl + "pay/page/"))

        view.tvRestore.performClick()
        // Restore keeps polling before it gives up, hence the longer wait.
        assertTrue(waitUntil(20) { toast() == app.getString(R.string.failed_buy_product) })
        assertFalse(paywall.isFinishing)

        // The restore here is checked against the device's IMEI, so that is what gets marked paid.
        standIn.markPaid(DeviceIds.imei())
        view.tvRestore.performClick()
        assertTrue(waitUntil { paywall.isFinishing })
        assertEquals(true, VipManager.vipStatus.value)
    }

    @Test fun alipayCustomVoicePurchaseIsPaidOnceItsOrderIs() {
        val screen = Robolectric.buildActivity(AliPayPurchaseActivity::class.java).setup().get()
        val layout = screen.content() as PurchaseLayout
        layout.btnContinue.performClick()
        var opened: Intent? = null
        assertTrue(waitUntil { shadowOf(app).nextStartedActivity?.also { opened = it } != null })
        assertFalse(waitUntil(2) { screen.isFinishing })
        // The order is marked paid under the last path segment of the pay URL that was opened.
        standIn.markPaid(opened!!.data!!.lastPathSegment!!)
        assertTrue(waitUntil(10) { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Compared with true because the value may be null; this purchase does not make the user
        // VIP.
        assertFalse(VipManager.vipStatus.value == true)
    }
}
