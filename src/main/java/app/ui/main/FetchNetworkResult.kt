package app.ui.main

import app.api.ApiClient
import app.media.FeatureFlags

/**
 * 返回网络请求结果。
 */
internal suspend fun fetchNetworkResult(input: String) = ApiClient.coverApi.getTags(input, FeatureFlags.locale)
