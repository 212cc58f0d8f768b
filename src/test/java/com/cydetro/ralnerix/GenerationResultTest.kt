package com.cydetro.ralnerix

import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.api.ApiClient
import app.api.ApiExecutor
import app.generation.result.GenerationResultLayout
import app.media.FeatureFlags
import app.ui.support.DeviceIds
import com.cydetro.ralnerix.push.PushService
import com.cydetro.ralnerix.room.GenerationRecord
import com.google.firebase.messaging.RemoteMessage
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.generate.GenerationCardLayout
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.BackendStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GenerationResultTest {
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }
    /**
     * The database is a singleton shared across test classes, so it is emptied first.
     */
    private val dao = RalneRixDatabase.instance.also { it.clearAllTables() }.userDao

    @After fun stop() {
        AppStartTest.destroyMain()
        standIn.stop()
    }

    /** A cover generated on the stand-in, its status polled [polls] times, stored as the app stores it. */
    private fun generation(polls: Int): GenerationRecord = runBlocking {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("modelId", "m1")
            .addFormDataPart("keyfrom", FeatureFlags.keyFrom).addFormDataPart("imei", DeviceIds.imei())
            .addFormDataPart("srcUrl", "https://youtu.be/abcdefghijk").build()
        var record = ApiExecutor.execute { ApiClient.coverApi.generateCover(form) }.data!!
        // Each status call moves the server's generation on: these tests use 1 poll for a cover
        // still generating and 2 for one ready to download.
        repeat(polls) {
            record = ApiExecutor.execute {
                ApiClient.coverApi.getGenerationStatus(record.generationId, DeviceIds.imei(), true, FeatureFlags.keyFrom)
            }.data!!
        }
        // Read back through the DAO so the test holds the record as the app stores it, with any
        // status-reason join applied.
        dao.update(record)
        dao.getById(record.generationId)!!
    }


    @Test fun processingCardTurnsFinishedOnAPushAndOpensTheResult() {
        val record = generation(polls = 1)
        // Marks a later start, as MoreTest.more() does.
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val home = AppStartTest.startMain()
        // Looked up again on every call, so each check sees the card currently in the tree.
        val card = { AppStartTest.find(home.window.decorView, GenerationCardLayout::class.java)!! }
        waitFor("the card") { card().generation?.generationId == record.generationId }
        // While the cover is generating the card takes no tap.
        AppStartTest.tap(card())
        assertFalse(card().isEnabled)
        // A disabled card starts nothing.
        assertNull(shadowOf(home).nextStartedActivityForResult)
        // The push that the cover is ready: its generation is asked again, and the card follows.
        Robolectric.setupService(PushService::class.java)
            .onMessageReceived(RemoteMessage.Builder("app@fcm").addData("title", "Your cover is ready").addData("body", record.srcTitle).build())
        waitFor("finished") { card().generation?.generationStatus == "SUCCESS" && card().isEnabled }
        assertEquals("SUCCESS", runBlocking { dao.getById(record.generationId) }!!.generationStatus)
        AppStartTest.tap(card())
        // Other screens may have been started first; entries are drained until the result screen.
        val opened = generateSequence { shadowOf(home).nextStartedActivityForResult }.map { it.intent }
            .first { it.component?.className == GenerationResultActivity::class.java.name }
        assertEquals(record.generationId, opened.getStringExtra("id"))
    }

    @Test fun coverDownloadsPlaysSavesAndShares() {
        val record = generation(polls = 2)
        // The MediaPlayer shadow prepares only sources it knows: every one gets 3,000 ms length
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        val controller = Robolectric.buildActivity(GenerationResultActivity::class.java,
            Intent().putExtra("id", record.generationId)).setup()
        val activity = controller.get()
        val layout = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as GenerationResultLayout
        // The download is kept under the "share" files dir as <generationId>.m4a.
        val cover = File(activity.getExternalFilesDir("share"), record.generationId + ".m4a")

        // Downloaded, then playing; the button pauses and plays again.
        waitFor("playback") { layout.mediaPlayer?.isPlaying == true }
        // Checks the first four bytes of the served body.
        assertEquals("RIFF", String(cover.readBytes(), 0, 4))
        assertEquals(record.srcTitle, layout.titleView.text.toString())
        layout.playButton.performClick()
        assertFalse(layout.mediaPlayer!!.isPlaying)
        assertTrue(layout.isPaused)
        Thread.sleep(300)
        layout.playButton.performClick()
        assertTrue(layout.mediaPlayer!!.isPlaying)

        // Saved into DCIM through MediaStore.
        layout.saveView.performClick()
        waitFor("save toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.myself_ringtone_saved) }
        // single() also proves exactly one MediaStore insert.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(cover.name, insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The inserted row must carry RELATIVE_PATH "DCIM" and the downloaded bytes unchanged.
        activity.contentResolver.query(insert.uri, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("DCIM", it.getString(1))
            val saved = activity.contentResolver.openInputStream(android.content.ContentUris.withAppendedId(insert.uri, it.getLong(0)))!!
            assertTrue(saved.readBytes().contentEquals(cover.readBytes()))
        }

        // "More" shares the audio through the FileProvider.
        layout.moreView.performClick()
        // The started intent is a chooser; the share intent itself sits in EXTRA_INTENT.
        val audioShare = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("audio/*", audioShare.type)
        // The FileProvider exposes the "share" files dir under the path segment "share".
        assertEquals(Uri.parse("content://com.cydetro.ralnerix.fileprovider/share/${cover.name}"),
            audioShare.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        // The share video: the card is encoded to H.264, muxed with the cover's audio and shared.
        // The shadows only know the media they are told about: the cover's length and track, and
        // the picture-only file once the encoder has made it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(cover)),
            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "400")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(cover.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1), ByteArray(256))
        // The fake encoder copies input to output; 1 shl 21 is 2,097,152.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 21, 1 shl 21) { i, o -> o.put(i) })
        // Files present before the tap are excluded, so the new .mp4 is the encoder's.
        val before = activity.cacheDir.listFiles()!!.toSet()
        layout.shareVideoView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The main looper isn't run here, so the mux (which waits for it) can't start before this.
        val picture = (1..400).firstNotNullOf {
            (activity.cacheDir.listFiles()!!.toSet() - before).firstOrNull { it.name.endsWith(".mp4") } ?: null.also { Thread.sleep(25) }
        }
        // The picture-only file's path is known only now, so its video track is registered after
        // it exists.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(picture.path),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 360, 422), ByteArray(512))
        var videoShare: Intent? = null
        waitFor("video share") { videoShare = shadowOf(activity).nextStartedActivity; videoShare != null }
        val video = videoShare!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("video/mp4", video.type)
        val shared = File(activity.getExternalFilesDir("share"), record.generationId + ".mp4")
        assertEquals(Uri.parse("content://com.cydetro.ralnerix.fileprovider/share/${shared.name}"),
            video.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(shared.length() > 0)
        // The picture-only intermediate is deleted once muxed.
        assertFalse(picture.exists())

        // Saved, so Back leaves without the save offer.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test fun coverThatCannotBeDownloadedIsReportedAndNotPlayed() {
        val record = generation(polls = 2)
        // With the server down before the screen opens, the download must fail.
        standIn.stop()
        val activity = Robolectric.buildActivity(GenerationResultActivity::class.java,
            Intent().putExtra("id", record.generationId)).setup().get()
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.download_failed) }
        val layout = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as GenerationResultLayout
        assertEquals(null, layout.mediaPlayer)
        // A failed download leaves no partial file behind.
        assertTrue(activity.getExternalFilesDir("share")!!.listFiles()!!.isEmpty())
    }
}
