package com.cydetro.ralnerix

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.webkit.WebViewFeature
import app.api.ApiClient
import app.billing.subs.VipStatus
import app.debug.AboutPanel
import app.debug.MorePageLayout
import app.debug.PolicyPages
import app.help.HelpItemView
import app.pager.ThanksPager
import app.rating.RatingBar
import app.rating.RatingLayout
import app.rating.RatingPrompt
import app.ui.voiceupload.UploadVoiceView
import app.ui.main.HomeContainerView
import app.ui.support.DeviceIds
import com.cydetro.ralnerix.AppStartTest.Companion.find
import com.cydetro.ralnerix.AppStartTest.Companion.settle
import com.cydetro.ralnerix.AppStartTest.Companion.texts
import com.cydetro.ralnerix.AppStartTest.Companion.views
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.more.AboutActivity
import com.cydetro.ralnerix.ui.more.CopyrightFeedbackActivity
import com.cydetro.ralnerix.ui.more.DebugActivity
import com.cydetro.ralnerix.ui.more.PrivacyActivity
import com.cydetro.ralnerix.ui.more.help.HelpActivity
import com.cydetro.ralnerix.ui.more.help.ticket.TicketActivity
import com.cydetro.ralnerix.ui.more.upload.UploadVoiceActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.tencent.mmkv.MMKV
import java.io.ByteArrayInputStream
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendStandIn

