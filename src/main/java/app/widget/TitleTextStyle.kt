/*
 * Styles a TextView as the record panel title: its text, colour, 18sp size and weight 600.
 */
package app.widget

import android.widget.TextView
import app.ui.support.setFontWeight
import com.cydetro.ralnerix.R

val TitleTextStyle = { view: TextView ->
    view.setText(R.string.record_panel_title)
    view.setTextColor(0xFFFFFFFF.toInt())
    view.textSize = 18f
    view.setFontWeight(600)
}
