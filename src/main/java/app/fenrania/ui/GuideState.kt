package app.fenrania.ui

/**
 * The steps of the custom-voice screen: the method guide, the upload list, the pasted links and
 * the name-and-avatar step.
 */
enum class GuideState { GUIDE, UPLOAD, PASTE, EDIT }
