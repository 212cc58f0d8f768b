package app.celebrity

/**
 * The celebrity voice match's view model under the name its record screen, pictures and metrics
 * use: one model per CyveToActivity, shared by all its views.
 */
typealias CyveToViewModel = CelebrityViewModel
