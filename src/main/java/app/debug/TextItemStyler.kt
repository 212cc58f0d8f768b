/*
 * Reusable styling for menu button rows: white 16sp text, start-aligned and vertically centred. It
 * adds 16dp side padding and a 14dp gap beside the compound drawables.
 */
package app.debug

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.ui.support.dpToPx

object TextItemStyler : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        // Relative padding swaps the start and end sides in right-to-left layouts.
        view.setPaddingRelative(dpToPx(16), 0, dpToPx(16), 0)
        view.textSize = 16f
        view.compoundDrawablePadding = dpToPx(14)
        view.setTextColor(Color.WHITE)
    }
}
