package app.pager

import android.view.View
import app.ui.support.setMargins as applyMargins

/** Sets the margins and hands the view back, so the dismiss button's set-up chains. */
internal fun <T : View> T.setMargins(left: Int, top: Int, right: Int, bottom: Int): T =
    apply { applyMargins(left, top, right, bottom) }
