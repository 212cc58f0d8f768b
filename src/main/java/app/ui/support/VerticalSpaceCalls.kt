package app.ui.support

import android.view.View

/** The sequence-first form of [Sequence.fillVerticalSpace], as the paywall calls it. */
fun fillVerticalSpace(views: Sequence<View>, availableSpace: Int, forceResize: Boolean) =
    views.fillVerticalSpace(availableSpace, forceResize)
