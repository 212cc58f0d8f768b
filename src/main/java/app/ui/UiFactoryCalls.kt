package app.ui

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.widget.TextViewHolder
import com.cydetro.ralnerix.R

// The UiFactories builders in the form that takes the parent as the first argument, under their
// shorter names, and the labels and buttons built on them.

fun createImageButton(parent: ViewGroup, @DrawableRes imageResId: Int) = parent.createImageButton(imageResId)

/**
 * Same label as the receiver form; the parent form is used from call sites that hold the parent as
 * an argument.
 */
fun createLabel(parent: ViewGroup, @StringRes textResId: Int) = parent.createLabel(textResId)

fun createHeading(parent: ViewGroup, @StringRes textResId: Int) = parent.createHeading(textResId)

fun createSubtitle(parent: ViewGroup, @StringRes textResId: Int) = parent.createSubtitle(textResId)

fun createLabel(parent: ViewGroup, @StringRes textResId: Int, @DrawableRes iconResId: Int) =
    parent.createLabel(textResId, iconResId)

/** The compiled default-argument form: the label is [height] tall, no icon. */
fun createLabel(parent: ViewGroup, @StringRes textResId: Int, height: Int, defaultsMask: Int) =
    parent.createLabel(textResId, iconSize = height)

fun ViewGroup.imageButton(@DrawableRes imageResId: Int) = createImageButton(imageResId)

fun ViewGroup.subtitle(@StringRes textResId: Int) = createSubtitle(textResId)

/** A plain text view that [init] fills in, added to [parent]. */
fun createLabel(parent: ViewGroup, init: TextView.() -> Unit): TextViewHolder =
    createLabel(parent, WRAP_CONTENT, WRAP_CONTENT, init)

/**
 * The height wraps the text; width is in pixels or a LayoutParams constant.
 */
fun createLabel(parent: ViewGroup, width: Int, init: TextView.() -> Unit): TextViewHolder =
    createLabel(parent, width, WRAP_CONTENT, init)

fun createLabel(parent: ViewGroup, width: Int, height: Int, init: TextView.() -> Unit): TextViewHolder =
    ViewFactory.createLabelHolder(width, height, parent, init, true)

/**
 * The page's main action: a full-width 52dp pill with the brand gradient. It is not added here:
 * the page pins it over its frame.
 */
fun ViewGroup.primaryButton(@StringRes textResId: Int): TextView =
    createLabel(textResId, iconSize = dpToPx(52), attachToParent = false).apply {
        // A 26dp radius is half of the 52dp height, so both ends are fully round.
        DrawableUtils.applyGradientBackground(this, dpToPx(26).toFloat(), resources.getIntArray(R.array.continue_button_gradient))
    }

/** A disabled button is dimmed and takes no clicks. */
fun setButtonEnabled(button: TextView, enabled: Boolean) = button.applyDisabledOverlay(enabled)
