package app.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.ui.support.ViewFactory
import app.widget.TextViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog

// The UiFactories builders and the show helpers in the forms the more page's screens call.

fun ViewGroup.imageButton(@DrawableRes imageResId: Int) = createImageButton(imageResId)

fun ViewGroup.subtitle(@StringRes textResId: Int) = createSubtitle(textResId)

/** A plain text view that [init] fills in, added to [parent]. */
fun createLabel(parent: ViewGroup, init: TextView.() -> Unit): TextViewHolder =
    createLabel(parent, WRAP_CONTENT, WRAP_CONTENT, init)

fun createLabel(parent: ViewGroup, width: Int, init: TextView.() -> Unit): TextViewHolder =
    createLabel(parent, width, WRAP_CONTENT, init)

fun createLabel(parent: ViewGroup, width: Int, height: Int, init: TextView.() -> Unit): TextViewHolder =
    ViewFactory.createLabelHolder(width, height, parent, init, true)

/**
 * Shows [content] in a bottom sheet whose container takes [backgroundRes] (transparent lets the
 * content's own rounded background show); [cancelable] says whether Back and outside taps close it.
 */
fun showBottomSheet(content: DismissCallbackDialog, cancelable: Boolean, @ColorRes backgroundRes: Int): BottomSheetDialog =
    content.showBottomSheet().also {
        it.setCancelable(cancelable)
        (content.parent as? View)?.setBackgroundResource(backgroundRes)
    }

/** Shows [content] in the app's default dialog. */
fun showDialog(content: DismissCallbackDialog): AlertDialog = content.showDialogWithDefaults()
