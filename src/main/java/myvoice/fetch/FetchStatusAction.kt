package myvoice.fetch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.api.ApiClient
import app.api.safeApiCall
import app.ui.support.Result
import app.media.FeatureFlags
import app.ui.support.DeviceIds
import app.ralnerix.room.isGenerating
import app.ralnerix.room.isSuccess
import app.ui.support.launchInLifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils

class FetchStatusAction(
    private val viewModel: MyVoiceViewModel,
    private val taskId: String
) {
    suspend fun run() {
        val result = safeApiCall {
            ApiClient.api.getTrainStatus(taskId, true, DeviceIds.imei, FeatureFlags.keyFrom)
        }
        val record = result.value
        // A failed call shows a network error toast on the main thread. A call that got no answer
        // keeps the voice for the next poll; an error answer deletes it, as an unknown status does.
        if (result.isError) {
            withContext(Dispatchers.Main) {
                ToastUtils.show(R.string.load_failure_neterror_tip)
            }
            if (result.status != Result.STATUS_FAILED) viewModel.deleteVoice(taskId)
        } else if (record != null && (record.isGenerating() || record.isSuccess())) {
            if (record.isSuccess()) {
                // Fetch the status again if the success update did not go through
                if (!viewModel.updateVoice(taskId)) {
                    viewModel.launchInLifecycleScope { FetchStatusAction(viewModel, taskId).run() }
                }
            }
        } else {
            viewModel.deleteVoice(taskId)
        }
    }
}
