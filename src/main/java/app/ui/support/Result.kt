package app.ui.support

import com.google.gson.annotations.SerializedName

/**
 * The answer of one API call: the server's envelope `{code, msg, data}` as Gson reads it, or a
 * loading marker / a local failure made by the callers of the API (app.api.ApiExecutor).
 * Code 0 is the server's success. The callers read it both as properties and as calls, so both are here.
 */
class Result<T>(
    @SerializedName("code") private val code: Int = 0,
    @SerializedName(value = "msg", alternate = ["message"]) private val msg: String? = null,
    @SerializedName(value = "data", alternate = ["result"]) val data: T? = null,
    /** [STATUS_DONE] for an answer, [STATUS_LOADING] while the call runs, [STATUS_FAILED] when it never got one. */
    @Transient val status: Int = STATUS_DONE,
) {
    /**
     * The JVM name keeps the getter from clashing with fun isLoading() below; the same applies to
     * success.
     */
    @get:JvmName("loading")
    val isLoading: Boolean get() = status == STATUS_LOADING

    /**
     * Needs both a received answer and code 0. A local failure is never a success, even with code
     * 0.
     */
    @get:JvmName("success")
    val isSuccess: Boolean get() = status == STATUS_DONE && code == SUCCESS_CODE

    /**
     * A call still loading counts as neither success nor failure.
     */
    val isFailure: Boolean get() = !isLoading && !isSuccess
    val isError: Boolean get() = isFailure

    val value: T? get() = data
    /**
     * Empty when the server sent no msg or message.
     */
    val message: String get() = msg ?: ""

    fun isLoading(): Boolean = isLoading
    fun isSuccess(): Boolean = isSuccess
    fun code(): Int = code
    fun data(): T? = data

    /** The data of a successful answer, else null. */
    fun getOrNull(): T? = if (isSuccess) data else null

    /** Runs [action] with the data when the call succeeded; returns this answer. */
    inline fun onSuccess(action: (T?) -> Unit): Result<T> {
        // action can get null when a successful answer has no data.
        if (isSuccess) action(data)
        return this
    }

    override fun toString(): String = "Result(status=$status, code=$code, msg=$msg, data=$data)"

    companion object {
        /**
         * status and code are separate: status is set locally, and code comes from the server or
         * the HTTP status.
         */
        const val SUCCESS_CODE = 0
        const val STATUS_DONE = 0
        const val STATUS_FAILED = -1
        const val STATUS_LOADING = -2

        /**
         * Carries no code, message or data.
         */
        @JvmStatic fun <T> loading(): Result<T> = Result(status = STATUS_LOADING)

        /** A call that got no usable answer: [code] is the HTTP status, or -1 without one. */
        @JvmStatic fun <T> failure(code: Int, message: String?): Result<T> =
            Result(code = code, msg = message, status = STATUS_FAILED)
    }
}