/** The more page and its screens, from the app's start (the home host's last tab). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class MoreTest {
    private val standIn = BackendStandIn().start().also {
        ApiClient.useBaseUrl(it.baseUrl)
        PolicyPages.termsUrl = it.baseUrl + "pages/terms"
        PolicyPages.privacyUrl = it.baseUrl + "pages/privacy"
    }

    @After fun stop() {
        AppStartTest.destroyMain()
        standIn.stop()
        PolicyPages.termsUrl = null
        PolicyPages.privacyUrl = null
        // Resets VIP so a test that sets it does not leak into the next.
        VipStatus.setVip(false)
    }

    private fun Context.s(id: Int) = getString(id)
    /**
     * Tapping a hidden or disabled view fails loudly; the debounce wait keeps a quick second tap
     * from being dropped, and settle runs what the tap posted.
     */
    private fun click(v: View?) { assertTrue("$v", v!!.isShown && v.isEnabled); AppStartTest.waitOutDebounce(v); v.performClick(); settle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Only shown views match, so same-text views on other tabs are ignored.
     */
    private fun text(root: View, s: String) = find(root, TextView::class.java) { it.isShown && it.text.toString() == s }

    /** A later start with the more tab chosen. */
    private fun more(): MainActivity {
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val a = AppStartTest.startMain()
        // The tab bar is tapped only once the home container exists.
        settle { find(a.window.decorView, HomeContainerView::class.java) != null }
        click(text(a.window.decorView, a.s(R.string.tab_more)))
        // Waits until the more page is shown with its entries, not just attached.
        settle { find(a.window.decorView, MorePageLayout::class.java)?.isShown == true && text(a.window.decorView, a.s(R.string.about_app_name)) != null }
        return a
    }

    /** Taps the more page's entry and starts the screen it asked for. */
    private fun <T : Activity> open(a: MainActivity, entry: Int, screen: Class<T>): T {
        click(text(a.window.decorView, a.s(entry)))
        // Robolectric records started activities without launching them, so the screen is built
        // from the recorded intent.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return show(Robolectric.buildActivity(screen, intent).setup().get())
    }

    private fun <T : Activity> started(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return show(Robolectric.buildActivity(screen, intent).setup().get())
    }

    /** Robolectric attaches windows as not yet visible and never says otherwise; a device does. */
    private fun <T : Activity> show(activity: T): T {
        activity.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        settle()
        return activity
    }

    @Test fun morePageListsItsEntriesAndEachOpensItsScreen() {
        val a = more()
        val entries = listOf(R.string.help, R.string.more_menu_upload_voice, R.string.reg_form_heading, R.string.menu_action_store,
            R.string.term_of_service, R.string.privacy_policy, R.string.about_app_name).map { a.s(it) }
        // The message lists every text found, to show what was shown instead.
        assertTrue(texts(a.window.decorView).toString(), texts(a.window.decorView).containsAll(entries))
        mapOf(R.string.help to HelpActivity::class.java, R.string.more_menu_upload_voice to UploadVoiceActivity::class.java,
            R.string.reg_form_heading to CopyrightFeedbackActivity::class.java, R.string.about_app_name to AboutActivity::class.java,
        ).forEach { (entry, screen) ->
            click(text(a.window.decorView, a.s(entry)))
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component?.className)
        }
        // The store entry opens a rating dialog instead of a screen.
        click(text(a.window.decorView, a.s(R.string.menu_action_store)))
        assertTrue(find(ShadowDialog.getLatestDialog().window!!.decorView, RatingLayout::class.java) != null)
    }

    /** The JVM host has no WebView APK, so it offers none of the optional WebView features. */
    @Implements(WebViewFeature::class)
    class NoWebViewApkFeatures {
        companion object {
            @JvmStatic @Implementation fun isFeatureSupported(feature: String): Boolean = false
        }
    }

    /**
     * Robolectric shadows androidx.webkit only when the package is instrumented; otherwise
     * NoWebViewApkFeatures would not apply.
     */
    @Config(instrumentedPackages = ["androidx.webkit"], shadows = [NoWebViewApkFeatures::class])
    @Test fun termsAndPrivacyLoadTheirPages() {
        val a = more()
        for ((entry, tab, page) in listOf(Triple(R.string.term_of_service, 0, "pages/terms"), Triple(R.string.privacy_policy, 1, "pages/privacy"))) {
            val privacy = open(a, entry, PrivacyActivity::class.java)
            // Waits until some page has asked its WebView to load.
            settle { views(privacy.window.decorView).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl != null } }
            assertEquals(tab, find(privacy.window.decorView, ViewPager2::class.java)!!.currentItem)
            // ViewPager2's first child is its internal RecyclerView, which holds the page views.
            val pages = find(privacy.window.decorView, ViewPager2::class.java)!!.getChildAt(0) as RecyclerView
            val loaded = shadowOf(pages.findViewHolderForAdapterPosition(tab)!!.itemView as WebView).lastLoadedUrl
            assertEquals(standIn.baseUrl + page, loaded)
            // The shadow WebView renders nothing, so the page is fetched directly to check its
            // content.
            val html = URL(loaded).readText()
            assertTrue(html, html.contains(a.s(if (tab == 0) R.string.term_of_service else R.string.privacy_policy)))
            // The back arrow closes the screen as Back does.
            click(find(privacy.window.decorView, ImageView::class.java) { it.drawable != null && shadowOf(it.drawable).createdFromResId == R.drawable.ic_back })
            assertTrue(privacy.isFinishing)
            assertFalse(a.isFinishing)
        }
    }

    /**
     * A picked file whose name and size come from a cursor, independent of its real 2048-byte
     * stream, so the size limit can be checked without a large file.
     */
    private fun pickable(a: Activity, name: String, size: Long): Uri {
        val uri = Uri.parse("content://${a.packageName}.picker/$name")
        shadowOf(a.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            // DISPLAY_NAME is column 0, SIZE column 1; any other column gives -1.
            override fun getColumnIndex(column: String) = listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE).indexOf(column)
            override fun getString(index: Int) = name
            override fun getLong(index: Int) = size
            override fun getType(index: Int) = if (index == 0) Cursor.FIELD_TYPE_STRING else Cursor.FIELD_TYPE_INTEGER
            override fun close() {}
        })
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(2048) { it.toByte() }))
        return uri
    }

    @Test fun aVoiceUploadsOnlyWithTheAgreementEveryFieldAndAFileUnder50MB() {
        val a = more()
        val up = open(a, R.string.more_menu_upload_voice, UploadVoiceActivity::class.java)
        val root = up.window.decorView
        val submit = text(root, up.s(R.string.upload_voice_submit))!!
        // The page ends at the submit button's bottom margin: rows that share a line count once.
        assertEquals(submit.bottom + (submit.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin, find(root, UploadVoiceView::class.java)!!.height)
        click(submit)
        assertEquals(up.s(R.string.upload_voice_agree_first), toast())
        // The agreement box is the only ImageView with a StateListDrawable.
        click(find(root, ImageView::class.java) { it.drawable is StateListDrawable })
        click(submit)
        assertEquals(up.s(R.string.upload_voice_fill_all), toast())

        val inputs = views(root).filterIsInstance<EditText>().toList()
        inputs[0].setText("Velvet")
        inputs[1].setText("Mara Quinn")
        // Both pickers show the same placeholder; the cover's comes first in the tree.
        val (cover, audio) = views(root).filterIsInstance<TextView>().filter { it.text.toString() == up.s(R.string.click_chose_audio_format) }.toList()
        click(cover)
        val photos = shadowOf(up).nextStartedActivityForResult
        shadowOf(up).receiveResult(photos.intent, Activity.RESULT_OK, Intent().setData(pickable(up, "cover.png", 10_000)))
        click(audio)
        val documents = shadowOf(up).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.intent.action)
        assertEquals("audio/*", documents.intent.type)
        // Over 50,000,000 bytes the audio is refused.
        shadowOf(up).receiveResult(documents.intent, Activity.RESULT_OK, Intent().setData(pickable(up, "huge.wav", 50_000_001)))
        settle()
        // The limit appears in MB: 50,000,000 bytes read as 50.
        assertEquals(up.s(R.string.a_cover_image_too_max).replace("%1\$d", "50"), toast())
        // A refused file leaves the placeholder in place.
        assertEquals(up.s(R.string.click_chose_audio_format), audio.text.toString())
        click(audio)
        shadowOf(up).receiveResult(shadowOf(up).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(pickable(up, "voice.wav", 2048)))
        settle()
        assertEquals("cover.png", cover.text.toString())
        assertEquals("voice.wav", audio.text.toString())
        click(submit)
        val path = "/intermusic/api/cover/upload"
        settle { standIn.received(path).isNotEmpty() && up.isFinishing }
        val sent = standIn.received(path).single()
        // File parts are named with their field name and a dash prefix.
        for (part in listOf("audioName=Velvet", "creatorName=Mara Quinn", "imei=${DeviceIds.imei}", "coverImage=coverImage-", "audioFile=audioFile-")) {
            assertTrue(sent, sent.contains(part))
        }
        settle { toast() == up.s(R.string.upload_voice_done) }
        assertEquals(up.s(R.string.upload_voice_done), toast())
    }

    @Test fun helpOpensATicketThatRefusesABadEmailAndSendsAGoodOne() {
        val a = more()
        val help = open(a, R.string.help, HelpActivity::class.java)
        val faq = find(help.window.decorView, HelpItemView::class.java) { it.title.text == help.s(R.string.help_faq) }!!
        click(faq)
        assertTrue(faq.detail.isShown)
        assertEquals(help.s(R.string.help_faq_del), faq.detail.text.toString())
        // Bound again to the ticket row, which has no answer, the open card drops the FAQ's.
        rebind(help.window.decorView, faq, 4) { assertEquals("", faq.detail.text.toString()) }
        click(find(help.window.decorView, HelpItemView::class.java) { it.title.text == help.s(R.string.help_ticket) })
        val ticket = started(help, TicketActivity::class.java)
        val root = ticket.window.decorView
        // The ticket form has exactly three fields, in this order.
        val (type, email, content) = views(root).filterIsInstance<EditText>().toList()
        val submit = text(root, ticket.s(R.string.coupon_user_btn))
        type.setText("Bug")
        // A card bound again to another row writes only that row's entry.
        rebind(root, type, 2) { type.setText("The cover stops at 10 s") }
        assertEquals("Bug", type.text.toString())
        click(submit)
        assertEquals(ticket.s(R.string.more_ts_ticket_email_hint), toast())
        // An address without a dotted domain is refused, and the screen stays open.
        email.setText("me@example")
        content.setText("The cover stops at 10 s")
        click(submit)
        assertEquals(ticket.s(R.string.more_ts_ticket_email_invalid), toast())
        assertFalse(ticket.isFinishing)
        email.setText("me@example.com")
        click(submit)
        assertEquals(ticket.s(R.string.more_ts_ticket_done), toast())
        assertTrue(ticket.isFinishing)
    }

    /** Binds the row holding [view] to the list's [position] and back, as recycling does, running [between] in between. */
    private fun rebind(root: View, view: View, position: Int, between: () -> Unit) {
        val list = find(root, RecyclerView::class.java)!!
        val row = list.findContainingViewHolder(view)!!
        // The original position is saved so the row can be bound back after the detour.
        val home = row.absoluteAdapterPosition
        list.adapter!!.bindViewHolder(row, position)
        between()
        list.adapter!!.bindViewHolder(row, home)
    }

    @Test fun theFormChecksItsFieldsAndPostsThemAsACopyrightReport() {
        val a = more()
        val form = open(a, R.string.reg_form_heading, CopyrightFeedbackActivity::class.java)
        val root = form.window.decorView
        val fields = views(root).filterIsInstance<EditText>().toList()
        assertEquals(4, fields.size)
        val submit = text(root, form.s(R.string.login))
        click(submit)
        // The first empty field is named and its hint turns red.
        assertEquals(form.s(R.string.reg_hint1), toast())
        settle()
        // Read after settle, since the hint turns red after the toast.
        assertEquals(form.getColor(R.color.password_button_bg), fields[0].currentHintTextColor)
        // A field bound again to another row writes only that row's value.
        fields[0].setText("Paper Boats")
        rebind(root, fields[0], 4) { fields[0].setText("Lena Fold Ltd") }
        assertEquals("Paper Boats", fields[0].text.toString())
        // Fields in order: title, owner, email, legal name, as the request body below shows.
        listOf("Paper Boats", "Lena Fold", "lena@example", "Lena Fold Ltd").forEachIndexed { i, v -> fields[i].setText(v) }
        click(submit)
        assertEquals(form.s(R.string.msg_incorrect_email_id), toast())
        fields[2].setText("lena@example.com")
        click(submit)
        val path = "/intermusic/api/feedback/copyright"
        settle { standIn.received(path).isNotEmpty() && form.isFinishing }
        val sent = standIn.received(path).single()
        // endsWith, because other parameters precede these four in the body.
        assertTrue(sent, sent.endsWith("&title=Paper Boats&ownerName=Lena Fold&email=lena@example.com&legalName=Lena Fold Ltd"))
        assertTrue(form.isFinishing)
    }

    private fun ratingSheet(): RatingLayout = find(ShadowDialog.getLatestDialog().window!!.decorView, RatingLayout::class.java)!!

    private fun rate(sheet: RatingLayout, stars: Int): TextView {
        val bar = find(sheet, RatingBar::class.java)!!
        // Stars are counted from 1, the bar's children from 0.
        click(bar.getChildAt(stars - 1))
        // The subtitle names the stars picked.
        val named = listOf(R.string.review_rating_1_star, R.string.review_rating_2_star, R.string.review_rating_3_star, R.string.review_rating_4_star, R.string.review_rating_5_star)
        assertTrue(text(sheet, sheet.context.s(named[stars - 1])) != null)
        // Three stars or fewer offer feedback; four or more offer the store.
        return text(sheet, sheet.context.s(if (stars <= 3) R.string.btn_feedback else R.string.menu_action_store))!!
    }

    @Test fun theRatingPromptShowsOncePerEntryAndItsButtonsOpenTheTicketOrTheStore() {
        val a = more()
        // showOnce is keyed by entry, so the second call with the same key shows nothing new.
        RatingPrompt.showOnce(a, "rate_entry_buy")
        settle()
        val first = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val sheet = ratingSheet()
        RatingPrompt.showOnce(a, "rate_entry_buy")
        settle()
        assertTrue(ShadowDialog.getLatestDialog() === first)
        // Three stars or fewer: feedback, which opens the support ticket.
        click(rate(sheet, 3))
        assertEquals(TicketActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertFalse(first.isShowing)

        // The thanks pager's dismiss asks once for the "function" entry; more stars lead to the store.
        RatingPrompt.showPopup(a)
        settle()
        val pager = find(ShadowDialog.getLatestDialog().window!!.decorView, ThanksPager::class.java)!!
        // The thanks pager has three pages.
        assertEquals(3, pager.pager.adapter!!.itemCount)
        click(text(pager, a.s(R.string.dismiss)))
        val store = rate(ratingSheet(), 5)
        click(store)
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The store is opened through a market URI for the app's own package.
        assertEquals("market://details?id=${a.packageName}", view.dataString)
        // The entry's key is recorded once asked, so it is not asked again.
        assertTrue(MMKV.defaultMMKV().containsKey("rate_entry_function"))
    }

    @Test fun theAboutPanelOpensNoDebugScreenWhichStartedCopiesTheImeiAndKeepsItsSwitches() {
        val a = more()
        val about = open(a, R.string.about_app_name, AboutActivity::class.java)
        val panel = find(about.window.decorView, AboutPanel::class.java)!!
        click(find(panel, ImageView::class.java) { shadowOf(it.drawable).createdFromResId == R.drawable.ic_not })
        // A release build's entry area is disabled: even after the icon, a tap opens nothing.
        AppStartTest.tap(panel.getChildAt(panel.childCount - 1))
        assertNull(shadowOf(about).nextStartedActivity)
        // Started directly, as a debug build reaches it.
        val debug = show(Robolectric.buildActivity(DebugActivity::class.java).setup().get())
        click(debug.findViewById(R.id.btCopyImei))
        val clip = (debug.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(DeviceIds.imei, clip.getItemAt(0).text.toString())

        val api = debug.findViewById<MaterialSwitch>(R.id.switchApiServer)
        assertFalse(api.isChecked)
        click(api)
        assertTrue(ApiClient.IsEnabledTest())
        // A new DebugActivity reads the switch back as on: the choice is kept.
        assertTrue(Robolectric.buildActivity(DebugActivity::class.java).setup().get().findViewById<MaterialSwitch>(R.id.switchApiServer).isChecked)
        // In a release build the pay and VIP switches are hidden and the VIP one is not honoured.
        for (id in listOf(R.id.switchVip, R.id.switchAlipayServer, R.id.switchSku, R.id.switchSandBox)) {
            assertFalse(debug.findViewById<View>(id).isShown)
        }
        VipStatus.setVipForDebug(true)
        // Ignored outside a debug build.
        assertFalse(VipStatus.isVip())
    }
}
