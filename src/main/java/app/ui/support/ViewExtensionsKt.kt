/*
 * Extension helpers for Android views: window-inset listener setup, margin and size measurements,
 * manual child placement with gravity and right-to-left mirroring, stretching vertical margins to
 * fill a height, theme attribute lookup and soft keyboard display. The placement helpers all go
 * through layoutWithGravity, which reads measured sizes of the view and its parent, so they belong
 * in a layout pass after measuring. The outer-size helpers build on the margin helpers. No state
 * is shared between calls.
 */
package app.ui.support

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import viewutil.ChildViewIterable
import kotlin.math.roundToInt
import kotlin.sequences.Sequence

/**
 * Captures the view's current padding and margins with the chosen sides when called, so later
 * padding or margin changes are not seen by the installed listener.
 */
fun View.applyInsetsListener(
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean
) {
    val sides = InsetsSides(left, top, right, bottom)
    val paddings = PaddingValues(paddingLeft, paddingTop, paddingRight, paddingBottom)
    // Throws IllegalArgumentException unless the layout params carry margins.
    val margins = requireNotNull(layoutParams as? ViewGroup.MarginLayoutParams) { "Invalid view layout params $this" }.run {
        MarginValues(leftMargin, topMargin, rightMargin, bottomMargin)
    }
    InsetsListener(sides, paddings, margins)
        .also { setOnApplyWindowInsetsListener(it) }

    when {
        // An attached view gets an inset pass right away; otherwise an AttachStateListener is
        // registered instead.
        isAttachedToWindow -> requestApplyInsets()
        else -> addOnAttachStateChangeListener(AttachStateListener())
    }
}

// Bits 1, 2, 4 and 8 switch off left, top, right and bottom respectively
fun View.applyInsetsListener(
    flags: Int
) = applyInsetsListener(
    (flags and 1) == 0,
    (flags and 2) == 0,
    (flags and 4) == 0,
    (flags and 8) == 0
)

fun TextView.centerCompoundDrawables() {
    val textWidth = measuredWidth - layout.getLineWidth(0) - compoundDrawablePadding
    // index 0 is the left drawable, index 2 the right one
    compoundDrawables[0]?.apply { bounds.offset(((textWidth - intrinsicWidth) / 2).toInt(), 0) }
    // Shifted by the same amount in the opposite direction, so both drawables move toward the
    // text.
    compoundDrawables[2]?.apply { bounds.offset(-((textWidth - intrinsicWidth) / 2).toInt(), 0) }
}

fun View.getCenterY() = (top + bottom) / 2

fun View.getColorCompat(@ColorRes id: Int) = ContextCompat.getColor(context, id)

fun View.getDimensionPixelSize(@DimenRes id: Int) = resources.getDimension(id).roundToInt()

