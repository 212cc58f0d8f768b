package app.ui.main

import app.api.ApiClient
import app.media.FeatureFlags
import app.ui.support.DeviceIds

/**
 * 返回训练列表结果。
 */
internal suspend fun fetchTrainListResult() = ApiClient.coverApi.getTrainList(DeviceIds.deviceId(), FeatureFlags.locale)
