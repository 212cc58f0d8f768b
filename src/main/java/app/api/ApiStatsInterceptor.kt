package app.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Consumes the `api:<tag>` header every CoverApi method carries: strips it before the request
 * goes out and reports the call (tag, timing, outcome, the status fields of the record answered)
 * through [ApiEventLogger]. Untagged requests pass untouched.
 */
class ApiStatsInterceptor : Interceptor {

    sealed class Outcome(val desc: String) {
        /** The server answered with code 0. */
        object Success : Outcome("success")
        /** The server answered, but with an HTTP error or a non-zero code. */
        object Failure : Outcome("failure")
        /** No answer: the connection failed. */
        object Error : Outcome("error")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val api = request.header(HEADER) ?: return chain.proceed(request)
        val sent = request.newBuilder().removeHeader(HEADER).build()
        val start = System.currentTimeMillis()
        val forms = formsOf(sent)
        val extras = LinkedHashMap<String, String>()
        ApiEventLogger.commonKeys.forEach { key -> forms.get(key)?.takeIf { it.isJsonPrimitive }?.let { extras[key] = it.asString } }

        val response = try {
            chain.proceed(sent)
        } catch (e: IOException) {
            report { ApiEventLogger.logApiCall(api, start, Outcome.Error, e.message ?: e.javaClass.simpleName, forms, null, extras) }
            throw e
        }
        if (!response.isSuccessful) {
            report { ApiEventLogger.logApiCall(api, start, Outcome.Failure, "HTTP ${response.code}", forms, null, extras) }
            return response
        }
        report {
            val body = JsonParser.parseString(response.peekBody(MAX_PEEK).string()).asJsonObject
            val code = body.get("code")?.asInt ?: 0
            if (code != 0) {
                val msg = body.get("msg")?.takeIf { it.isJsonPrimitive }?.asString
                ApiEventLogger.logApiCall(api, start, Outcome.Failure, "code $code: $msg", forms, null, extras)
            } else {
                val data = body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                val state = if (api in ApiEventLogger.statusKeys && data != null) statusOf(data) else null
                ApiEventLogger.logApiCall(api, start, Outcome.Success, null, forms, state, extras)
            }
        }
        return response
    }

    /** Stats never break a call. */
    private inline fun report(block: () -> Unit) {
        try { block() } catch (_: Exception) { }
    }

    /** The form fields of a form body, or else the query parameters. */
    private fun formsOf(request: Request): JsonObject {
        val forms = JsonObject()
        val body = request.body
        if (body is FormBody) {
            for (i in 0 until body.size) forms.addProperty(body.name(i), body.value(i))
        } else {
            val url = request.url
            for (i in 0 until url.querySize) forms.addProperty(url.queryParameterName(i), url.queryParameterValue(i))
        }
        return forms
    }

    /** The status fields ApiEventLogger reports, read off the answered record. */
    private fun statusOf(data: JsonObject): LinkedHashMap<String, String> {
        val state = LinkedHashMap<String, String>()
        fun copy(from: String, to: String = from) {
            data.get(from)?.takeIf { it.isJsonPrimitive }?.let { state[to] = it.asString }
        }
        copy("generationId"); copy("generationStatus"); copy("processStatus"); copy("trainId")
        copy("separationId"); copy("separationStatus"); copy("processId")
        copy("status", "generationStatus")
        // A generation failure gives its reason as a JSON string with a "code".
        data.get("statusReason")?.takeIf { it.isJsonPrimitive }?.let { reason ->
            runCatching { JsonParser.parseString(reason.asString).asJsonObject.get("code") }
                .getOrNull()?.let { state["errorCode"] = it.asString }
        }
        return state
    }

    private companion object {
        const val HEADER = "api"
        const val MAX_PEEK = 1L shl 20
    }
}
