package com.cydetro.ralnerix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.fenrania.ui.EditRowAdapter
import app.ui.support.CardViewHolder
import kotlinx.coroutines.launch
import app.api.ApiClient
import app.fenrania.ui.FenraNiaLayout
import app.fenrania.ui.FileItemView
import app.fenrania.ui.VoiceNameView
import app.billing.subs.BillingManager
import app.billing.subs.PurchaseUpdateListener
import app.rating.RatingLayout
import app.media.FeatureFlags
import app.record.RecordStorage
import app.ui.main.MainViewModel
import app.ui.support.DeviceIds
import app.ui.tag.CoverView
import app.ui.tag.TagView
import app.widget.RecordPanelView
import com.cydetro.ralnerix.AppStartTest.Companion.find
import com.cydetro.ralnerix.AppStartTest.Companion.settleShown
import com.cydetro.ralnerix.AppStartTest.Companion.tapShown
import com.cydetro.ralnerix.AppStartTest.Companion.texts
import com.cydetro.ralnerix.AppStartTest.Companion.views
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.ralnerix.ui.purchase.PurchaseActivity
import com.android.billingclient.api.*
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import app.ralnerix.room.TrainRecord
import java.io.ByteArrayInputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import myvoice.fetch.FetchStatusAction
import myvoice.fetch.MyVoiceViewModel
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendStandIn

