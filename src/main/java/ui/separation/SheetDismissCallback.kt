package ui.separation

/** The search sheet's name for [app.recordings.DismissCallback]. */
typealias SheetDismissCallback = app.recordings.DismissCallback
