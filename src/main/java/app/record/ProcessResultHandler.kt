/*
 * Polls the timbre-matching job until it settles. Each Result that reaches processResult either
 * ends the poll or starts the next status request. A completed result goes into closestTimbre and
 * sets uploadState to 2. A processing result with a processId waits 2 seconds and requests the
 * status again into processResult, which this same handler observes, so the loop repeats. Every
 * other case sets uploadState to 3.
 */
package app.record

import kotlinx.coroutines.delay
import app.api.ApiClient
import app.api.ApiExecutor
import app.media.FeatureFlags
import app.media.setValueOnMainThread
import app.ui.support.DeviceIds
import app.ui.support.Result

internal class ProcessResultHandler(
    private val activity: VoiceMatchActivity
) : Function1<Result<ImageItemList>?, Unit> {
    override fun invoke(resource: Result<ImageItemList>?) {
        if (resource == null) return

        when {
            // Loading results are skipped, so an in-flight request never changes uploadState.
            resource.isLoading -> return
            // Checked before isProcessing, so data flagged both ways counts as completed.
            resource.data?.isCompleted == true -> {
                setValueOnMainThread(activity.viewModel.closestTimbre, resource.data)
                setValueOnMainThread(activity.viewModel.uploadState, 2)
            }
            resource.data?.isProcessing == true -> {
                val processId = resource.data?.processId
                if (processId != null) {
                    ApiExecutor.launchRequest(activity.viewModel, activity.viewModel.processResult) {
                        delay(2000L)
                        val deviceId = DeviceIds.getDeviceId()
                        val channel = FeatureFlags.keyFrom
                        return@launchRequest ApiClient.coverApi.getClosestTimbreStatus(processId, deviceId, channel, true)
                    }
                } else {
                    setValueOnMainThread(activity.viewModel.uploadState, 3)
                }
            }
            else -> {
                setValueOnMainThread(activity.viewModel.uploadState, 3)
            }
        }
    }
}
