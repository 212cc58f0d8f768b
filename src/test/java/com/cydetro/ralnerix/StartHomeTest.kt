package com.cydetro.ralnerix

import android.app.Activity
import android.content.Intent
import org.robolectric.fakes.BaseCursor
import android.media.MediaFormat
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.api.ApiClient
import app.onboarding.GuideAdapter
import app.onboarding.IntroPagerView
import app.onboarding.TutorialCompleteView
import app.onboarding.VideoCardView
import app.search.SearchHeaderLayout
import app.search.SuggestLayout
import app.ralnerix.room.CoverModel
import app.ralnerix.room.TrainRecord
import app.ui.main.HomeContainerView
import app.ui.main.MainViewModel
import app.ui.tag.CoverView
import app.ui.tag.RandomSong
import app.ui.tag.TagView
import com.cydetro.ralnerix.AppStartTest.Companion.destroyMain
import com.cydetro.ralnerix.AppStartTest.Companion.find
import com.cydetro.ralnerix.AppStartTest.Companion.settle
import com.cydetro.ralnerix.AppStartTest.Companion.startMain
import com.cydetro.ralnerix.AppStartTest.Companion.tap
import com.cydetro.ralnerix.AppStartTest.Companion.views
import com.cydetro.ralnerix.AppStartTest.Companion.texts
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.generate.GenerationCardLayout
import com.cydetro.ralnerix.ui.main.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import config.PaywallConfig
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class StartHomeTest {
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }

    @After fun stop() {
        destroyMain()
        standIn.stop()
    }

    private fun launch() = startMain()
    private fun content(a: Activity): View = a.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
    private fun vm(a: MainActivity) = ViewModelProvider(a)[MainViewModel::class.java]
    private fun cover(a: Activity, id: String) = find(a.window.decorView, CoverView::class.java) { it.item?.modelId == id }
    /**
     * Only visible tiles count, and the placeholder CoverModel.defaultModel is never one of them,
     * so names and frames reflect real voices only.
     */
    private fun tiles(a: Activity) = views(a.window.decorView).filterIsInstance<CoverView>().filter { it.isShown && it.item != CoverModel.defaultModel }.toList()
    private fun tileNames(a: Activity) = tiles(a).map { it.subtitleView.text.toString() }
    private fun tile(a: Activity, name: String) = tiles(a).first { it.subtitleView.text.toString() == name }
    /**
     * A tile counts as framed when its image carries a foreground; the selected voice is expected
     * to be the only one.
     */
    private fun framed(a: Activity) = tiles(a).filter { it.imageView.foreground != null }.map { it.subtitleView.text.toString() }

    /** A later start: the home page with the stand-in's voices fetched, stored and shown. */
    private fun home(): MainActivity {
        // With "show_guide" already true, onboarding is skipped; the first test shows the flag is
        // set once onboarding's last page is continued.
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        RalneRixDatabase.instance.clearAllTables()
        return launch().also { a ->
            settle { runBlocking { RalneRixDatabase.instance.coverDao.getAll().size } == 6 && cover(a, "m1") != null && vm(a).modelId.value == "m1" }
            settle()
        }
    }

    private fun generateButton(a: Activity) = find(a.window.decorView, TextView::class.java) { it.text == "Generate" }!!
    private fun records() = RalneRixDatabase.instance.userDao.getAll().map { it as GenerationRecord }

    @Test fun firstStartShowsOnboardingThenTheVipGuideAndLaterStartsShowHome() {
        val first = launch()
        val pager = (content(first) as IntroPagerView).getChildAt(0) as ViewPager2
        // The first page's card, recycled for the second page, has no welcome label and loops from the start.
        val pages = pager.adapter as GuideAdapter
        // One holder is bound to page 0 and then page 1, as recycling would do, to prove the
        // second bind resets the label and the seek position.
        val holder = pages.createViewHolder(pager.getChildAt(0) as RecyclerView, 0)
        pages.bindViewHolder(holder, 0)
        pages.bindViewHolder(holder, 1)
        val card = holder.itemView as VideoCardView
        assertEquals(listOf("", first.getString(R.string.guide_title_voices)), views(card).filterIsInstance<TextView>().map { it.text.toString() }.toList())
        assertEquals(0, card.seekPosition)
        // Jumps to item 4 without smooth scrolling, where the TutorialCompleteView is expected.
        pager.setCurrentItem(4, false)
        settle { find(first.window.decorView, TutorialCompleteView::class.java) != null }
        tap(find(first.window.decorView, TutorialCompleteView::class.java)!!.btnContinue)
        assertTrue(MMKV.defaultMMKV().decodeBool("show_guide"))
        val guide = shadowOf(first).nextStartedActivityForResult
        assertEquals("NewUserGuide", guide.intent.getStringExtra("config_name"))
        // Cancelling the VIP guide still has to land on home.
        shadowOf(first).receiveResult(guide.intent, Activity.RESULT_CANCELED, null)
        assertTrue(content(first) is HomeContainerView)
        // A second launch, with the flag now set, opens home directly.
        assertTrue(content(launch()) is HomeContainerView)
    }

    @Test fun homeLoadsCategoriesAndVoicesFiltersByCategoryAndSelectsAVoice() {
        val a = home()
        assertEquals(6, runBlocking { RalneRixDatabase.instance.coverDao.getAll().size })
        assertEquals(listOf("1", "2", "3"), runBlocking { RalneRixDatabase.instance.historyDao.getAll().map { it.tagId } })
        assertEquals(listOf("Aria", "Coral", "Flint"), tileNames(a))
        // A tapped voice is selected and the frame moves to it.
        tap(tile(a, "Flint"))
        settle { framed(a) == listOf("Flint") }
        assertEquals("m6", vm(a).modelId.value)
        assertEquals(listOf("Flint"), framed(a))
        // A voice stored only under tag "13" is no voice of "Anime" (tag "3").
        runBlocking { RalneRixDatabase.instance.coverDao.insertAll(listOf(CoverModel("m7", "13", "Gale", modelRank = 7))) }
        // Another category: its chip is highlighted and its voices show under their own names.
        tap(find(a.window.decorView, TagView::class.java) { it.text == "Anime" })
        settle { tileNames(a) == listOf("Coral", "Echo") }
        assertEquals(listOf("Coral", "Echo"), tileNames(a))
        assertEquals(listOf("Anime"), views(a.window.decorView).filterIsInstance<TagView>().filter { it.item?.selected == true }.map { it.text.toString() }.toList())
        assertEquals(listOf("Coral"), framed(a))
        tap(tile(a, "Echo"))
        settle { framed(a) == listOf("Echo") }
        assertEquals("m5", vm(a).modelId.value)
        assertEquals(listOf("Echo"), framed(a))
        assertTrue(generateButton(a).isEnabled)
    }

    @Test fun aVoiceUnderMyVoiceShowsItsNewNameAndStatus() {
        val a = home()
        // 600_000 ms is 10 minutes ahead, which is the "10" expected in the remaining-minutes
        // text.
        val train = TrainRecord("t1", "", "Old", processStatus = "GENERATING", estimatedCompletedAt = System.currentTimeMillis() + 600_000)
        runBlocking { RalneRixDatabase.instance.taskDao.insert(train) }
        tap(find(a.window.decorView, TagView::class.java) { it.text == a.getString(R.string.tag_my_voice) })
        settle { tileNames(a) == listOf("Old") }
        assertEquals(a.getString(R.string.cover_remaining_minutes, 10), tile(a, "Old").titleView.text)
        // The training, renamed, fails: its tile shows both.
        runBlocking { RalneRixDatabase.instance.taskDao.insert(train.copy(modelName = "New", processStatus = "FAILURE")) }
        settle { tileNames(a) == listOf("New") }
        assertEquals(listOf("New"), tileNames(a))
        assertEquals(a.getString(R.string.cover_training_errored), tile(a, "New").titleView.text)
    }

    @Test fun promptOpensSongSearchAndTheChosenSongBecomesThePrompt() {
        val a = home()
        // "Random" suggests songs; the one taken becomes the prompt.
        tap(find(a.window.decorView, TextView::class.java) { it.text == a.getString(R.string.home_random_song) })
        tap(find(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java) { it.text == a.getString(R.string.dynamic_island_next) })
        assertEquals(RandomSong.SONGS[0], vm(a).prompt.value)
        tap(find(a.window.decorView, TextView::class.java) { it.hint?.toString() == a.getString(R.string.home_prompt_hint) })
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Robolectric attaches dialog windows as not yet visible and never says otherwise.
        sheet.window!!.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        val decor = sheet.window!!.decorView
        val suggest = find(decor, SuggestLayout::class.java)!!
        fun type(text: String) = text.forEach { key ->
            suggest.searchInput.append(key.toString())
            // Each key waits until that prefix's results are cached, so the list is tapped only
            // after it has caught up.
            settle { suggest.suggestionCache.containsKey(suggest.searchInput.text.toString()) }
            settle()
        }
        fun shown(text: String) = find(decor, TextView::class.java) { it.isShown && it.text.toString() == text }
        // Typed key by key, the suggestion is tapped where the shrinking list has moved it.
        type("harbor")
        tap(shown("Blue Harbor"))
        settle { shown("Blue Harbor\nMika Rowe") != null }
        // A second search in the same sheet gets its results too.
        tap(find(decor, SearchHeaderLayout::class.java)!!.ivBack)
        tap(suggest.clearButton)
        decor.dispatchWindowVisibilityChanged(View.VISIBLE)
        type("rowe")
        tap(shown("Mika Rowe"))
        settle { shown("Open Road\nMika Rowe") != null }
        tap(shown("Open Road\nMika Rowe"))
        assertEquals("Open Road", vm(a).prompt.value!!.title)
        assertTrue(texts(a.window.decorView).contains("Open Road"))
        assertTrue(!sheet.isShowing)
    }

    @Test fun generateSendsThePromptRecordsItAndShowsTheResultSheetAndCard() {
        val a = home()
        val before = records().size
        tap(generateButton(a))
        assertEquals(a.getString(R.string.home_prompt_empty), ShadowToast.getTextOfLatestToast())
        vm(a).prompt.value = RandomSong("Paper Boats", "Lena Fold")
        tap(generateButton(a))
        settle { records().size == before + 1 && ShadowDialog.getLatestDialog() is BottomSheetDialog }
        assertEquals(1, MMKV.defaultMMKV().getInt("generate_count", 0))
        val sheet = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(sheet.toString(), sheet.containsAll(listOf("Paper Boats", "Aria", a.getString(R.string.cover_estimated_minutes, 3))))
        settle { find(a.window.decorView, GenerationCardLayout::class.java)?.isShown == true }
        assertEquals("Paper Boats", find(a.window.decorView, GenerationCardLayout::class.java)!!.titleView.text)
        // Past the free covers the VIP guide opens instead, and nothing is sent.
        MMKV.defaultMMKV().putInt("generate_count", PaywallConfig.freeGenerateLimit)
        tap(generateButton(a))
        assertEquals("NoFreeCount", shadowOf(a).nextStartedActivityForResult.intent.getStringExtra("config_name"))
        assertEquals(before + 1, records().size)
    }

    @Test fun aPickedLocalFileIsExtractedAndGeneratedFrom() {
        val a = home()
        // The cursor stub answers only DISPLAY_NAME, at column 0, as "live.mp4"; every other
        // column reads as missing (-1).
        val uri = Uri.parse("content://${a.packageName}.picker/picked/1")
        shadowOf(a.application.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(name: String) = if (name == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getString(index: Int) = "live.mp4"
            override fun close() {}
        })

        // A one-track mono AAC source at 44100 Hz; KEY_DURATION is in microseconds, so 1_000_000
        // is one second.
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        // The track is registered under the same uri the picker result returns, so extraction
        // opens this fake source.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(a, uri, null), format, ByteArray(4096) { it.toByte() })
        tap(find(a.window.decorView, ImageView::class.java) { it.drawable?.let { d -> shadowOf(d).createdFromResId } == R.drawable.ic_home_local_file })
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The picked "live.mp4" is extracted to an .m4a file, and the stored source title drops
        // the extension.
        settle { vm(a).prompt.value?.title == "live.m4a" }
        val before = records().size
        tap(generateButton(a))
        settle { records().size == before + 1 }
        assertEquals(records().toString(), "live", records().first().srcTitle)
        // Over 45 MB a file is refused with its sizes, and the prompt keeps the earlier file.
        val big = File(a.cacheDir, "big.mp3").also { RandomAccessFile(it, "rw").use { f -> f.setLength(47_185_920) } }
        a.handleFile(big)
        settle()
        assertEquals(a.getString(R.string.select_file_size_check_again, "45MB", "47.19MB", "45MB"), ShadowToast.getTextOfLatestToast())
        assertEquals("live.m4a", vm(a).audioFile.value!!.name)
    }
}
