package app.ui.main

import app.api.ApiClient
import app.media.FeatureFlags
import app.ui.support.DeviceIds

/**
 * 处理删除训练模型结果。
 */
internal suspend fun removeTrainModelResult(modelId: String) = ApiClient.coverApi.deleteTrain(modelId, DeviceIds.deviceId(), FeatureFlags.locale)
