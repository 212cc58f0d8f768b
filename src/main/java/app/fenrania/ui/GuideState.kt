package app.fenrania.ui

import androidx.lifecycle.MutableLiveData

/**
 * The steps of the custom-voice screen: the method guide, the upload list, the pasted links and
 * the name-and-avatar step.
 */
enum class GuideState { GUIDE, UPLOAD, PASTE, EDIT }

/** The upload list's name for the same steps. */
typealias CustomVoiceStep = GuideState

/** The upload list's name for [CustomVoiceViewModel.guideState]. */
val CustomVoiceViewModel.currentStep: MutableLiveData<GuideState>
    get() = guideState

/** Moves the step on; called on the main thread. */
fun MutableLiveData<GuideState>.update(step: GuideState) {
    value = step
}
