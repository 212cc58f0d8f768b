/*
 * OkHttp interceptor that adds device and product parameters to outgoing requests. A URL
 * containing the payment-status path gets imei and keyfrom query parameters whatever its method.
 * Any other request that is not a POST, or that has a JSON or multipart body, passes through
 * unchanged. Every remaining POST is rebuilt as a form body that starts with the four common
 * fields, followed by the original form fields.
 */
package app.api

import app.analytics.getVersionName
import app.base.BaseApp
import app.media.FeatureFlags
import app.ui.support.DeviceIds
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response

/**
 * Adds common parameters to all POST requests (except JSON and multipart bodies).
 * Required params: keyfrom, product, model, imei
 */
class CommonParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Add common params to thirdparty-payment-user-status request
        if (originalRequest.url.toString().contains("thirdparty-payment-user-status")) {
            // Here keyfrom is built from the app's product name and version name, so product "x"
            // at version "1.2" gives "x.1.2.android"; it is not FeatureFlags.keyfrom, which form
            // bodies use.
            val newUrl = originalRequest.url.newBuilder()
                .addQueryParameter("imei", DeviceIds.imeiForUrl())
                .addQueryParameter(
                    "keyfrom", "${BaseApp.getInstance().getProductName()}.${getVersionName(BaseApp.getInstance())}.android"
                )
                .build()
            val newRequest = originalRequest.newBuilder()
                .url(newUrl)
                .build()
            return chain.proceed(newRequest)
        }

        // Only handle POST requests
        if (originalRequest.method != "POST") {
            return chain.proceed(originalRequest)
        }

        // Only the part after the slash is compared, so "application/json; charset=utf-8" matches;
        // a POST with no body gives null and goes on to be rebuilt.
        val mediaType = originalRequest.body?.contentType()?.subtype
        if (mediaType == "json") {
            return chain.proceed(originalRequest)
        }
        if (originalRequest.body is MultipartBody) {
            return chain.proceed(originalRequest)
        }

        // Build an OkHttp FormBody with common params first, then copy the original body fields
        val newBody = FormBody.Builder().apply {
            // The common fields come first, and FormBody keeps duplicate names, so an original
            // field such as "imei" is sent a second time after them.
            add("keyfrom", FeatureFlags.keyfrom)
            add("product", FeatureFlags.product)
            add("model", DeviceIds.model())
            add("imei", DeviceIds.imei())

            if (originalRequest.body is FormBody) {
                val sourceBody = originalRequest.body as FormBody
                for (i in 0 until sourceBody.size) {
                    val key = sourceBody.name(i)
                    // Any incoming "business" value is replaced with FeatureFlags.businessValue,
                    // while keeping its position among the original fields.
                    if(key == "business") {
                        add(key, FeatureFlags.businessValue)
                    } else {
                        add(key, sourceBody.value(i))
                    }
                }
            }
        }.build()

        // The rebuilt request keeps the original URL and headers and swaps in only the new form
        // body.
        val newRequest = originalRequest.newBuilder()
            .method("POST", newBody)
            .build()

        return chain.proceed(newRequest)
    }
}
