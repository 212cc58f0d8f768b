package app.net

import org.apache.http.HttpVersion
import org.apache.http.entity.BasicHttpEntity
import org.apache.http.message.BasicHttpResponse
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Sends a [BaseRequest] as a form POST and hands back the status and body as an HttpResponse. */
class HttpSender {
    @Throws(IOException::class)
    fun send(request: BaseRequest): BasicHttpResponse {
        val base = request.getUrl() ?: throw IOException("no URL for ${request.javaClass.simpleName}")
        val query = encode(request.getCommonParams())
        // Common params join an existing query with & or start one with ?. For example,
        // ".../log?a=1" plus b=2 gives ".../log?a=1&b=2".
        val url = if (query.isEmpty()) base else base + (if ('?' in base) "&" else "?") + query
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = request.getTimeout()
            connection.readTimeout = request.getTimeout()
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            connection.outputStream.use { it.write(encode(request.getBodyParams()).toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // From 400 on the body comes from errorStream, which can be null. A missing body gives
            // an empty array.
            val body = (if (code >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
            val response = BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.responseMessage ?: "")
            response.entity = BasicHttpEntity().apply {
                content = ByteArrayInputStream(body)
                contentLength = body.size.toLong()
            }
            return response
        } finally {
            // The body is already copied into memory, so the returned entity stays readable after
            // disconnect.
            connection.disconnect()
        }
    }

    private fun encode(params: Map<String, String?>): String =
        params.entries.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v ?: "", "UTF-8")
        }
}
