package app.record

/**
 * Follows [VoiceMatchViewModel.uploadState] on the test screen: 1 (uploading and matching) shows the
 * analysing screen (onRecordingStarted), 2 (done) the result (onRecordingStopped), 3 (failed)
 * takes the user back to the recorder (onRecordingCancelled); 0 leaves the recorder showing.
 */
internal class UploadStateHandler(
    private val activity: VoiceMatchActivity
) : Function1<Int, Unit> {
    override fun invoke(state: Int) {
        when (state) {
            1 -> activity.onRecordingStarted()
            2 -> activity.onRecordingStopped()
            3 -> activity.onRecordingCancelled()
        }
    }
}
