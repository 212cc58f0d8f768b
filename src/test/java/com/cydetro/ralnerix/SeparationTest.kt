package com.cydetro.ralnerix

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.api.ApiExecutor
import app.api.getTrainStatus
import app.billing.subs.VipStatus
import app.export.format.ExportFormatLayout
import app.export.format.ExportOptionsLayout
import app.generation.result.GenerationResultLayout
import app.media.FeatureFlags
import app.player.PlayerControlView
import app.player.VolumeSlider
import app.ralnerix.room.SeparationRecord
import app.recordings.SeparationLayout
import app.recordings.SongItemView
import app.recordings.extractZip
import app.separation.SeparationItemView
import app.separation.SeparationSelectView
import app.separation.UrlInputView
import app.ui.main.HomeContainerView
import app.ui.main.MainViewModel
import app.ui.support.DeviceIds
import app.upload.UploadState
import com.cydetro.ralnerix.AppStartTest.Companion.find
import com.cydetro.ralnerix.AppStartTest.Companion.views
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import com.tencent.mmkv.MMKV
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import com.cydetro.ralnerix.AppStartTest.Companion.waitFor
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SeparationTest {
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }
    private val dao = RalneRixDatabase.instance.also { it.clearAllTables() }.songDao

    private val controllers = ArrayList<ActivityController<*>>()

    init {
        forgetFileProviderRoots()
    }

    @After fun stop() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
        // Nothing left for another test's separation page to ask the server about.
        RalneRixDatabase.instance.clearAllTables()
        VipStatus.setVip(false)
        forgetFileProviderRoots()
        standIn.stop()
    }

    /** FileProvider keeps the roots it read in a static cache; Robolectric gives each test its own files folder. */
    private fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** An activity started and shown. Robolectric leaves windows marked not visible; a device shows them. */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()
            .also { it.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE) }

    /**
     * Used below as the list of every stored separation.
     */
    private fun records(): List<SeparationRecord> = runBlocking { dao.searchByTitle("%") }


    /**
     * The view must be visible and enabled, as a finger would need it to be. The AppStartTest
     * debounce is waited out first, and the tasks the click posted are run afterwards.
     */
    private fun click(view: View?) {
        assertTrue("$view is shown and enabled", view!!.isShown && view.isEnabled)
        AppStartTest.waitOutDebounce(view)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The views of the dialogs on screen, the latest first. */
    private fun <T : View> inDialogs(type: Class<T>, match: (T) -> Boolean = { true }): T? =
        ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.firstNotNullOfOrNull { dialog ->
            find(dialog.window!!.decorView, type, match)?.also {
                // Dialog windows are also left marked not visible, which would make isShown false
                // for every view in them. The first view found makes its dialog visible.
                if (it.windowVisibility != View.VISIBLE) dialog.window!!.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

    private fun text(root: View, text: String) = find(root, TextView::class.java) { it.text.toString() == text && it.isShown }

    /**
     * Skips the intents started for other screens. If none matches, the sequence ends at null and
     * first() throws.
     */
    private fun started(activity: Activity, type: Class<*>): Intent =
        generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == type.name }

    /** A separation of a link on the stand-in for this device, its status asked [polls] times. */
    private fun separation(link: String, mode: String, polls: Int): SeparationRecord = runBlocking {
        var record = ApiExecutor.execute { ApiClient.coverApi.requestSeparation(link, mode) }.data!!
        repeat(polls) { record = ApiExecutor.execute { ApiClient.coverApi.getTrainStatus(record.id) }.data!! }
        record
    }

    /**
     * Runs on the IO dispatcher, off the test's main thread.
     */
    private fun download(url: String): ByteArray = runBlocking(Dispatchers.IO) { ApiClient.coverApi.downloadFile(url).bytes() }

    /** The home page's separation tab. */
    private fun separationPage(): Pair<MainActivity, SeparationLayout> {
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val home = start(MainActivity::class.java)
        // Matched by the tab's text. text() only accepts views that are shown.
        click(text(home.window.decorView, home.getString(R.string.tab_separation)))
        val page = find(home.window.decorView, SeparationLayout::class.java)!!
        assertTrue(page.isShown)
        return home to page
    }

    private fun row(root: View, id: String) = find(root, SongItemView::class.java) { it.item?.id == id }

    private fun requestScreen(intent: Intent = Intent()): SeparationGuideActivity =
        start(SeparationGuideActivity::class.java, intent)

    /** A picked document: its size as the provider reports it and its bytes. */
    private fun pickable(activity: Activity, name: String, size: Long, bytes: ByteArray): Uri {
        // A made-up picker URI. Robolectric answers it with the cursor and stream registered
        // below.
        val uri = Uri.parse("content://${activity.packageName}.picker/picked/$name")
        // The cursor has one row and one column, SIZE at index 0. Every other column is reported
        // missing.
        shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(column: String) = if (column == OpenableColumns.SIZE) 0 else -1
            override fun getLong(index: Int) = size
            override fun close() {}
        })
        // The stream can be read once, so each pick registers its own URI.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        return uri
    }

    @Test fun aLinkIsSeparatedFromTheSeparationPage() {
        val (home, page) = separationPage()
        click(text(page, home.getString(R.string.separation_guide_button)))
        val guide = requestScreen(started(home, SeparationGuideActivity::class.java))
        click(find(guide.window.decorView, SeparationItemView::class.java) { it.titleView.text == guide.getString(R.string.separation_intro_audio) })

        // The link sheet refuses what isn't a link, then opens the mode list.
        val linkSheet = inDialogs(UrlInputView::class.java)!!
        val input = find(linkSheet, EditText::class.java)!!
        // Refused with a toast, and the sheet stays open for the second try.
        input.setText("not a link")
        click(text(linkSheet, guide.getString(R.string.separation_link_next)))
        assertEquals(guide.getString(R.string.separation_link_invalid), ShadowToast.getTextOfLatestToast())
        input.setText("https://youtu.be/abcdefghijk")
        click(text(linkSheet, guide.getString(R.string.separation_link_next)))
        val select = inDialogs(SeparationSelectView::class.java)!!
        // The four-stem mode is named in the list.
        assertTrue(text(select, "Drums, Bass, Other, Vocals") != null)
        click(text(select, guide.getString(R.string.separation_select_next)))

        waitFor("the request") { records().size == 1 }
        val record = records().single()
        assertEquals("https://youtu.be/abcdefghijk", record.srcUrl)
        assertEquals("DRUMS_BASS_OTHER_VOCALS", record.serviceType)
        assertEquals("IN_QUEUE", record.status)
        // The first separation is counted under separation_count.
        assertEquals(1, MMKV.defaultMMKV().getInt("separation_count", 0))
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        // The page lists it as generating.
        waitFor("the row") { row(page, record.id)?.loadingIcon?.isShown == true }
    }

    @Test fun aPickedFileIsUploadedAndAFileOver45MbIsRefused() {
        val guide = requestScreen()
        val option = find(guide.window.decorView, SeparationItemView::class.java) { it.titleView.text == guide.getString(R.string.separation_intro_text) }
        val audio = ByteArray(3000) { it.toByte() }
        // 45_000_001 is one byte over 45,000,000. Only the size the cursor reports differs; both
        // picks carry the same 3000 bytes.
        for ((name, size) in listOf("big" to 45_000_001L, "song" to audio.size.toLong())) {
            click(option)
            val picker = shadowOf(guide).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            assertEquals("audio/*", picker.intent.type)
            shadowOf(guide).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickable(guide, name, size, audio)))
            click(text(inDialogs(SeparationSelectView::class.java)!!, guide.getString(R.string.separation_select_next)))
            if (name == "big") {
                assertEquals(guide.getString(R.string.recording_file_limit, "45MB"), ShadowToast.getTextOfLatestToast())
                // The refused file sends nothing and stores nothing.
                assertTrue(records().isEmpty())
            }
        }
        waitFor("the upload") { records().size == 1 }
        // The stand-in keeps the uploaded file as the record's source.
        assertTrue(download(records().single().srcUrl).contentEquals(audio))
        assertEquals(1, MMKV.defaultMMKV().getInt("separation_count", 0))
    }

    @Test fun theResultScreenSendsItsCoverToTheRequestScreen() {
        // The form the app would send to generate a cover, built by hand.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("modelId", "m1")
            .addFormDataPart("keyfrom", FeatureFlags.keyFrom).addFormDataPart("imei", DeviceIds.imei())
            .addFormDataPart("srcUrl", "https://youtu.be/abcdefghijk").build()
        val userDao = RalneRixDatabase.instance.userDao
        val generation = runBlocking {
            var g = ApiExecutor.execute { ApiClient.coverApi.generateCover(form) }.data!!
            repeat(2) { g = ApiExecutor.execute { ApiClient.coverApi.getGenerationStatus(g.generationId, DeviceIds.imei(), true, FeatureFlags.keyFrom) }.data!! }
            userDao.update(g)
            g
        }
        // Three seconds of media, so the result screen's player prepares.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        val result = start(GenerationResultActivity::class.java, Intent().putExtra("id", generation.generationId))
        val layout = result.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as GenerationResultLayout
        waitFor("the cover") { layout.mediaPlayer != null }
        click(layout.separateView)
        // Skips intents started for other screens until the request screen's one.
        val request = generateSequence { shadowOf(result).nextStartedActivityForResult }.first {
            it.intent.component?.className == SeparationGuideActivity::class.java.name
        }
        // The cover file is handed over by path, and it must exist on disk.
        val cover = File(request.intent.getStringExtra("file_path")!!)
        assertTrue(cover.exists())

        // The request screen goes straight to the modes for that file and uploads it.
        val guide = requestScreen(request.intent)
        val select = guide.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as SeparationSelectView
        click(text(select, guide.getString(R.string.separation_select_next)))
        waitFor("the upload") { records().size == 1 }
        // The uploaded bytes are the cover file's bytes.
        assertTrue(download(records().single().srcUrl).contentEquals(cover.readBytes()))
        // Its OK goes back to the result screen, which closes with it.
        shadowOf(result).receiveResult(request.intent, shadowOf(guide).resultCode, null)
        assertTrue(result.isFinishing)
    }

    @Test fun aSecondSeparationWithoutVipOpensTheVipGuideAndFastModesAreLocked() {
        // One separation already used: the free one is gone.
        MMKV.defaultMMKV().putInt("separation_count", 1)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "song.wav").apply { writeBytes(ByteArray(2000) { 1 }) }
        val guide = requestScreen(Intent().putExtra("file_path", file.path))
        val select = guide.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as SeparationSelectView
        shadowOf(Looper.getMainLooper()).idle()

        // The fast modes show a lock and open the VIP guide instead of being chosen.
        val rows = views(select).filter { it.javaClass.simpleName == "TabItemView" }.toList()
        // Six mode rows. They are found by class name and checked for their lock icon.
        assertEquals(6, rows.size)
        val locks = rows.map { row -> find(row, ImageView::class.java)!!.isShown }
        // The first two modes are free. The other four show a lock.
        assertEquals(listOf(false, false, true, true, true, true), locks)
        click(rows[2])
        // A locked mode opens the VIP guide with "Separation" and stays unselected.
        assertEquals("Separation", shadowOf(guide).nextStartedActivity.getStringExtra("config_name"))
        assertFalse(rows[2].isSelected)
        click(rows[1])
        assertTrue(rows[1].isSelected)

        // The free separation is used: the VIP guide opens and nothing is sent.
        click(text(select, guide.getString(R.string.separation_select_next)))
        val vipGuide = shadowOf(guide).nextStartedActivityForResult
        assertEquals("NoFreeCount", vipGuide.intent.getStringExtra("config_name"))
        // A fixed wait, so that any upload wrongly sent has time to store a record before the
        // check.
        Thread.sleep(500)
        assertTrue(records().isEmpty())
        // A purchase there comes back as OK, and the separation goes ahead.
        VipStatus.setVip(true)
        shadowOf(guide).receiveResult(vipGuide.intent, Activity.RESULT_OK, null)
        waitFor("the request") { records().size == 1 }
        // rows[1], the mode picked above, is sent.
        assertEquals("FAST_VOCAL_INSTRUMENTS", records().single().serviceType)
        // Counted again once the separation actually goes ahead.
        assertEquals(2, MMKV.defaultMMKV().getInt("separation_count", 0))
    }

    @Test fun theLibraryRefreshesPollsAndSearchesByTitle() {
        // queued is stored locally. other is only on the server.
        val queued = separation("https://youtu.be/aaaaaaaaaaa", "DRUMS_BASS_OTHER_VOCALS", 0)
        val other = separation("https://youtu.be/bbbbbbbbbbb", "FAST_VOCAL_INSTRUMENTS", 0)
        // sep-gone exists only on this device. The server never heard of it.
        val lost = queued.copy(id = "sep-gone", title = "gone")
        runBlocking { dao.save(queued); dao.save(lost) }
        val (home, page) = separationPage()
        waitFor("the rows") { row(page, queued.id) != null && row(page, lost.id) != null }
        // A server record is not listed until the list is refreshed.
        assertNull(row(page, other.id))

        // The server moves on; a pull on the list brings its records in, keeping what only this device has.
        separation("https://youtu.be/ccccccccccc", "FAST_VOCAL_INSTRUMENTS", 0)
        // other is polled twice to finish. queued is polled once, to GENERATING.
        runBlocking { repeat(2) { ApiExecutor.execute { ApiClient.coverApi.getTrainStatus(other.id) } } }
        runBlocking { ApiExecutor.execute { ApiClient.coverApi.getTrainStatus(queued.id) } }
        pull(find(page, SwipeRefreshLayout::class.java)!!)
        waitFor("the refresh") { row(page, other.id)?.item?.status == "SUCCESS" }
        assertFalse(find(page, SwipeRefreshLayout::class.java)!!.isRefreshing)
        // queued, other, the third server record, and sep-gone, which only this device holds.
        assertEquals(4, records().size)
        assertEquals("GENERATING", records().first { it.id == queued.id }.status)
        assertFalse(row(page, other.id)!!.loadingIcon.isShown)
        // The two-stem mode shows 2 tracks.
        assertEquals(home.getString(R.string.service_tracks_count, 2), row(page, other.id)!!.subtitleView.text)

        // Every 15 s the generating ones are asked again: one finishes, the one the server lost fails.
        waitFor("the poll") { row(page, queued.id)?.item?.status == "SUCCESS" && row(page, lost.id)?.item?.status == "FAILURE" }
        assertTrue(row(page, lost.id)!!.errorView.isShown)
        assertEquals(home.getString(R.string.separate_failed), ShadowToast.getTextOfLatestToast())

        // The search sheet finds titles; with no match it offers a new separation.
        click(find(page, TextView::class.java) { it.hint == home.getString(R.string.separation_search_in_library) })
        val sheet = inDialogs(ui.separation.SeparationSheetContent::class.java)!!
        sheet.searchInput.setText("bbbb")
        waitFor("the match") { sheet.adapter.currentList.map { it.id } == listOf(other.id) }
        sheet.searchInput.setText("zzzz")
        // With no match, the list holds the single EMPTY placeholder.
        waitFor("no match") { sheet.adapter.currentList == listOf(SeparationRecord.EMPTY) }
        waitFor("the offer") { text(sheet, home.getString(R.string.separationListSubtitle)) != null }
        // The offer is found by its banner drawable.
        val offer = find(sheet, ImageView::class.java) { shadowOf(it.drawable)?.createdFromResId == R.drawable.separation_guide_banner }
        click(offer)
        started(home, SeparationGuideActivity::class.java)
        // The sheet closes as it opens the request screen.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && find(it.window!!.decorView, ui.separation.SeparationSheetContent::class.java) != null })
    }

    /** A finished separation's row tapped on the separation page; the player it opens. */
    private fun openPlayer(mode: String, stems: List<String>): Pair<SeparationRecord, PlayActivity> {
        // Two polls leave the separation finished.
        val record = separation("https://youtu.be/ddddddddddd", mode, 2)
        runBlocking { dao.save(record) }
        // No download link yet; it is filled in when the row is opened.
        assertEquals("", record.destUrl)
        val (home, page) = separationPage()
        waitFor("the row") { row(page, record.id) != null }
        click(row(page, record.id))
        var opened: Intent? = null
        waitFor("the player") {
            opened = generateSequence { shadowOf(home).nextStartedActivity }.firstOrNull { it.component?.className == PlayActivity::class.java.name }
            opened != null
        }
        val intent = opened!!
        assertEquals(record.id, intent.getStringExtra("id"))
        val dir = File(home.getExternalFilesDir("share"), record.id)
        // The zip is unpacked into share/<id>/ as one .wav per stem, and the zip itself is
        // deleted.
        assertEquals(stems.map { "$it.wav" }.sorted(), dir.list()!!.sorted())
        assertFalse(File(home.getExternalFilesDir("share"), record.id + ".zip").exists())
        val stored = runBlocking { dao.getById(record.id) }!!
        assertEquals(dir.path, stored.destPath)
        assertTrue(stored.destUrl.endsWith("/files/separation/${record.id}.zip"))
        // Sixty seconds of media, so a seek to half the bar lands near 30 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val player = start(PlayActivity::class.java, intent)
        waitFor("the stems") { views(player.window.decorView).filterIsInstance<VolumeSlider>().count() == stems.size }
        return stored to player
    }

    private fun players(activity: PlayActivity) =
        androidx.lifecycle.ViewModelProvider(activity)[app.player.PlayViewModel::class.java].playbackController.players

    @Test fun finishedStemsDownloadAndPlayWithTheirVolumes() {
        val (_, player) = openPlayer("FAST_VOCAL_INSTRUMENTS", listOf("VOCALS", "INSTRUMENTS"))
        val decor = player.window.decorView
        // Playback starts by itself once both stem players are ready.
        waitFor("playback") { players(player).size == 2 && players(player).all { it.player.isPlaying } }
        assertTrue(text(decor, "https://youtu.be/ddddddddddd") != null)
        assertTrue(text(decor, player.getString(R.string.stem_vocals)) != null)

        val controls = find(decor, PlayerControlView::class.java)!!
        click(controls.playButton)
        assertTrue(players(player).none { it.player.isPlaying })
        click(controls.playButton)
        assertTrue(players(player).all { it.player.isPlaying })
        // Half of 60 s is 30 s, within a second either way.
        touch(controls.seekBar, 0.5f)
        assertTrue(players(player).all { it.player.currentPosition in 29_000..31_000 })

        // A stem's bar sets its volume; its icon mutes it and brings it back.
        val vocals = find(decor, VolumeSlider::class.java) { it.track?.track?.name == "VOCALS" }!!
        val vocalsPlayer = players(player).first { it.filePath.endsWith("VOCALS.wav") }.player
        // A stem starts at half volume.
        assertEquals(0.5f, shadowOf(vocalsPlayer).leftVolume, 0.001f)
        // At 80% of the bar the volume reads 75 to 85 out of 100. The player gets that volume
        // divided by 100.
        touch(find(vocals, SeekBar::class.java)!!, 0.8f)
        assertEquals(vocals.track!!.volume / 100f, shadowOf(vocalsPlayer).leftVolume, 0.001f)
        assertTrue(vocals.track!!.volume in 75..85)
        // Muting sets the player to 0 and marks the track inactive. A second tap restores the
        // stored volume.
        click(vocals.imageView)
        assertEquals(0f, shadowOf(vocalsPlayer).leftVolume, 0.001f)
        assertFalse(vocals.track!!.active)
        click(vocals.imageView)
        assertEquals(vocals.track!!.volume / 100f, shadowOf(vocalsPlayer).rightVolume, 0.001f)
    }

    @Test fun stemsAreSharedAsM4aAndMp3AndAsOneMixedFile() {
        val (record, player) = openPlayer("FAST_VOCAL_INSTRUMENTS", listOf("VOCALS", "INSTRUMENTS"))
        waitFor("playback") { players(player).size == 2 }
        val stems = File(record.destPath).listFiles()!!.sortedBy { it.name }
        // 8 kHz mono. KEY_DURATION is in microseconds, so 250_000 is a quarter of a second.
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8_000, 1).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, 64_000)
            setLong(MediaFormat.KEY_DURATION, 250_000)
        }
        // The second stem's format has no bit rate, as many files' formats have none.
        val noBitRate = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8_000, 1).apply { setLong(MediaFormat.KEY_DURATION, 250_000) }
        // Both stem files get a fake AAC track with 4000 bytes of samples. Only the first stem's
        // track has a bit rate.
        stems.forEachIndexed { n, it -> ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.path), if (n == 0) format else noBitRate, ByteArray(4000) { i -> (i % 50).toByte() }) }
        // FileProvider URIs under the share path.
        val provider = "content://com.cydetro.ralnerix.fileprovider/share/"

        fun formatSheet(row: Int): ExportFormatLayout {
            click(find(player.window.decorView, ImageView::class.java) { shadowOf(it.drawable)?.createdFromResId == R.drawable.ic_player_export })
            val options = inDialogs(ExportOptionsLayout::class.java)!!
            click(if (row == 0) options.m4aOption else options.mp3Option)
            return inDialogs(ExportFormatLayout::class.java)!!
        }
        fun shared(): Intent {
            var chooser: Intent? = null
            // Takes the next started activity, so each share consumes its own chooser.
            waitFor("the share sheet") { chooser = shadowOf(player).nextStartedActivity; chooser != null }
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
            return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        }

        // M4A: the stem files themselves.
        val m4a = formatSheet(0)
        assertTrue(m4a.formatViews[0].isSelected)
        click(m4a.shareTracksButton)
        val tracks = shared()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, tracks.action)
        // The M4A shares are the stem files in the record's folder.
        assertEquals(stems.map { Uri.parse(provider + "${record.id}/${it.name}") }.toSet(),
            tracks.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.toSet())

        // One file mixed from the stems at their volumes.
        click(m4a.shareMixedButton)
        val mixed = shared()
        assertEquals(Intent.ACTION_SEND, mixed.action)
        // The mix is written into the share folder as <id>_mix.m4a.
        assertEquals(Uri.parse(provider + "${record.id}_mix.m4a"), mixed.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(File(player.getExternalFilesDir("share"), "${record.id}_mix.m4a").length() > 0)

        // MP3: each stem converted.
        val mp3 = formatSheet(1)
        assertTrue(mp3.formatViews[1].isSelected)
        click(mp3.shareTracksButton)
        val converted = shared()
        // The MP3s land directly in the share folder, named after their stems.
        assertEquals(stems.map { Uri.parse(provider + it.nameWithoutExtension + ".mp3") }.toSet(),
            converted.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.toSet())
        stems.forEach { assertTrue(File(player.getExternalFilesDir("share"), it.nameWithoutExtension + ".mp3").length() > 0) }
    }

    @Test fun aSeparationIsRenamedAndDeletedFromItsRowMenu() {
        // A finished separation, plus a copy whose id the server does not know.
        val record = separation("https://youtu.be/eeeeeeeeeee", "FAST_VOCAL_INSTRUMENTS", 2)
        val unknown = record.copy(id = "sep-gone")
        runBlocking { dao.save(record); dao.save(unknown) }
        val (home, page) = separationPage()
        waitFor("the rows") { row(page, record.id) != null && row(page, unknown.id) != null }

        fun menu(id: String, item: Int) {
            click(row(page, id)!!.menuButton)
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The popup's listener is called directly instead of tapping a menu row.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun rename(id: String, title: String) {
            menu(id, R.id.menu_rename)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            find(dialog.window!!.decorView, EditText::class.java)!!.setText(title)
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        }

        rename(record.id, "Paper Boats")
        waitFor("the new title") { row(page, record.id)?.titleView?.text == "Paper Boats" }
        assertEquals("Paper Boats", records().first { it.id == record.id }.title)
        // The rename also reached the server's list.
        val listed = runBlocking { ApiExecutor.execute { ApiClient.coverApi.getSeparationList(DeviceIds.imei(), 100, FeatureFlags.separationListFlag) } }
        assertEquals("Paper Boats", listed.data!!.separationList.first { it.id == record.id }.title)
        // A rename the server refuses changes nothing here.
        rename(unknown.id, "Kite")
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == home.getString(R.string.ai_api_rename_fail) }
        // The local title stays the copy's original one.
        assertEquals(record.title, records().first { it.id == unknown.id }.title)

        menu(record.id, R.id.menu_delete)
        waitFor("the delete") { row(page, record.id) == null }
        // The delete removes only that record; the unknown one stays.
        assertEquals(listOf(unknown.id), records().map { it.id })
        val after = runBlocking { ApiExecutor.execute { ApiClient.coverApi.getSeparationList(DeviceIds.imei(), 100, FeatureFlags.separationListFlag) } }
        // The deleted record is gone from the server too.
        assertTrue(after.data!!.separationList.isEmpty())
    }

    @Test fun aFileThatCannotBeReadIsReportedAndTheRequestScreenFreed() {
        // The file is never created, so reading it fails.
        val gone = File(RuntimeEnvironment.getApplication().cacheDir, "gone.wav")
        val guide = requestScreen(Intent().putExtra("file_path", gone.path))
        val select = guide.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as SeparationSelectView
        click(text(select, guide.getString(R.string.separation_select_next)))
        val progress = ViewModelProvider(guide)[app.separation.SeparationViewModel::class.java].progress
        // The toast shows first, the reset is posted after it.
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == guide.getString(R.string.separate_failed) && progress.value == UploadState.DEFAULT }
        assertTrue(records().isEmpty())
    }

    @Test fun aStemsZipWithFoldersIsExtracted() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "sep-1")
        val zip = File(RuntimeEnvironment.getApplication().cacheDir, "sep-1.zip")
        // Holds a directory entry, a file inside that directory and a top-level file. Each file's
        // content is its own entry name.
        ZipOutputStream(zip.outputStream()).use { out ->
            for (name in listOf("stems/", "stems/VOCALS.wav", "BASS.wav")) {
                out.putNextEntry(ZipEntry(name))
                if (!name.endsWith("/")) out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        // Extracts into dir, keeping the folders from the entry names.
        runBlocking { extractZip(dir, zip) }
        assertEquals("stems/VOCALS.wav", File(dir, "stems/VOCALS.wav").readText())
        assertEquals("BASS.wav", File(dir, "BASS.wav").readText())
        // The zip is deleted after extraction.
        assertFalse(zip.exists())
    }

    @Test fun aPickedMp3IsTheHomeSourceAsItIs() {
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val home = start(MainActivity::class.java)
        val uri = Uri.parse("content://${home.packageName}.picker/picked/song")
        val bytes = ByteArray(3000) { (it % 7).toByte() }
        // Only DISPLAY_NAME is answered, at index 0, as "song.mp3".
        shadowOf(home.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(column: String) = if (column == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getString(index: Int) = "song.mp3"
            override fun close() {}
        })
        shadowOf(home.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // One second of 44.1 kHz stereo MPEG audio.
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44_100, 2).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        // The track is registered under the picked URI, so reading the picked file finds it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(home, uri, null), format, ByteArray(1000) { 1 })
        click(find(home.window.decorView, ImageView::class.java) { it.drawable?.let { d -> shadowOf(d).createdFromResId } == R.drawable.ic_home_local_file })
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // MPEG-4 can't hold MP3: the picked file itself is the source.
        val source = ViewModelProvider(home)[MainViewModel::class.java].audioFile
        waitFor("the source") { source.value != null }
        // The picked name and bytes come through unchanged.
        assertEquals("song.mp3", source.value!!.name)
        assertTrue(source.value!!.readBytes().contentEquals(bytes))
    }

    /** A finger put down on [view] at [fraction] of its width and lifted there. */
    private fun touch(view: View, fraction: Float) {
        val x = view.width * fraction
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        // Down and up at the same point, with no move between them.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger pulling [view] down from its top. */
    private fun pull(view: View) {
        val x = view.width / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 10f)
        for (step in 1..20) send(MotionEvent.ACTION_MOVE, 10f + step * 40f)
        send(MotionEvent.ACTION_UP, 810f)
        // The spinner settles into place, and then the list is asked to refresh.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        // Refreshing has started, but the refresh request waits for the spinner's animation to
        // end.
        assertTrue((view as SwipeRefreshLayout).isRefreshing)
        // The spinner moves into place and the list is asked to refresh as that animation ends,
        // which Robolectric's stand-in for view animations never reports; a device does.
        val spinner = (0 until view.childCount).map { view.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        spinner.javaClass.getMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }
}
