/*
 * Text styling helpers: horizontal gradients sized to the measured text, a one-line vertical
 * gradient, font weight with pre-P fallbacks, and margins. The horizontal gradient needs the
 * view's width, so applyGradientOnLayout waits for layout when needed and reapplies the gradient
 * after each text change.
 */
package app.ui.support

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

private fun applyGradientToText(view: TextView, colors: IntArray, positions: FloatArray? = null) {
    // Only the left and right compound drawables (indexes 0 and 2) count; each adds its width plus
    // the drawable padding.
    var totalPadding = if (view.compoundDrawables[0] != null) {
        view.compoundDrawables[0]!!.intrinsicWidth + view.compoundDrawablePadding
    } else 0
    totalPadding += if (view.compoundDrawables[2] != null) {
        view.compoundDrawables[2]!!.intrinsicWidth + view.compoundDrawablePadding
    } else 0

    val textWidth = view.paint.measureText(view.text.toString())
    // Example: width 300, text width 100 and a 20-wide left icon with padding 8 give startX (300 −
    // 100 − 28) / 2 = 86, and the gradient ends at 186.
    val startX = (view.width - textWidth - totalPadding) / 2
    view.paint.shader = LinearGradient(
            startX, 0f,
            startX + textWidth, 0f,
            colors, positions, Shader.TileMode.CLAMP)
}


fun TextView.setGradientFromResources(@ArrayRes colorsRes: Int, @ArrayRes positionsRes: Int) {
    val colors = context.resources.getIntArray(colorsRes)
    val positions = context.resources.getIntArray(positionsRes)
    // Positions are read as integers scaled by 10000, so 5000 becomes 0.5; LinearGradient needs as
    // many positions as colours.
    applyGradientOnLayout(colors, positions.map { it / (10 * 1000f) }.toFloatArray())
}

fun TextView.applyGradientOnLayout(colors: IntArray, positions: FloatArray? = null) {
    // With no layout pending the width is final and the gradient is applied now; otherwise a
    // one-shot listener applies it after the next layout.
    if (isLaidOut && !isLayoutRequested) {
        applyGradientToText(this, colors, positions)
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                applyGradientToText(this@applyGradientOnLayout, colors, positions)
            }
        })
    }
    // Each call adds another watcher and none is removed, so calling this again stacks
    // re-applications.
    addTextChangedListener(object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            applyGradientToText(this@applyGradientOnLayout, colors, positions)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    })
}

fun TextView.applyVerticalGradient(@ColorInt start: Int, @ColorInt end: Int) {
    // Spans one line's ascent-to-descent height, and it is set only once.
    val textHeight = paint.descent() - paint.ascent()
    paint.shader = LinearGradient(0f, 10f, 0f, 10f + textHeight, start, end, Shader.TileMode.CLAMP)
}

fun TextView.setTextStyle(size: Float, @ColorRes colorRes: Int, weight: Int) {
    textSize = size
    setFontWeight(weight)
    setTextColor(getColorCompat(colorRes))
}

fun TextView.setFontWeight(weight: Int) {
    typeface = when {
        // On P and later the weight is handed to Typeface.create; the named fallbacks below cover only 400,
        // 600 and 700.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
            Typeface.create(Typeface.DEFAULT, weight, false)
        }
        // Below P, any other weight, such as 500, keeps the current typeface.
        weight == 400 -> {
            Typeface.create("sans-serif", Typeface.NORMAL)
        }
        weight == 600 -> {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        weight == 700 -> {
            Typeface.create("sans-serif", Typeface.BOLD)
        }
        else -> typeface
    }
}

/**
 * Does nothing when the params have no margins. All four sides are overwritten, and no layout is
 * requested here.
 */
fun View.setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left, top, right, bottom)
}
