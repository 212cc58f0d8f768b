package util

/** URL building for the SDK's requests. */
object HttpUtil {
    /** A base URL and a path joined with exactly one "/", e.g. "http://h:1" + "/yaid/create". */
    @JvmStatic
    fun appendBoth(sb: StringBuilder, base: String?, path: String?): String {
        val left = base.orEmpty().trimEnd('/')
        val right = path.orEmpty().trimStart('/')
        return sb.append(left).append('/').append(right).toString()
    }
}
