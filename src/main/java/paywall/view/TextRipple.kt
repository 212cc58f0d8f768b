package paywall.view

import android.widget.TextView
import app.ui.support.DrawableUtils

/** A text button's touch feedback: the ripple bounded by the text's own area. */
fun DrawableUtils.applyTextRipple(view: TextView) = applySelectableBackground(view)
