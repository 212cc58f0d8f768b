/*
 * Styles a format entry as a centred white 20 sp label with weight 600 and 68 dp side padding. Its
 * background is a state list built from a transparent drawable and a rounded, pin-coloured chip
 * with a 22 dp radius, inset by 22 dp. Clicks go through a debounced listener that selects the
 * item in the layout.
 */
package app.export.format

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import com.cydetro.ralnerix.R
import app.ui.support.DrawableUtils
import app.ui.support.applyInset
import app.ui.support.createStateList
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.setFontWeight
import app.ui.support.setOnDebouncedClickListener

internal fun textViewFactory(item: ExportFormatLayout.Format, layout: ExportFormatLayout): (TextView) -> Unit = { textView ->
    textView.setPadding(dpToPx(68), 0, dpToPx(68), 0)
    textView.gravity = Gravity.CENTER
    textView.textSize = 20f
    textView.setFontWeight(600)
    textView.text = item.name
    textView.setTextColor(Color.WHITE)

    val transparentState = ColorDrawable(Color.TRANSPARENT)
    val chipState = GradientDrawable().apply {
        cornerRadius = dpToPxFloat(22)
        setColor(textView.getColorCompat(R.color.pin))
    }
    val drawable = DrawableUtils.createStateList(textView, transparentState, chipState)
    textView.background = DrawableUtils.applyInset(drawable, textView.context, dpToPxFloat(22))

    textView.setOnDebouncedClickListener(ItemClickHandler(layout, item))
}