fun View.getDrawableCompat(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(context, id)!!

/**
 * In RTL, returns parent width minus left; with no parent it falls back to left, giving 0.
 */
fun TextView.getEndOffset(): Int = if (isRtl) ((parent as? ViewGroup)?.measuredWidth ?: left) - left else right

fun View.getHalfMeasuredHeight() = measuredHeight / 2

/**
 * Yields 0 when the layout params carry no margins.
 */
fun View.getHorizontalMargin() = run { layoutParams as? ViewGroup.MarginLayoutParams }?.run { marginStart + marginEnd } ?: 0

/**
 * Yields 0 for null, detached or GONE views; INVISIBLE views still count.
 */
fun View?.getOuterHeight() = this?.takeIf { it.parent != null && it.visibility != View.GONE }?.run { getVerticalMargin() + measuredHeight } ?: 0

fun View?.getOuterWidth() = this?.takeIf { it.parent != null && it.visibility != View.GONE }?.run { getHorizontalMargin() + measuredWidth } ?: 0

fun View.getStringRes(@StringRes id: Int) = resources.getString(id)

fun View.getVerticalMargin() = run { layoutParams as? ViewGroup.MarginLayoutParams }?.run { topMargin + bottomMargin } ?: 0

val View.isRtl: Boolean
    get() = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

fun View.layoutAtStart(l: Int, t: Int) {
    layoutWithGravity(l, t, Gravity.START)
}

/**
 * Each child's top is the previous child's bottom plus its own top margin; bottom margins add
 * nothing. A child that is not VISIBLE is not moved, so its old bottom still sets y.
 */
fun ViewGroup.layoutChildrenVertically() {
    var y = 0
    ChildViewIterable(this).forEach {
        it.layoutWithGravity((it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0, y +
        ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0), Gravity.START)
        y = it.bottom
    }
}

/**
 * Views that are not VISIBLE keep their old bounds. The centered cases ignore l, t or both, and a
 * missing parent counts as size 0. Example: parent 300, view 100, CENTER_HORIZONTAL puts x at 100.
 */
fun View.layoutWithGravity(l: Int, t: Int, gravity: Int) {
    if (visibility == View.VISIBLE) when (gravity) {
        Gravity.CENTER_HORIZONTAL -> {
            val x = (((parent as? ViewGroup)?.measuredWidth ?: 0) - measuredWidth) / 2
            layout(x, t, x + measuredWidth, t + measuredHeight)
        }
        Gravity.CENTER_VERTICAL -> {
            val y = (((parent as? ViewGroup)?.measuredHeight ?: 0) - measuredHeight) / 2
            layout(l, y, l + measuredWidth, y + measuredHeight)
        }
        Gravity.CENTER -> {
            val parentWidth = (parent as? ViewGroup)?.measuredWidth ?: 0
            val parentHeight = (parent as? ViewGroup)?.measuredHeight ?: 0
            val x = (parentWidth - measuredWidth) / 2
            val y = (parentHeight - measuredHeight) / 2
            layout(x, y, x + measuredWidth, y + measuredHeight)
        }
        Gravity.START -> {
            val rtl = isRtl
            when {
                rtl -> ((parent as? ViewGroup)?.measuredWidth ?: 0).also {
                    // Mirrors l from the parent's right edge: parent 300, l 20, width 100 gives
                    // left 180, right 280.
                    layout(it - l - measuredWidth, t, it - l, t + measuredHeight) // rtl
                }
                else -> layout(l, t, l + measuredWidth, t + measuredHeight)
            }
        }
        else -> {
            // any other gravity is laid out at the end side
            val rtl = isRtl
            when {
                // The end side is START mirrored: RTL keeps l as is, LTR measures it from the
                // right.
                rtl -> layout(l, t, l + measuredWidth, t + measuredHeight)
                else -> ((parent as? ViewGroup)?.measuredWidth ?: 0).also {
                    layout(it - l - measuredWidth, t, it - l, t + measuredHeight)
                }
            }
        }
    }
}

/**
 * Scales top and bottom margins by remaining space over total margin; horizontal margins stay.
 * Example: space 500, heights 400, margins 50 gives offset 2. Without forceResize that returns
 * early, so margins only grow when forced. The sequence is iterated three times, so it must be
 * re-iterable.
 */
fun Sequence<View>.fillVerticalSpace(availableSpace: Int, forceResize: Boolean) {
    val remainingSpace = availableSpace - sumOf { it.measuredHeight }
    val margins = sumOf { it.getVerticalMargin() }
    // factor by which the vertical margins are scaled to fill the remaining space
    val offset = remainingSpace * 1f / margins
    // Float division by zero does not throw, and the zero-margin case returns here before offset
    // is used.
    if (margins == 0 || (!forceResize && offset > 1f)) return
    forEach {
        it.setMargins(
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                    ?: 0).times(offset).roundToInt(),
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
            ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                    ?: 0).times(offset).roundToInt(),
        )
    }
}

/**
 * A new TypedValue's resourceId starts at 0, so 0 is returned when the attribute gives no
 * resource.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Context.getThemeAttribute(@AttrRes attr: Int) = TypedValue().apply { theme.resolveAttribute(attr, this, true) }.resourceId

/**
 * The request is posted to run after the current message; nothing happens if the service is
 * missing.
 */
fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.also { imm: InputMethodManager ->
        post { imm.showSoftInput(this, InputMethodManager.SHOW_FORCED) }
    }
}

/**
 * Same as showKeyboard but with SHOW_IMPLICIT instead of SHOW_FORCED.
 */
fun EditText.showKeyboardForEditText() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.also { imm: InputMethodManager ->
        post { imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT) }
    }
}
