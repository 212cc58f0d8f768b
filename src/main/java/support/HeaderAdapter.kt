package support

import app.ui.support.ViewAdapter

/** The my-voice page's header row (the two test cards) in its list: one fixed row holding a built view. */
typealias HeaderAdapter = ViewAdapter
