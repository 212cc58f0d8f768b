/*
 * Generic Gson envelope for API replies. Only data is public; it is filled from a "data" or
 * "result" key and stays null when both are missing.
 */
package app.alipay

import com.google.gson.annotations.SerializedName

class ResponseWrapper<T>(
    @SerializedName("status") private val status: Int = -1,
    @SerializedName("msg") private val msg: String? = null,
    @SerializedName(value = "data", alternate = ["result"]) val data: T? = null,
    @SerializedName(value = "code", alternate = ["errorCode"]) private val code: Int = -1,
    e: Throwable? = null
)
