package com.cydetro.ralnerix

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.SingleChildLayout
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getDrawableCompat
import app.ui.support.getStringRes
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setRoundedBackground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoundationViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test fun factoryBuildsStyledViewsFromTheAppsResources() {
        val root = SingleChildLayout(activity)
        activity.setContentView(root)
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
        label.setMarginsWithDefaults(bottom = 3)
        assertEquals(dpToPx(8), params.leftMargin) // margins not given are kept
        assertEquals(0xFF2A2A2E.toInt(), (label.background as GradientDrawable).color!!.defaultColor)
    }

    @Test fun itemViewsForAListAreNotAttachedToIt() {
        val list = RecyclerView(activity)
        val item = ViewFactory.createTextView(FrameLayout.LayoutParams.MATCH_PARENT, 10, list) { setTextColor(Color.WHITE) }
        assertNull(item.parent)
        assertTrue(item.layoutParams is RecyclerView.LayoutParams)
        val kept = ViewFactory.createLabelHolder(10, 10, FrameLayout(activity), {}, attachToParent = false)
        assertNull(kept.parent)
    }
}
