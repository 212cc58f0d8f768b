package com.cydetro.ralnerix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.ApiClient
import app.ui.tag.TagView
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import server.BackendStandIn

/**
 * The app's start as a device runs it: the backend stand-in, then the Application named in the
 * manifest and the launcher activity, under Robolectric. Shows the first start (onboarding) and a
 * later start (the home page, its voices loaded from the stand-in); writes the texts each shows to
 * target/start.txt and a picture of each to target/start-onboarding.png, target/start-home.png.
 * Run: mvn -B -o test -Dtest=AppStartTest && cat target/start.txt
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AppStartTest {
    @After fun destroy() = destroyMain()

    @Test fun start() {
        val standIn = BackendStandIn().start()
        ApiClient.useBaseUrl(standIn.baseUrl)
        val report = File("target/start.txt").apply { writeText("backend stand-in at ${standIn.baseUrl}\n") }
        try {
            // The first start counts as ready at once.
            show("onboarding", report) { true }
            // Set before the second start, which must show the home page.
            MMKV.defaultMMKV().putBoolean("show_guide", true)
            show("home", report) { find(it, TagView::class.java) { tag -> tag.text == "Pop" } != null }
        } finally {
            standIn.stop()
        }
    }

    private fun show(name: String, report: File, ready: (View) -> Boolean) {
        val activity = startMain()
        val decor = activity.window.decorView
        settle { ready(decor) }
        val shown = texts(decor)
        report.appendText("[$name] ${shown.joinToString(" | ")}\n")
        println("[$name] ${shown.joinToString(" | ")}")
        // The decor must be laid out with a non-zero size, or createBitmap throws.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Asserted after the picture is saved, so a failing start still leaves its image.
        assertTrue(shown.toString(), shown.isNotEmpty())
    }

    companion object {
        private val mains = ArrayList<ActivityController<MainActivity>>()

        /** The launcher activity, started and shown; [destroyMain] ends it, and with it its view models' pollers. */
        fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { mains.add(it) }.setup().get()

        /** Ends the main activities a test started, so no poller of theirs asks the next test's stand-in about its records. */
        fun destroyMain() {
            mains.forEach { it.pause().stop().destroy() }
            mains.clear()
        }

        /** Runs the main looper (and lets background work finish) until [done], or 10 s (0.3 s without [done]) pass. */
        fun settle(done: (() -> Boolean)? = null) {
            // 10 s when waiting on done, 300 ms otherwise.
            val end = System.currentTimeMillis() + if (done == null) 300 else 10_000
            do {
                // Advances Robolectric's clock by 50 ms; the real sleep lets background threads
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            } while (done?.invoke() != true && System.currentTimeMillis() < end)
            // A last pass for work queued during the final check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }

        private val lastTaps = java.util.WeakHashMap<View, Long>()

        /** The app's debounced click listeners drop a tap within 240 ms of the last one on the same view: a second tap waits that out. */
        fun waitOutDebounce(view: View) {
            // 300 ms exceeds the 240 ms debounce by 60 ms; the first tap on a view never waits.
            lastTaps[view]?.let { Thread.sleep(maxOf(0L, it + 300 - System.currentTimeMillis())) }
            // Recorded after the wait, so the next tap measures from this one.
            lastTaps[view] = System.currentTimeMillis()
        }

        /** A finger's tap on [view]: a touch down and up at its centre, through its window, then settle. */
        fun tap(view: View?) {
            assertTrue("not shown: $view", view!!.isShown)
            waitOutDebounce(view)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val x = at[0] + view.width / 2f
            val y = at[1] + view.height / 2f
            // A centre outside the root would miss every view.
            assertTrue("off the screen: $view", x < view.rootView.width && y < view.rootView.height)
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Down and up share one time, making an instant tap rather than a long press.
                val event = MotionEvent.obtain(time, time, action, x, y, 0)
                view.rootView.dispatchTouchEvent(event)
                event.recycle()
            }
            settle()
        }

        /** Runs the main looper until [condition], failing after 15 s with [what]. */
        fun waitFor(what: String, condition: () -> Boolean) {
            // 600 passes × 25 ms of sleep gives 15 s, plus idle time.
            repeat(600) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(25)
            }
            throw AssertionError("timed out waiting for $what")
        }

        /**
         * Robolectric reports activity and dialog windows as not visible; a device shows them, and
         * the views that follow their window (LifecycleViewGroup's observers) are told they are.
         */
        fun showWindows(activities: Iterable<ActivityController<*>>) {
            activities.forEach { it.get().window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE) }
            ShadowDialog.getShownDialogs().forEach { it.window?.decorView?.dispatchWindowVisibilityChanged(View.VISIBLE) }
        }

        /** [settle] with the windows of [activities] shown before and after each look. */
        fun settleShown(activities: Iterable<ActivityController<*>>, done: (() -> Boolean)? = null) {
            showWindows(activities)
            // Windows are shown again before each check, so done sees views whose windows were
            // just reported visible.
            settle(done?.let { { showWindows(activities); it() } })
            showWindows(activities)
        }

        /** A tap on an enabled [view] of [activities]' windows, then [settleShown]. */
        fun tapShown(activities: Iterable<ActivityController<*>>, view: View?) {
            showWindows(activities)
            // A disabled view would ignore the tap, so the test fails here instead.
            assertTrue("not enabled: $view", view!!.isEnabled)
            tap(view)
            settleShown(activities)
        }

        /** The texts of the shown text views, in tree order. */
        fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>()
            .filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }.toList()

        fun views(view: View): Sequence<View> = sequence {
            yield(view)
            // Pre-order, depth first: a group comes before its children.
            if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
        }

        fun <T : View> find(root: View, type: Class<T>, match: (T) -> Boolean = { true }): T? =
            views(root).filterIsInstance(type).firstOrNull(match)
    }
}
