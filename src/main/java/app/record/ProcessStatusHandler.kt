/*
 * Handles the answer to the upload made by submitRecording and starts the status polling that
 * ProcessResultHandler continues. A settled failure sets uploadState to 3. A success carrying a
 * processId waits 2 seconds and sends the first status request into processResult. A success
 * without a processId also sets 3.
 */
package app.record

import kotlinx.coroutines.delay
import app.api.ApiClient
import app.api.ApiExecutor
import app.media.FeatureFlags
import app.media.setValueOnMainThread
import app.ui.support.DeviceIds
import app.ui.support.Result

internal class ProcessStatusHandler(
    private val activity: VoiceMatchActivity
) : Function1<Result<ImageItemList>?, Unit> {
    override fun invoke(resource: Result<ImageItemList>?) {
        if (resource == null) return

        // A loading Result on either branch leaves uploadState unchanged, so the 1 set before the
        // upload stays until the request settles.
        when (resource.isSuccess) {
            false -> {
                if (!resource.isLoading) {
                    setValueOnMainThread(activity.viewModel.uploadState, 3)
                }
            }
            true -> {
                if (resource.isLoading) return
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
        }
    }
}
