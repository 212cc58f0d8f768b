package app.ui

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

// The UiFactories builders in the form that takes the parent as the first argument.

fun createImageButton(parent: ViewGroup, @DrawableRes imageResId: Int) = parent.createImageButton(imageResId)

fun createLabel(parent: ViewGroup, @StringRes textResId: Int) = parent.createLabel(textResId)

fun createHeading(parent: ViewGroup, @StringRes textResId: Int) = parent.createHeading(textResId)

fun createSubtitle(parent: ViewGroup, @StringRes textResId: Int) = parent.createSubtitle(textResId)

fun createLabel(parent: ViewGroup, @StringRes textResId: Int, @DrawableRes iconResId: Int) =
    parent.createLabel(textResId, iconResId)

/** The compiled default-argument form: the label is [height] tall, no icon. */
fun createLabel(parent: ViewGroup, @StringRes textResId: Int, height: Int, defaultsMask: Int) =
    parent.createLabel(textResId, iconSize = height)
