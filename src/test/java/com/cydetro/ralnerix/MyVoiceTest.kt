package com.cydetro.ralnerix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.billing.subs.VipStatus
import app.celebrity.CelebrityView
import app.celebrity.CyveToView
import app.cyveto.result.CyveToResultLayout
import app.cyveto.result.ImageItemView
import app.jaltedor.share.RecordPanelView
import app.jaltedor.share.ResultPanelView
import app.media.FeatureFlags
import app.ralnerix.room.CoverModel
import app.record.RecordStorage
import app.ui.main.HomeContainerView
import app.ui.promo.PromoItemView
import app.ui.promo.PulseView
import app.ui.support.DeviceIds
import app.ui.tag.CoverView
import com.cydetro.ralnerix.AppStartTest.Companion.find
import com.cydetro.ralnerix.AppStartTest.Companion.settleShown
import com.cydetro.ralnerix.AppStartTest.Companion.tapShown
import com.cydetro.ralnerix.AppStartTest.Companion.texts
import com.cydetro.ralnerix.AppStartTest.Companion.views
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.myvoice.match.cyveto.CyveToActivity
import com.cydetro.ralnerix.ui.myvoice.match.jaltedor.JalteDorActivity
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import myvoice.fetch.MyVoiceLayout
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import server.BackendStandIn

