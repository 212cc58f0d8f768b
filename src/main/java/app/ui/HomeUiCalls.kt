package app.ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.support.DrawableUtils
import app.ui.support.dpToPx
import com.cydetro.ralnerix.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The page's main action: a full-width 52dp pill with the brand gradient. It is not added here:
 * the page pins it over its frame.
 */
fun ViewGroup.primaryButton(@StringRes textResId: Int): TextView =
    createLabel(textResId, iconSize = dpToPx(52), attachToParent = false).apply {
        DrawableUtils.applyGradientBackground(this, dpToPx(26).toFloat(), resources.getIntArray(R.array.continue_button_gradient))
    }

/** A disabled button is dimmed and takes no clicks. */
fun setButtonEnabled(button: TextView, enabled: Boolean) = button.applyDisabledOverlay(enabled)

fun showBottomSheet(content: DismissCallbackDialog): BottomSheetDialog = content.showBottomSheet()

/** Closes the dialog or sheet this content is shown in. */
fun DismissCallbackDialog.dismiss() = invokeDismissCallback()