/** Custom voices from the home page: train, record, training status, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class CustomVoiceTest {
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }
    /**
     * The database is one instance for the process; it is cleared so trainings from earlier tests
     * do not show.
     */
    private val db = RalneRixDatabase.instance.also { it.clearAllTables() }
    /**
     * Every controller launched here, so stop() can tear each one down.
     */
    private val started = ArrayList<ActivityController<*>>()

    @After fun stop() {
        // Ends the screens' view models, and with them the training poller.
        started.forEach { it.pause().stop().destroy() }
        // Removes the microphone source a recording test installs, so it does not carry into later
        // tests.
        ShadowAudioRecord.clearSource()
        standIn.stop()
    }

    private fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { await() }

    /**
     * Robolectric reports the activity and dialog windows as not visible, so the views that follow
     * their window (observers of LifecycleViewGroup) are told they are, as a device does.
     */
    private fun await(done: (() -> Boolean)? = null) = settleShown(started, done)
    private fun click(v: View?) = tapShown(started, v)

    /** A finger held on [view] past the long-press time. */
    private fun longPress(view: View) {
        // The touch is dispatched to the root view, so the view's centre is taken in window
        // coordinates.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
        view.rootView.dispatchTouchEvent(down)
        // Idling past the long-press timeout lets the posted long-press check fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // A copy of the down event turned into an up at the same spot and time.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(down).apply { action = MotionEvent.ACTION_UP })
        await()
    }

    private fun home(): MainActivity {
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        // Home is ready once the cover for model "m1" is shown.
        return launch(MainActivity::class.java).also { a -> await { cover(a) { it.item?.modelId == "m1" } != null } }
    }

    private fun cover(a: Activity, match: (CoverView) -> Boolean) = find(a.window.decorView, CoverView::class.java, match)
    private fun training(a: Activity, id: String) = cover(a) { it.item?.tag?.trainId == id }
    /**
     * Only shown views count. A miss throws with every text on screen, to show what was there
     * instead.
     */
    private fun shown(root: View, text: String) = find(root, TextView::class.java) { it.isShown && it.text.toString() == text }
        ?: throw AssertionError("\"$text\" not among ${texts(root)}")
    private fun str(id: Int, vararg args: Any) = app().getString(id, *args)
    private fun app() = RuntimeEnvironment.getApplication()

    /** "Add your voice" on the home page: the custom voice screen it starts, and that start. */
    private fun openCustomVoice(home: MainActivity): Pair<CustomVoiceActivity, Intent> {
        click(cover(home) { it.item?.modelId == "my_voice" })
        // The intent is kept so the custom screen's result can be delivered back to home later.
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        return launch(CustomVoiceActivity::class.java, intent) to intent
    }

    /** The document picker returns [name], [bytes] long (its provider says [size]). */
    private fun pickFile(custom: CustomVoiceActivity, name: String, bytes: Int, size: Long = bytes.toLong()) {
        click(shown(custom.window.decorView, str(R.string.button_label_load_local_voice)))
        val picker = shadowOf(custom).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val uri = Uri.parse("content://picked/$name")
        // Registered under the picked URI, so the screen reads exactly [bytes] bytes from it.
        shadowOf(app().contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(bytes)))
        shadowOf(app().contentResolver).setCursor(uri, object : BaseCursor() {
            // Size lookup only: SIZE is column 0, any other column is -1, and getLong returns
            // [size] whatever the stream really holds.
            override fun moveToFirst() = true
            override fun getColumnIndex(column: String) = if (column == OpenableColumns.SIZE) 0 else -1
            override fun getLong(index: Int) = size
            override fun close() {}
        })
        shadowOf(custom).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Taken or refused: the list shows every stored file, or a toast says why not.
        await { ShadowToast.shownToastCount() > 0 || rows(custom) == RecordStorage.getRecords().size && rows(custom) > 0 }
        Thread.sleep(300)
    }

    /**
     * Only rows that are shown are counted.
     */
    private fun rows(custom: CustomVoiceActivity) = views(custom.window.decorView).filterIsInstance<FileItemView>().count { it.isShown }

    /** The name step: a name, an avatar from the photo picker, then "Upload and train". */
    private fun nameAndUpload(custom: CustomVoiceActivity, name: String) {
        await { find(custom.window.decorView, VoiceNameView::class.java) != null }
        val view = find(custom.window.decorView, VoiceNameView::class.java)!!
        find(view, EditText::class.java)!!.setText(name)
        // The avatar button is the image whose drawable is ic_avatar_add.
        click(find(view, ImageView::class.java) { shadowOf(it.drawable).createdFromResId == R.drawable.ic_avatar_add })
        val picker = shadowOf(custom).nextStartedActivityForResult
        val avatar = Uri.parse("content://photos/avatar.png")
        shadowOf(app().contentResolver).registerInputStream(avatar, ByteArrayInputStream(ByteArray(64) { 1 }))
        shadowOf(custom).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(avatar))
        click(shown(view, str(R.string.custom_upload_start)))
    }

    /** The links step: each link in its own row, the add row making the next. */
    private fun pasteLinks(custom: CustomVoiceActivity, vararg links: String) {
        val page = find(custom.window.decorView, FenraNiaLayout::class.java)!!
        links.forEachIndexed { i, link ->
            if (views(page).filterIsInstance<EditText>().count() <= i) {
                click(find(page, ImageView::class.java) { shadowOf(it.drawable).createdFromResId == R.drawable.add_icon })
            }
            await { views(page).filterIsInstance<EditText>().count() > i }
            views(page).filterIsInstance<EditText>().toList()[i].setText(link)
        }
        await()
        click(shown(page, str(R.string.ytb_source_label)))
        // Either the links are refused with a toast, or the name step appears.
        await { ShadowToast.shownToastCount() > 0 || find(custom.window.decorView, VoiceNameView::class.java) != null }
    }

    private fun serverTrainings() = runBlocking { ApiClient.coverApi.getTrainList(DeviceIds.imei, FeatureFlags.keyFrom).data!!.trains!! }

    /** A training the stand-in holds for this device, its status asked [polls] times. */
    private fun seedTraining(name: String, polls: Int): String = runBlocking {
        // The id comes from the server first; createTrain must be sent with that same id.
        val id = ApiClient.coverApi.getTrainId().data!!.trainId!!
        ApiClient.coverApi.createTrain(MultipartBody.Builder().addFormDataPart("modelName", name).addFormDataPart("trainId", id)
            .addFormDataPart("imei", DeviceIds.imei).addFormDataPart("audioType", "YOUTUBE")
            .addFormDataPart("audioUrl", "https://youtu.be/aaaaaaaaaa1").build())
        // Each call moves the training one status on. With 0 calls it is still pending (minutes
        // left shown); the test using 2 expects it finished.
        repeat(polls) { ApiClient.coverApi.getTrainStatus(id, true, DeviceIds.imei, FeatureFlags.keyFrom) }
        id
    }

    /** The record screen's microphone button. */
    private fun micOf(rec: RecordActivity) = find(find(rec.window.decorView, RecordPanelView::class.java)!!, ImageView::class.java)!!

    private fun myVoiceTab(home: MainActivity) = click(find(home.window.decorView, TagView::class.java) { it.text == str(R.string.tag_my_voice) })

    @Test fun aPickedFileIsNamedUploadedAndShowsTrainingUnderMyVoice() {
        val home = home()
        val (custom, intent) = openCustomVoice(home)
        click(shown(custom.window.decorView, str(R.string.upload_a_directory)))
        pickFile(custom, "song.mp3", 4096)
        // The stored copy keeps the picked file's length.
        assertEquals(listOf(4096L), RecordStorage.getRecords().map { it.length() })
        assertTrue(RecordStorage.getRecords().single().name.startsWith("audio-"))
        click(shown(custom.window.decorView, str(R.string.custom_select_upload)))
        nameAndUpload(custom, "My Song Voice")
        await { custom.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(custom).resultCode)
        val train = serverTrainings().single()
        assertEquals("My Song Voice", train.modelName)
        // The URL is also the failure message, so a wrong avatar path is printed.
        assertTrue(train.modelAvatar, train.modelAvatar.contains("/files/avatar/"))
        // Back on the home page the new training shows under "my voice", with its minutes left.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null)
        await { training(home, train.trainId) != null }
        val row = training(home, train.trainId)!!
        assertEquals("My Song Voice", row.subtitleView.text)
        // A new training shows 10 minutes remaining.
        assertEquals(str(R.string.cover_remaining_minutes, 10), row.titleView.text)
        assertEquals("my_voice", ViewModelProvider(home)[MainViewModel::class.java].category)
    }

    @Test fun threeLinksTrainAVoiceAndAnInvalidLinkIsRefused() {
        val (custom, _) = openCustomVoice(home())
        click(shown(custom.window.decorView, str(R.string.paste_a_youtube_link)))
        // The second link is not a YouTube link, so the whole step is refused and the name step
        // never opens.
        pasteLinks(custom, "https://www.youtube.com/watch?v=aaaaaaaaaa1", "https://example.com/song")
        assertEquals(str(R.string.try_on_speaker_uploadError), ShadowToast.getTextOfLatestToast())
        assertNull(find(custom.window.decorView, VoiceNameView::class.java))
        // A link row bound again for another place, as the list does when it recycles rows, writes
        // only into that place.
        val list = find(find(custom.window.decorView, FenraNiaLayout::class.java)!!, RecyclerView::class.java)!!
        val rows = (list.adapter as ConcatAdapter).adapters[1] as EditRowAdapter
        val first = list.getChildViewHolder(find(list, EditText::class.java)!!) as CardViewHolder
        // Binds the first row's holder to position 1, as recycling would. The text set next must
        // change only source 1, so source 0 keeps its first link.
        rows.onBindViewHolder(first, 1)
        (first.itemView as EditText).setText("https://youtu.be/aaaaaaaaaa4")
        assertEquals(listOf("https://www.youtube.com/watch?v=aaaaaaaaaa1", "https://youtu.be/aaaaaaaaaa4", ""),
            custom.viewModel.youtubeSources.value!!.map { it.link })
        // Bound back to position 0 so the rows match their positions again before pasteLinks fills
        // them.
        rows.onBindViewHolder(first, 0)
        ShadowToast.reset()
        pasteLinks(custom, "https://www.youtube.com/watch?v=aaaaaaaaaa1", "https://youtu.be/aaaaaaaaaa2", "https://youtu.be/aaaaaaaaaa3")
        nameAndUpload(custom, "Linked Voice")
        await { custom.isFinishing }
        assertEquals(listOf("Linked Voice"), serverTrainings().map { it.modelName })
    }

    @Test fun aRecordingIsPausedResumedStoppedAndReturnsToTheUploadStep() {
        // The microphone gives 20 ms of audio a read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(20)
                return minOf(size, 640)
            }
        })
        val (custom, _) = openCustomVoice(home())
        click(shown(custom.window.decorView, str(R.string.upload_a_directory)))
        click(shown(custom.window.decorView, str(R.string.button_label_record_a_voice)))
        val recordIntent = shadowOf(custom).nextStartedActivityForResult.intent
        val rec = launch(RecordActivity::class.java, recordIntent)
        val vm = rec.viewModel.value
        val mic = { micOf(rec) }
        // Without the microphone permission the tap asks for it; the grant starts the recording.
        click(mic())
        val request = shadowOf(rec).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(rec.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rec.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The recording starts only once the grant has been passed to the activity.
        await { vm.isActive.value == true }
        // Under a minute a tap pauses; leaving then asks first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        await { vm.elapsedMillis.value!! >= 10_000 }
        click(mic())
        await { vm.isActive.value == false }
        assertTrue(texts(rec.window.decorView).contains(str(R.string.tip_tap_to_start_recording)))
        rec.onBackPressedDispatcher.onBackPressed()
        await()
        // Leaving mid-recording opens this dialog; "go_read" keeps the screen open.
        val leave = ShadowDialog.getLatestDialog()
        assertTrue(texts(leave.window!!.decorView).toString(), texts(leave.window!!.decorView).contains(str(R.string.talent_prompter)))
        click(find(leave.window!!.decorView, TextView::class.java) { it.text == str(R.string.go_read) })
        assertFalse(rec.isFinishing)
        // Resumed, past a minute a tap ends it: the file is finished and the screen closes.
        click(mic())
        await { vm.isActive.value == true }
        // 61 s on its own passes the minute, whatever elapsed time counted before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        await { vm.elapsedMillis.value!! > 60_000 }
        click(mic())
        await { rec.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rec).resultCode)
        val file = RecordStorage.getRecords().single()
        assertTrue(file.name, file.name.startsWith("record-") && file.name.endsWith(".wav"))
        // The file must start with a RIFF header, not only carry a .wav name.
        assertEquals("RIFF", String(file.readBytes().copyOf(4)))
        // A WAV header is 44 bytes, and bytes 40–43 hold the data size, little-endian. A
        // 1,000,044-byte file must store 1,000,000 there.
        assertEquals(file.length() - 44, file.readBytes().let { b -> (0..3).sumOf { (b[40 + it].toLong() and 0xFF) shl (8 * it) } })
        // Back on the upload step the recording is listed.
        shadowOf(custom).receiveResult(recordIntent, Activity.RESULT_OK, null)
        await { texts(custom.window.decorView).contains(file.name) }
        assertTrue(texts(custom.window.decorView).contains(file.name))
        // A recording reaching 20 minutes stops by itself.
        val again = launch(RecordActivity::class.java, recordIntent)
        click(micOf(again))
        await { again.viewModel.value.isActive.value == true }
        // No tap: reaching 20 minutes must stop the recording and close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        await { again.isFinishing }
        // The first recording plus the one that stopped by itself.
        assertEquals(2, RecordStorage.getRecords().size)
    }

    @Test fun aTrainingShowsUnderMyVoiceAndThePollerTurnsItFinished() {
        val id = seedTraining("Stand Voice", polls = 0)
        val home = home()
        myVoiceTab(home)
        await { training(home, id) != null }
        assertEquals(str(R.string.cover_remaining_minutes, 10), training(home, id)!!.titleView.text)
        // The poller started with the app watches the training; each tick asks its status.
        val poller = ViewModelProvider(home)[MyVoiceViewModel::class.java]
        // Waits until the poller is watching this id and its job is running.
        await { poller.trainingIds.contains(id) && poller.pollJob?.isActive == true }
        // A status call that gets no answer (the network is down) keeps the training for the next poll.
        ApiClient.useBaseUrl(BackendStandIn().start().apply { stop() }.baseUrl)
        // Launched in the poller's own scope and awaited, so the failure toast posted on the main
        // thread can run.
        val offline = poller.viewModelScope.launch { FetchStatusAction(poller, id).run() }
        await { offline.isCompleted }
        // The API goes back to the live server before any later call.
        ApiClient.useBaseUrl(standIn.baseUrl)
        assertEquals(str(R.string.load_failure_neterror_tip), ShadowToast.getTextOfLatestToast())
        // The failed call leaves the training's record in place.
        assertEquals("Stand Voice", runBlocking { db.taskDao.getById(id) }?.modelName)
        // The first answered status call turns the training generating; the second, at 461, turns
        // it finished.
        runBlocking { FetchStatusAction(poller, id).run() }
        assertTrue(runBlocking { db.taskDao.getAll() }.single().isGenerating)
        runBlocking { FetchStatusAction(poller, id).run() }
        await { training(home, id)?.item?.tag?.isSuccess == true }
        val row = training(home, id)!!
        // A finished training's voice id is "voice-" followed by the train id.
        assertEquals("voice-$id", row.item!!.modelId)
        assertFalse(row.titleView.isShown)
        // The finished voice is chosen for a cover.
        Thread.sleep(300)
        click(row)
        assertEquals("voice-$id", ViewModelProvider(home)[MainViewModel::class.java].modelId.value)
        assertTrue(shown(home.window.decorView, str(R.string.home_generate))!!.isEnabled)
    }

    @Test fun aTrainedVoiceIsDeletedOnlyAfterConfirmationAndAFailedDeleteKeepsIt() {
        val id = seedTraining("Old Voice", polls = 2)
        val home = home()
        myVoiceTab(home)
        await { training(home, id)?.item?.tag?.isSuccess == true }
        // Deleting takes a long press to show the badge, a tap on the badge, then the dialog's
        // delete button.
        val delete = { trainId: String ->
            longPress(training(home, trainId)!!)
            await { training(home, trainId)!!.badgeView.isShown }
            click(training(home, trainId)!!.badgeView)
            val dialog = ShadowDialog.getLatestDialog()
            click(find(dialog.window!!.decorView, TextView::class.java) { it.text == str(R.string.custom_voice_delete_btn) })
            await { !dialog.isShowing }
        }
        delete(id)
        await { training(home, id) == null }
        // The server's list for this device is empty once the delete is confirmed.
        assertEquals(emptyList<TrainRecord>(), serverTrainings())
        assertNull(runBlocking { db.taskDao.getById(id) })
        // A voice the server does not know is not deleted here either.
        runBlocking { db.taskDao.insert(TrainRecord("train-gone", "voice-gone", "Gone", processStatus = "SUCCESS")) }
        await { training(home, "train-gone") != null }
        delete("train-gone")
        assertEquals(str(R.string.delete_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(training(home, "train-gone") != null)
    }

    @Test fun filesPastTheLimitsAreRefusedAndRowsCanBeRemoved() {
        val (custom, _) = openCustomVoice(home())
        click(shown(custom.window.decorView, str(R.string.upload_a_directory)))
        // One file over 45 MB is not taken.
        pickFile(custom, "long.wav", 16, size = 47_185_920)
        assertEquals(str(R.string.file_limit_size, "45MB", "47.19MB", "45MB"), ShadowToast.getTextOfLatestToast())
        assertEquals(0, RecordStorage.getRecords().size)
        ShadowToast.reset()
        // Two files of 23 MB together are over the limit: no way on until one goes.
        pickFile(custom, "a.mp3", 23_000_000)
        pickFile(custom, "b.mp3", 23_000_000)
        await { RecordStorage.getRecords().size == 2 }
        click(shown(custom.window.decorView, str(R.string.custom_select_upload)))
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(str(R.string.custom_max_100mb, "45MB"), ShadowToast.getTextOfLatestToast())
        assertNull(find(custom.window.decorView, VoiceNameView::class.java))
        val first = RecordStorage.getRecords().first()
        val row = find(custom.window.decorView, FileItemView::class.java) { it.file == first }!!
        // Tapping the row's icon removes that file from storage.
        click(row.iconView)
        assertEquals(1, RecordStorage.getRecords().size)
        click(shown(custom.window.decorView, str(R.string.custom_select_upload)))
        await { find(custom.window.decorView, VoiceNameView::class.java) != null }
    }

    /**
     * Play's billing service, which this host lacks, as the test's stand-in: it consumes the purchases
     * it is asked to and ends its connection; nothing else is asked of it here.
     */
    private class PlayConsumes : BillingClient() {
        /**
         * Answers OK (code 0) with the same token at once, so the purchase screen can complete
         * without Play.
         */
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
            listener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(0).build(), params.purchaseToken)
        override fun endConnection() {}
        override fun isReady() = true
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun isFeatureSupported(feature: String): BillingResult = TODO()
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = TODO()
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener): BillingResult = TODO()
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener): BillingResult = TODO()
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener): BillingResult = TODO()
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener): Unit = TODO()
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener): Unit = TODO()
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener): Unit = TODO()
        override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener): Unit = TODO()
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener): Unit = TODO()
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener): Unit = TODO()
        override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener): Unit = TODO()
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener): Unit = TODO()
        override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener): Unit = TODO()
        override fun queryPurchasesAsync(p: QueryPurchasesParams, l: PurchasesResponseListener): Unit = TODO()
        override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener): Unit = TODO()
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener): Unit = TODO()
        override fun startConnection(l: BillingClientStateListener): Unit = TODO()
    }

    @Test fun withNoTrainingTimeLeftTheUploadOpensThePurchaseAndAVerifiedOneRunsIt() {
        // With no free training time, the upload has to go through the purchase screen.
        standIn.startingTrainSeconds = 0
        val home = home()
        val (custom, intent) = openCustomVoice(home)
        click(shown(custom.window.decorView, str(R.string.upload_a_directory)))
        pickFile(custom, "song.mp3", 4096)
        click(shown(custom.window.decorView, str(R.string.custom_select_upload)))
        nameAndUpload(custom, "Bought Voice")
        val purchase = {
            await { shadowOf(custom).peekNextStartedActivityForResult() != null }
            shadowOf(custom).nextStartedActivityForResult.intent.also { assertEquals(PurchaseActivity::class.java.name, it.component?.className) }
        }
        // Closed unpaid: nothing is sent, and the buy entry's rating prompt shows.
        val first = purchase()
        val unpaid = launch(PurchaseActivity::class.java, first)
        unpaid.onBackPressedDispatcher.onBackPressed()
        assertTrue(unpaid.isFinishing)
        // Hands the unpaid screen's own result code back, as the system would.
        shadowOf(custom).receiveResult(first, shadowOf(unpaid).resultCode, null)
        await()
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(find(prompt.window!!.decorView, RatingLayout::class.java) != null)
        assertEquals(emptyList<TrainRecord>(), serverTrainings())
        assertTrue(runBlocking { db.taskDao.getAll() }.isEmpty())
        assertFalse(custom.isFinishing)
        // Tried again and bought: once the server verifies it, the purchase closes and the upload runs.
        prompt.cancel()
        click(shown(custom.window.decorView, str(R.string.custom_upload_start)))
        val second = purchase()
        val screen = launch(PurchaseActivity::class.java, second)
        // Play answers this screen from here on: the app's billing manager holds its client.
        BillingManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(screen.client, PlayConsumes())
        standIn.markPaid("order-paid")
        PurchaseUpdateListener(screen.client).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(Purchase(
            """{"productId":"0_custom_voice_4_99_240708_all","purchaseToken":"order-paid","purchaseState":1,"acknowledged":true}""", "")))
        // Finishes once the server has verified the token and PlayConsumes has consumed it.
        await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        shadowOf(custom).receiveResult(second, Activity.RESULT_OK, null)
        await { custom.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(custom).resultCode)
        val train = serverTrainings().single()
        assertEquals("Bought Voice", train.modelName)
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null)
        await { training(home, train.trainId) != null }
        assertEquals("Bought Voice", training(home, train.trainId)!!.subtitleView.text)
    }
}
