/*
 * Toggles recording each time isReady is set to true; false is ignored.
 */
package app.record

internal class RecordToggleHandler(
    private val activity: VoiceMatchActivity
) : Function1<Boolean, Unit> {
    override fun invoke(passed: Boolean) {
        if (passed) activity.viewModel.toggleRecording()
    }
}
