package app.ui

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

// The UiFactories builders in the form that takes the parent as the first argument.

fun createImageButton(parent: ViewGroup, @DrawableRes imageResId: Int) = parent.createImageButton(imageResId)

fun createLabel(parent: ViewGroup, @StringRes textResId: Int) = parent.createLabel(textResId)

fun createHeading(parent: ViewGroup, @StringRes textResId: Int) = parent.createHeading(textResId)

fun createSubtitle(parent: ViewGroup, @StringRes textResId: Int) = parent.createSubtitle(textResId)
