/*
 * Fetches one task's training status from the API and returns the raw response.
 */
package myvoice.fetch

import app.api.ApiClient
import app.media.FeatureFlags
import app.ui.support.DeviceIds

class QuerySuccessStatus(private val taskId: String) {
    suspend operator fun invoke() =
        ApiClient.api.getTrainStatus(taskId, true, DeviceIds.imei, FeatureFlags.keyFrom)
}
