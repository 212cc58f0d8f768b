package app.fenrania.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.ui.createLabel
import app.ui.support.layoutWithGravity
import app.widget.TextViewHolder

// The named-argument forms of the view helpers that the custom-voice views call. The callers
// import app.ui.support.layoutWithGravity and app.ui.createLabel, whose positional forms take
// precedence; these are reached only by the argument names below.

/** Places the view at [y], centred across its parent. */
@JvmName("layoutAtY")
internal fun View.layoutWithGravity(y: Int) = layoutWithGravity(0, y, Gravity.CENTER_HORIZONTAL)

/**
 * Takes the same parameters as the imported form, and the JVM name keeps the two signatures apart
 * in bytecode.
 */
@JvmName("layoutAtLeftTop")
internal fun View.layoutWithGravity(left: Int, top: Int, horizontalGravity: Int) =
    layoutWithGravity(left, top, horizontalGravity)

/**
 * Passes the resource as textResId, the named argument of the imported createLabel.
 */
internal fun ViewGroup.createLabel(@StringRes text: Int): TextViewHolder = createLabel(textResId = text)
