package app.net

/**
 * A POST the SDK makes: to [getUrl] (by default its server URL), with [getCommonParams] in the
 * query string and [getBodyParams] as form fields, waiting at most [getTimeout] ms.
 */
abstract class BaseRequest {
    open fun getServerUrl(): String? = null

    /**
     * A null URL here makes HttpSender fail with an IOException.
     */
    open fun getUrl(): String? = getServerUrl()

    open fun getCommonParams(): Map<String, String> = emptyMap()

    open fun getBodyParams(): Map<String, String> = emptyMap()

    open fun getTimeout(): Int = 10_000
}
