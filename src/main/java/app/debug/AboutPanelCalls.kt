package app.debug

import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.support.layoutWithGravity as placeWithGravity
import app.ui.createImageButton as imageButtonOf
import app.ui.createSubtitle as subtitleOf

// The named-argument forms AboutPanel calls.

internal fun ViewGroup.createImageButton(@DrawableRes resId: Int) = imageButtonOf(resId)

internal fun ViewGroup.createSubtitle(@StringRes resId: Int) = subtitleOf(resId)

/**
 * X and Y pass through as left and top.
 */
internal fun View.layoutWithGravity(X: Int, Y: Int, gravity: Int) = placeWithGravity(X, Y, gravity)

/**
 * The same as layoutWithGravity with START gravity.
 */
internal fun View.layoutAtStart(X: Int, Y: Int) = placeWithGravity(X, Y, android.view.Gravity.START)
