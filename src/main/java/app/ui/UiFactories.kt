/*
 * Extension helpers that build the app's common widgets through ViewFactory with this package's
 * stylers: a 44 dp close image button, a label, a heading chosen by FeatureFlags.headingGradient,
 * and a subtitle. applyDisabledOverlay switches a TextView's enabled state together with a dark
 * foreground.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import app.media.FeatureFlags
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.widget.TextViewHolder

fun ViewGroup.createImageButton(
    @DrawableRes imageResId: Int
): AppCompatImageView {
    return ViewFactory.createImageView(
        this,
        width = dpToPx(44),
        height = dpToPx(44),
        init = ImageViewStyler(imageResId),
        defaultsMask = 4
    )
}

fun ViewGroup.createLabel(
    @StringRes textResId: Int,
    @DrawableRes iconResId: Int = 0,
    iconSize: Int = dpToPx(44),
    attachToParent: Boolean = true
): TextViewHolder {
    // The label's height is iconSize, the same value LabelStyler receives for its background.
    return ViewFactory.createLabelHolder(
        ViewGroup.LayoutParams.MATCH_PARENT,
        iconSize,
        this,
        LabelStyler(textResId, iconResId, iconSize),
        attachToParent
    )
}

fun TextView.applyDisabledOverlay(enabled: Boolean) {
    isEnabled = enabled
    // A disabled view gets a semi-transparent black foreground over its content, and enabling
    // removes it.
    foreground = if (enabled) {
        null
    } else {
        GradientDrawable().apply {
            setColor(Color.parseColor("#B2000000"))
        }
    }
}

fun ViewGroup.createHeading(
    @StringRes textResId: Int
): TextViewHolder {
    // With the flag on, GradientTextStyler does the styling; otherwise the heading is 44 dp tall
    // and styled by HeadingTextStyler.
    return if (FeatureFlags.headingGradient) {
        ViewFactory.createTextHolder(
            this,
            width = 0,
            height = 0,
            init = GradientTextStyler(textResId),
            defaultsMask = 7
        )
    } else {
        ViewFactory.createTextHolder(
            this,
            width = 0,
            height = dpToPx(44),
            init = HeadingTextStyler(textResId),
            defaultsMask = 5
        )
    }
}

fun ViewGroup.createSubtitle(
    @StringRes textResId: Int
): TextViewHolder {
    return ViewFactory.createTextHolder(
        this,
        width = ViewGroup.LayoutParams.WRAP_CONTENT,
        height = dpToPx(44),
        init = TitleTextStyler(textResId),
        defaultsMask = 4
    )
}
