package app.ui.support

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

// Property spellings of the ViewExtensionsKt measurements, and the forms that take the view as
// the first argument (layoutWithGravity(view, l, t, gravity)).

val View.outerHeight: Int
    /**
     * Each getter and view-first function gets its own JVM name, so two of them never compile to
     * the same get...(View) signature in this file.
     */
    @JvmName("outerHeightValue") get() = getOuterHeight()

val View.outerWidth: Int
    @JvmName("outerWidthValue") get() = getOuterWidth()

val View.centerY: Int
    @JvmName("centerYValue") get() = getCenterY()

val View.halfMeasuredHeight: Int
    @JvmName("halfMeasuredHeightValue") get() = getHalfMeasuredHeight()

val View.horizontalMargin: Int
    @JvmName("horizontalMarginValue") get() = getHorizontalMargin()

val TextView.endOffset: Int
    @JvmName("endOffsetValue") get() = getEndOffset()

@JvmName("outerHeightOf")
fun getOuterHeight(view: View?): Int = view.getOuterHeight()

@JvmName("outerWidthOf")
fun getOuterWidth(view: View?): Int = view.getOuterWidth()

fun layoutWithGravity(view: View, l: Int, t: Int, gravity: Int) = view.layoutWithGravity(l, t, gravity)

fun layoutAtStart(view: View, l: Int, t: Int) = view.layoutAtStart(l, t)

@JvmName("colorOf")
fun getColorCompat(view: View, @ColorRes id: Int): Int = view.getColorCompat(id)

/**
 * Resolves through the context, so a theme-dependent colour resource follows that context's theme.
 */
fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@JvmName("centerYOf")
fun getCenterY(view: View): Int = view.getCenterY()

@JvmName("halfMeasuredHeightOf")
fun getHalfMeasuredHeight(view: View): Int = view.getHalfMeasuredHeight()

/** Places the view at [y]; by default centred across its parent (the stacked headers' form). */
fun View.layoutWithGravity(y: Int, gravity: Int = Gravity.CENTER_HORIZONTAL) = layoutWithGravity(0, y, gravity)

/** The sequence-first form of [Sequence.fillVerticalSpace], as the paywall calls it. */
fun fillVerticalSpace(views: Sequence<View>, availableSpace: Int, forceResize: Boolean) =
    views.fillVerticalSpace(availableSpace, forceResize)
