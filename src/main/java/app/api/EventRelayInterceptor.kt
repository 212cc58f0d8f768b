package app.api

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * CoverApi names the event relay with an absolute URL on [RELAY_HOST]; this sends those calls to
 * the relay base URL setting instead, keeping path and query.
 */
class EventRelayInterceptor(private val relayBaseUrl: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host != RELAY_HOST) return chain.proceed(request)
        val relay = relayBaseUrl().toHttpUrl()
        val url = request.url.newBuilder().scheme(relay.scheme).host(relay.host).port(relay.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val RELAY_HOST = "market.example"
    }
}
