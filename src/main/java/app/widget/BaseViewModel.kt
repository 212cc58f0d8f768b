package app.widget

/**
 * The voice tests' view models (app.record.RecordViewModel) build on the record screen's: the
 * recorder, its start/pause/resume/stop toggle, the elapsed time and the saved file.
 */
typealias BaseViewModel = RecordViewModel
