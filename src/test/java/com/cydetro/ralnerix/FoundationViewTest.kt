package com.cydetro.ralnerix

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.drawable.DrawableUtils
import app.ui.SingleChildLayout
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getDrawableCompat
import app.ui.support.getStringRes
import app.ui.support.launchMainWithDialog
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setRoundedBackground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FoundationViewTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test fun factoryBuildsStyledViewsFromTheAppsResources() {
        val root = SingleChildLayout(activity)
        activity.setContentView(root)
        // With defaultsMask = 3 the 0 sizes given fall back to defaults (width ends as
        // WRAP_CONTENT), and the label is added to root.
        val label = ViewFactory.textView(root, 0, 0, {
            text = getStringRes(R.string.app_name)
            setTextColor(getColorCompat(R.color.measurement_text))
            setMarginsWithDefaults(left = dpToPx(8), top = dpToPx(4))
        }, defaultsMask = 3)
        label.setRoundedBackground(dpToPx(6).toFloat(), label.getColorCompat(R.color.component_input_dark_5))

        assertSame(root, label.parent)
        assertEquals("RalneRix", label.text.toString())
        assertEquals(0xFFE0E0E0.toInt(), label.currentTextColor)
        assertTrue(label.getDrawableCompat(R.drawable.ic_launcher) is GradientDrawable)
        val params = label.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width) // the mask takes the defaults
        assertEquals(dpToPx(4), params.topMargin)
        // Only bottom is given here, so the 8dp left margin set in the builder stays.
        label.setMarginsWithDefaults(bottom = 3)
        assertEquals(dpToPx(8), params.leftMargin) // margins not given are kept
        assertEquals(0xFF2A2A2E.toInt(), (label.background as GradientDrawable).color!!.defaultColor)
    }

    @Test fun itemViewsForAListAreNotAttachedToIt() {
        val list = RecyclerView(activity)
        // A RecyclerView rejects item views that are already attached when created, so the parent
        // is used only to pick RecyclerView.LayoutParams.
        val item = ViewFactory.createTextView(FrameLayout.LayoutParams.MATCH_PARENT, 10, list) { setTextColor(Color.WHITE) }
        assertNull(item.parent)
        assertTrue(item.layoutParams is RecyclerView.LayoutParams)
        // attachToParent = false keeps even a plain FrameLayout from adopting the view.
        val kept = ViewFactory.createLabelHolder(10, 10, FrameLayout(activity), {}, attachToParent = false)
        assertNull(kept.parent)
    }

    /**
     * NATIVE mode makes drawing write real pixels; without it the bitmap check below cannot see
     * the tint.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun drawableHelpersTintAndLayerOverAPlainColor() {
        val tinted = DrawableUtils.tintDrawable(ColorDrawable(Color.WHITE), ColorStateList.valueOf(Color.RED), PorterDuff.Mode.SRC_IN)
        val pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // A ColorDrawable draws nothing without bounds; 1 x 1 covers the single pixel.
        tinted.setBounds(0, 0, 1, 1)
        tinted.draw(Canvas(pixel))
        // SRC_IN keeps the tint wherever the source is opaque, so opaque white becomes pure red.
        assertEquals(Color.RED, pixel.getPixel(0, 0))
        // A color has no size of its own to shrink the top layer into: the top keeps its size.
        val top = GradientDrawable().apply { setSize(200, 100) }
        val layer = DrawableUtils.layerWithSize(ColorDrawable(Color.BLACK), top, -1, -1) as LayerDrawable
        assertEquals(listOf(200, 100), listOf(layer.getLayerWidth(1), layer.getLayerHeight(1)))
    }

    @Test fun theDialogShownWhileAnActionRunsClosesWhenTheActionFails() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val dialog = Dialog(screen)
        // The action throws; the dialog must still be dismissed.
        screen.lifecycleScope.launchMainWithDialog(dialog) { error("no connection") }
        // Runs the launched coroutine, and its failure, before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