/** The my-voice page and its two voice tests: the celebrity voice match and the sing test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class MyVoiceTest {
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }
    /**
     * Emptied before the test as well as after it, so rows another test left behind never show up
     * in a list.
     */
    private val db = RalneRixDatabase.instance.also { it.clearAllTables() }
    private val started = ArrayList<ActivityController<*>>()

    init {
        // Cleared before any activity is launched, so the first share resolves its roots against
        // this test's files folder.
        forgetFileProviderRoots()
        // The microphone gives 20 ms of loud audio a read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Every call hands back at most 640 bytes, which is 320 16-bit samples.
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Without the pause, the recording thread would loop through reads as fast as it
                // can.
                Thread.sleep(20)
                val n = minOf(size, 640)
                // Each sample is little-endian, low byte 0 and high byte 0x40, so 0x4000 = 16384.
                // That is half of the 16-bit full scale of 32768, which is why the sing test
                // expects an amplitude near 50.
                for (i in offset until offset + n step 2) { data[i] = 0; data[i + 1] = 0x40 }
                return n
            }
        })
    }

    @After fun stop() {
        // Torn down in reverse launch order, so a test screen goes before the MainActivity that
        // opened it.
        started.reversed().forEach { it.pause().stop().destroy() }
        // No training left for the next test's pollers to ask about.
        db.clearAllTables()
        // VIP is process-wide state, so a test that sets it must not leak it into the next one.
        VipStatus.setVip(false)
        ShadowAudioRecord.clearSource()
        forgetFileProviderRoots()
        // Stopped last, after the activities are gone, so no screen is still calling it.
        standIn.stop()
    }

    /** FileProvider keeps the roots it read in a static cache; Robolectric gives each test its own files folder. */
    private fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Robolectric never launches started activities itself. Every screen is built here and
     * recorded in started, so stop() can destroy it and await() can settle it.
     */
    private fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { await() }

    /**
     * Settles every launched screen. When given, done is the condition to wait for.
     */
    private fun await(done: (() -> Boolean)? = null) = settleShown(started, done)
    private fun click(v: View?) = tapShown(started, v)

    private fun str(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /**
     * Only a visible view with exactly this text counts. The failure lists the texts that were on
     * screen.
     */
    private fun shown(root: View, text: String) = find(root, TextView::class.java) { it.isShown && it.text.toString() == text }
        ?: throw AssertionError("\"$text\" not among ${texts(root)}")

    /** A training the stand-in holds for this device, its status asked [polls] times (2: trained). */
    private fun seedTraining(name: String, polls: Int): String = runBlocking {
        val id = ApiClient.coverApi.getTrainId().data!!.trainId!!
        // The imei ties the training to this device, and the page lists only this device's
        // trainings.
        ApiClient.coverApi.createTrain(MultipartBody.Builder().addFormDataPart("modelName", name).addFormDataPart("trainId", id)
            .addFormDataPart("imei", DeviceIds.imei).addFormDataPart("audioType", "YOUTUBE")
            .addFormDataPart("audioUrl", "https://youtu.be/aaaaaaaaaa1").build())
        repeat(polls) { ApiClient.coverApi.getTrainStatus(id, true, DeviceIds.imei, FeatureFlags.keyFrom) }
        id
    }

    /** The app from its start, on the my-voice tab. */
    private fun myVoicePage(): Pair<MainActivity, MyVoiceLayout> {
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val home = launch(MainActivity::class.java)
        // The tab is matched through its grandparent HomeContainerView, so a page text that
        // happens to read the same is never tapped.
        click(find(home.window.decorView, TextView::class.java) { it.parent?.parent is HomeContainerView && it.text == str(R.string.tab_my_voice) })
        val page = find(home.window.decorView, MyVoiceLayout::class.java)!!
        assertTrue(page.isShown)
        return home to page
    }

    private fun voice(page: View, match: (CoverView) -> Boolean) = find(page, CoverView::class.java) { it.isShown && match(it) }

    /** The test card [title] of the my-voice page opens its screen. */
    private fun <A : Activity> openTest(title: Int, type: Class<A>): A {
        val (home, page) = myVoicePage()
        click(find(page, PromoItemView::class.java) { texts(it).contains(str(title)) })
        // Consumes the intent that the card tap started, and checks it names the expected screen
        // before launching that screen by hand.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    /** Taps the record button: the first tap asks for the microphone, and the grant starts the recording. */
    private fun startRecording(a: Activity) {
        click(find(a.window.decorView, PulseView::class.java))
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Granted in the shadow application before the callback runs, so a permission check inside
        // the callback sees it granted.
        shadowOf(a.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric shows no permission dialog, so the result is delivered by hand.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        await { texts(a.window.decorView).contains(str(R.string.tip_tap_to_stop)) }
    }

    /** Past a minute, a tap on the record button finishes the recording. */
    private fun recordAMinute(a: Activity, recorder: app.widget.RecordViewModel) {
        // Moves the main looper's clock past a minute, to 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        await { recorder.elapsedMillis.value!! > 60_000 }
        click(find(a.window.decorView, PulseView::class.java))
        await { recorder.isSaved.value == true }
    }

    /** The share sheet the screen opened, and the file it shares. */
    private fun shared(a: Activity, mime: String): Uri {
        // Peeking leaves the intent in place for the next line to take.
        await { shadowOf(a).peekNextStartedActivity() != null }
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(mime, send.type)
        return send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    }

    @Test fun theMyVoicePageShowsTheTestsTheAddCardAndTheTrainedVoicesAndRefreshes() {
        val trained = seedTraining("Stage Voice", polls = 2)
        val (_, page) = myVoicePage()
        // The trained voice arrives from the server after the page is shown, so the test waits for
        // it.
        await { voice(page) { it.item?.tag?.trainId == trained } != null }
        assertTrue(texts(page).containsAll(listOf(str(R.string.my_voice), str(R.string.promo_sing_test_title),
            str(R.string.promo_celebrity_test_title))))
        // The add-your-voice card comes first, then the voices trained from train_record.
        val cards = views(page).filterIsInstance<CoverView>().filter { it.isShown }.toList()
        // CoverModel.defaultModel is the add-your-voice card.
        assertEquals(CoverModel.defaultModel, cards.first().item)
        assertEquals(str(R.string.add_custom_voice), cards.first().subtitleView.text)
        assertEquals("Stage Voice", voice(page) { it.item?.tag?.trainId == trained }!!.subtitleView.text)
        // A voice trained meanwhile comes with a pull on the list.
        val newer = seedTraining("Newer Voice", polls = 0)
        // Trained after the page loaded, so it is absent until the list is pulled.
        assertNull(voice(page) { it.item?.tag?.trainId == newer })
        pull(find(page, SwipeRefreshLayout::class.java)!!)
        // Both conditions together: the new row is in, and the spinner has stopped.
        await { voice(page) { it.item?.tag?.trainId == newer } != null && !find(page, SwipeRefreshLayout::class.java)!!.isRefreshing }
        // A voice whose status was never polled shows remaining minutes, formatted with 10.
        assertEquals(str(R.string.cover_remaining_minutes, 10), voice(page) { it.item?.tag?.trainId == newer }!!.titleView.text)
    }

    /** A finger pulls the list down, the spinner settles and the list is asked to refresh. */
    private fun pull(view: SwipeRefreshLayout) {
        val x = view.width / 2f
        // One down time is shared by every event, so the events read as a single gesture.
        val down = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            val event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(android.view.MotionEvent.ACTION_DOWN, 10f)
        // 20 moves of 40 px take the finger from y = 10 to y = 810, an 800 px drag.
        for (step in 1..20) send(android.view.MotionEvent.ACTION_MOVE, 10f + step * 40f)
        send(android.view.MotionEvent.ACTION_UP, 810f)
        // Half a second for the spinner to settle after the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(view.isRefreshing)
        // Robolectric's view animations never report their end, which asks the list to refresh on a device.
        val spinner = (0 until view.childCount).map { view.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        spinner.javaClass.getMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    @Test fun aVipsRecordingIsMatchedToFourVoicesAndTheResultIsSharedAsAnImage() {
        VipStatus.setVip(true)
        val match = openTest(R.string.promo_celebrity_test_title, CyveToActivity::class.java)
        assertTrue(find(match.window.decorView, CyveToView::class.java)!!.isShown)
        // Uploaded: the analysing screen shows while the server matches, then the four closest voices.
        var analysing = false
        // observeForever is not tied to the activity's lifecycle. It records whether CelebrityView
        // was on screen at the moment uploadState became 1.
        match.viewModel.uploadState.observeForever { if (it == 1) analysing = find(match.window.decorView, CelebrityView::class.java) != null }
        startRecording(match)
        recordAMinute(match, match.viewModel)
        await { find(match.window.decorView, CyveToResultLayout::class.java) != null }
        assertTrue(analysing)
        val items = match.viewModel.closestTimbre.value!!.items!!
        assertEquals(4, items.size)
        await { views(match.window.decorView).filterIsInstance<ImageItemView>().count { it.isShown } == 4 }
        val percents = views(match.window.decorView).filterIsInstance<ImageItemView>().map { it.percentText.text.toString() }.toList()
        // Locale.US keeps the digits ASCII. toInt() truncates, so 0.876 becomes "87%".
        assertEquals(items.map { String.format(Locale.US, "%d%%", (it.percent() * 100).toInt()) }, percents)
        // The share: the result drawn as a picture, saved under share/ and offered through the FileProvider.
        click(shown(match.window.decorView, str(R.string.results_share)))
        val image = shared(match, "image/*")
        assertEquals("com.cydetro.ralnerix.fileprovider", image.authority)
        // single() holds only because the share folder is this test's own, fresh from Robolectric.
        val file = match.getExternalFilesDir("share")!!.listFiles()!!.single()
        assertTrue(image.path!!.endsWith(file.name) && file.name.endsWith(".jpg") && file.length() > 0)
    }

    @Test fun aFailedMatchGoesBackToTheRecorderWhoseNextTapRecordsAnew() {
        VipStatus.setVip(true)
        val match = openTest(R.string.promo_celebrity_test_title, CyveToActivity::class.java)
        startRecording(match)
        // The match gets no answer (the network is down): back to the recorder.
        ApiClient.useBaseUrl(BackendStandIn().start().apply { stop() }.baseUrl)
        recordAMinute(match, match.viewModel)
        await { ShadowToast.getTextOfLatestToast() == str(R.string.celeb_test_failed) }
        // Restored before the next recording, so nothing after this point runs against the dead
        // address.
        ApiClient.useBaseUrl(standIn.baseUrl)
        assertTrue(find(match.window.decorView, CyveToView::class.java)!!.isShown)
        // The next tap starts a new recording, its time from zero.
        click(find(match.window.decorView, PulseView::class.java))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A time between 5 s and just under a minute shows the clock restarted. A clock that
        // carried on from the earlier 61 s would be past 66 s.
        await { match.viewModel.elapsedMillis.value!! in 5_000..59_999 }
        assertTrue(match.viewModel.elapsedMillis.value!! < 60_000)
        // The failed recording is kept in storage next to the new one.
        assertEquals(2, RecordStorage.getRecords().size)
    }

    @Test fun withoutVipTheRecordingOpensTheVipGuideAndAPurchaseSubmitsIt() {
        val match = openTest(R.string.promo_celebrity_test_title, CyveToActivity::class.java)
        startRecording(match)
        // Under a minute a tap only pauses and says so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        await { texts(match.window.decorView).contains("00:10") }
        click(find(match.window.decorView, PulseView::class.java))
        assertEquals(str(R.string.record_at_least_one_minute), ShadowToast.getTextOfLatestToast())
        assertTrue(texts(match.window.decorView).contains(str(R.string.tip_tap_to_start_recording)))
        // Recording resumes, and recordAMinute then takes it past a minute.
        click(find(match.window.decorView, PulseView::class.java))
        recordAMinute(match, match.viewModel)
        await { shadowOf(match).peekNextStartedActivityForResult() != null }
        val guide = shadowOf(match).nextStartedActivityForResult
        assertEquals(VipGuideActivity::class.java.name, guide.intent.component!!.className)
        assertEquals("VoiceTestCelebrity", guide.intent.getStringExtra("config_name"))
        // 0: nothing was uploaded while the VIP guide is open.
        assertEquals(0, match.viewModel.uploadState.value)
        assertEquals(1, RecordStorage.getRecords().size)
        // A purchase in the guide sends the recording.
        shadowOf(match).receiveResult(guide.intent, Activity.RESULT_OK, null)
        await { find(match.window.decorView, CyveToResultLayout::class.java) != null }
        // 2: the upload ended in a result.
        assertEquals(2, match.viewModel.uploadState.value)
    }

    @Test fun theSingTestRecordsWithALiveWaveShowsItsResultAndSharesTheSong() {
        val sing = openTest(R.string.promo_sing_test_title, JalteDorActivity::class.java)
        assertTrue(find(sing.window.decorView, RecordPanelView::class.java)!!.isShown)
        startRecording(sing)
        // The wave follows the microphone's loudness.
        await { (sing.viewModel.amplitude.value ?: 0.0) > 1.0 }
        // 16384 of 32768 is 50, give or take 1.
        assertEquals(50.0, sing.viewModel.amplitude.value!!, 1.0)
        recordAMinute(sing, sing.viewModel)
        await { find(sing.window.decorView, ResultPanelView::class.java) != null }
        assertTrue(texts(sing.window.decorView).contains(str(R.string.title_all_outfits)))
        // single(): the sing test keeps exactly one recording.
        val recording = RecordStorage.getRecords().single()
        click(shown(sing.window.decorView, str(R.string.results_share)))
        val song = shared(sing, "audio/*")
        assertTrue(song.path!!.endsWith(recording.name))
    }
}
