package com.cydetro.ralnerix

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.api.ApiClient
import app.billing.BillingSetup
import app.log.LogConfig
import app.log.LogStats
import app.log.LogTracker
import app.logstore.DatabaseHolder
import app.ui.main.HomeContainerView
import app.ui.support.deviceId
import com.cydetro.ralnerix.AppStartTest.Companion.find
import com.cydetro.ralnerix.AppStartTest.Companion.settle
import com.cydetro.ralnerix.AppStartTest.Companion.tap
import com.cydetro.ralnerix.push.PushService
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import java.time.Duration
import java.util.Locale
import model.EventRecord
import com.cydetro.ralnerix.AppStartTest.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import server.BackendStandIn
import stats.yaid.YaidManager

/**
 * The start-up work: the log SDK (events stored and uploaded in batches, retries, the device id,
 * the crash handler), push, and the daily VIP guide of a later start. The stand-in runs before
 * the app starts, as a device's backend does, so the start's own requests reach it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class StartupTest {
    companion object {
        private lateinit var standIn: BackendStandIn

        @BeforeClass @JvmStatic fun startStandIn() {
            standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }
        }

        @AfterClass @JvmStatic fun stopStandIn() = standIn.stop()
    }

    @After fun destroy() = AppStartTest.destroyMain()

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** The stand-in serves the whole class: what it received before this test is left out. */
    private val earlier = HashMap<String, Int>()

    /**
     * Drops what the path had received before this test. A path with no recorded count keeps
     * everything; e.g. 3 batches earlier and 5 now leaves the last 2.
     */
    private fun received(path: String) = standIn.received(path).drop(earlier[path] ?: 0)

    /**
     * Robolectric keeps a run's static state from test to test, where a device starts each process
     * afresh: the log SDK's tracker (its thread ended), database, device id and crash-handler record
     * start empty.
     */
    @Before fun freshProcess() {
        // Only these three paths get a baseline. The counts are taken before the app starts, so
        // this test's own requests are never among them.
        listOf("/log", "/yaid/create", "/intermusic/api/push/tokenBind").forEach { earlier[it] = standIn.received(it).size }
        // Ends the previous tracker's thread first; dropping the instance alone would leave that
        // thread running.
        LogTracker.instance?.logThread?.quit()
        LogTracker.instance = null
        // Closed before it is dropped, so the next getInstance opens its own database and no
        // earlier connection stays open.
        DatabaseHolder.instance?.close()
        DatabaseHolder.instance = null
        YaidManager.instance = null
        // Cleared so that the next start records whichever default handler is set at that moment.
        LogStats.previousHandler = null
    }


    /** Lets [seconds] pass on the app's clock (the log SDK's upload timers run on it). */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A later start: the home page. */
    private fun home(): MainActivity {
        // true marks a later start; the first start, with false, shows the onboarding.
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        return AppStartTest.startMain().also { a ->
            waitFor("home") { find(a.window.decorView, HomeContainerView::class.java) != null && random(a) != null }
        }
    }

    /**
     * Matched by the text of the resource, so it follows the locale the app runs in.
     */
    private fun random(a: MainActivity) = find(a.window.decorView, TextView::class.java) { it.text == a.getString(R.string.home_random_song) }

    /** The log batches the stand-in received, as it decoded them. */
    private fun batches(): List<JsonObject> = received("/log").map { JsonParser.parseString(it).asJsonObject }

    /**
     * Flattens every batch's batchLog array, keeping the order in which the batches were received.
     */
    private fun events(batches: List<JsonObject> = batches()) = batches.flatMap { b -> b.getAsJsonArray("batchLog").map { it.asJsonObject } }

    private fun eventIds(batches: List<JsonObject> = batches()) = events(batches).map { it.get("event_id").asString }

    /**
     * The failedLog table keeps each batch whose upload failed, one row per batch.
     */
    private fun failedLogs(): Int = DatabaseHolder.getInstance(app).readableDatabase
        .rawQuery("select count(*) from failedLog", null).use { it.moveToFirst(); it.getInt(0) }

    @Test fun eventsFromUsingTheAppReachTheStandInInEncryptedBatchesAfterTheUploadInterval() {
        val a = home()
        tap(random(a))
        settle()
        // Stored, not sent: the upload waits for the interval (60 s off wifi).
        assertTrue(eventIds().none { it == "home_randomSong_click" })
        // One second past the 60 s interval.
        pass(61)
        waitFor("the batch") { "home_randomSong_click" in eventIds() }
        // Exactly one batch may hold the click; the click showing up in two batches fails here.
        val batch = batches().single { b -> events(listOf(b)).any { it.get("event_id").asString == "home_randomSong_click" } }
        // Encrypted with the SDK's key (the stand-in decrypted it), both events in one batch.
        assertEquals("0", batch.get("encode").asString)
        assertEquals("batchLog", batch.get("method").asString)
        assertTrue(eventIds(listOf(batch)).containsAll(listOf("home_page_show", "home_randomSong_click")))
        // The API calls' stats go to the legacy server as plain batches.
        waitFor("the API stats") { batches().any { it.get("encode") == null && "yd_api_call" in eventIds(listOf(it)) } }
    }

    @Test fun aFailedUploadIsKeptAndRetried() {
        val a = home()
        LogConfig.serverUrl = standIn.baseUrl + "gone" // answers 404
        tap(random(a))
        pass(61)
        // The batch rejected with 404 is kept in failedLog rather than dropped.
        waitFor("the failed batch kept") { failedLogs() == 1 }
        assertTrue(eventIds().none { it == "home_randomSong_click" })
        ApiClient.useBaseUrl(standIn.baseUrl)
        // The retry reads the kept batch back in a locale whose digits are not ASCII, too.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("ar"))
        try {
            // 31 s of the app's clock lets the retry timer run.
            pass(31)
            waitFor("the retried batch") { "home_randomSong_click" in eventIds() }
            waitFor("the failed batch gone") { failedLogs() == 0 }
        } finally {
            // The default locale is shared by every later test in the run, so it is restored even
            // when an assertion fails.
            Locale.setDefault(locale)
        }
    }

    @Test fun theDeviceIdIsCreatedOnTheStandIn() {
        home()
        val yaid = YaidManager.getInstance()
        waitFor("the device id") { yaid.ready && yaid.getYaid().isNotEmpty() }
        // The device's yuid goes out among the create request's form fields.
        assertTrue(received("/yaid/create").any { "yuid=${yaid.yuid}" in it })
        assertEquals(yaid.getYaid(), app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getString("YDSTATS_YAID", ""))
    }

    @Test fun aLaterStartOfTheSameBootKeepsTheLastBootTime() {
        home()
        val prefs = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
        // An earlier start of this boot stored its estimate, a few milliseconds off this one's, and the boot before.
        prefs.edit().putString("YDSTATS_CURRENT_BOOT_TIME", (YaidManager.getInstance().bootTime - 3).toString())
            .putString("YDSTATS_LAST_BOOT_TIME", "1000").commit()
        // A new process of the same boot: YaidManager is cleared, so the next start reads the
        // stored boot times again.
        freshProcess()
        home()
        // The same boot keeps the stored last boot time instead of moving the current one into it.
        assertEquals(1000L, YaidManager.getInstance().lastBootTime)
        assertEquals("1000", prefs.getString("YDSTATS_LAST_BOOT_TIME", null))
    }

    @Test fun aCrashIsLoggedWithItsStackBeforeThePreviousHandlerRuns() {
        fun crashLogged() = ShadowLog.getLogsForTag("LogStats").any { "sdk_app_crashed" in it.msg && "player failed" in it.msg }
        val handed = ArrayList<Pair<Throwable, Boolean>>()
        // The runtime's handler, there before the app starts.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e to crashLogged()) }
        // The app starts after the handler is set, so the SDK hands crashes on to it.
        home()
        // Timed events still open when the app crashes are written out with it, every one.
        LogStats.pendingEvents["song_play"] = EventRecord("Ocean Eyes", System.currentTimeMillis())
        LogStats.pendingEvents["cover_preview"] = EventRecord("Aria", System.currentTimeMillis())
        val crash = IllegalStateException("player failed")
        // Thrown on its own thread so that it reaches the default handler; join waits until the
        // handler has run.
        Thread { throw crash }.apply { start(); join() }
        // Handed on after it was logged (a stray crash of another thread may come too).
        assertEquals(listOf(true), handed.filter { it.first === crash }.map { it.second })
        pass(61)
        waitFor("the crash uploaded") {
            events().any { it.get("event_id").asString == "sdk_app_crashed" && "player failed" in it.get("event_text").asString }
        }
        assertTrue(eventIds().containsAll(listOf("song_play", "cover_preview")))
        // Writing out the open events empties the map.
        assertTrue(LogStats.pendingEvents.isEmpty())
    }

    @Test fun aPushShowsItsNotificationAndItsTapOpensTheApp() {
        // The service is created through its lifecycle and given the message directly, with no FCM
        // involved.
        Robolectric.setupService(PushService::class.java)
            .onMessageReceived(RemoteMessage.Builder("app@fcm").addData("title", "Your cover is ready").addData("body", "Ocean Eyes").build())
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // The push posts exactly one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(app.getString(R.string.notification_channel_id), notification.channelId)
        // The channel must exist as well; a notification on a missing channel is not shown from
        // Android 8.0 on.
        assertTrue(manager.getNotificationChannel(notification.channelId) != null)
        assertEquals("Your cover is ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ocean Eyes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(notification.contentIntent)
        assertTrue(tap.isActivityIntent)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
    }

    @Test fun aNewTokenIsLoggedAndBoundOnTheStandIn() {
        Robolectric.setupService(PushService::class.java).onNewToken("token-7")
        waitFor("the binding") { received("/intermusic/api/push/tokenBind").isNotEmpty() }
        // Exactly one binding since this test's baseline.
        val bind = received("/intermusic/api/push/tokenBind").single().split("&")
        assertTrue(bind.containsAll(listOf("appUserId=${deviceId()}", "pushToken=token-7", "displayLang=${app.getString(R.string.app_id)}")))
        pass(61)
        waitFor("the token event") { events().any { it.get("event_id").asString == "fcm_token" && "token-7" in it.toString() } }
    }

    @Test fun aLaterStartOfANonVipUserOpensTheVipGuideOnceADay() {
        fun start(showGuide: Boolean): MainActivity {
            // Cleared as it would be in a new process, so the splash runs again.
            MainActivity.splashShown = false // a new process
            MMKV.defaultMMKV().putBoolean("show_guide", showGuide)
            return AppStartTest.startMain()
        }
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // The first start shows the onboarding, not the guide.
        start(false)
        settle()
        assertNull(application.nextStartedActivity)
        // A later start: the stand-in answers unpaid, and the guide opens.
        start(true)
        // peek leaves the intent in the queue for the nextStartedActivity below.
        waitFor("the splash guide") { application.peekNextStartedActivity() != null }
        val guide = application.nextStartedActivity
        assertEquals(VipGuideActivity::class.java.name, guide.component!!.className)
        assertEquals("Splash", guide.getStringExtra("config_name"))
        // Another start the same day: not again.
        start(true)
        settle()
        assertNull(application.nextStartedActivity)
        // The next day: again.
        BillingSetup.putString("navVipDate", "2000-01-01")
        start(true)
        waitFor("the next day's guide") { application.peekNextStartedActivity() != null }
        assertEquals("Splash", application.nextStartedActivity.getStringExtra("config_name"))
    }
}
