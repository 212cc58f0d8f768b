package app.ui.main

import app.api.ApiClient
import http.MultipartRequest

/**
 * 提交生成请求并返回结果。
 */
internal suspend fun generateInternalResult(request: MultipartRequest.MultipartRequestBuilder) = ApiClient.coverApi.generateCover(request.build())
