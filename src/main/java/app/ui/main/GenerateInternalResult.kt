package app.ui.main

import app.api.ApiClient
import okhttp3.MultipartBody

/**
 * 提交生成请求并返回结果。
 */
internal suspend fun generateInternalResult(request: MultipartBody.Builder) = ApiClient.coverApi.generateCover(request.build())
