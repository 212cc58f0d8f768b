package app.attribution

import com.tencent.mmkv.MMKV

/**
 * The install attribution (AppsFlyer conversion data: media_source, campaign, adset, adgroup,
 * install_time, appsflyer_id, ...) as stored under "attribution_<key>"; null when none was stored.
 */
object AttributionData {
    private const val PREFIX = "attribution_"

    @JvmStatic
    fun get(key: String): String? =
        runCatching { MMKV.defaultMMKV().getString(PREFIX + key, null) }.getOrNull()
}
