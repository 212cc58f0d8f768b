/*
 * Builds one parameter map per event and sends it to three analytics sinks: LogStats, Firebase
 * Analytics and AppsFlyer. The map merges the caller's fields, attribution values from
 * AttributionData, an install-age flag, the shared VIP status and the device country. logEvent
 * only forwards to logEvent2, using the message as the value when no value is given. Firebase and
 * AppsFlyer are skipped when ContextProvider has no context, but LogStats still receives the
 * event.
 */
package app.analytics

import android.content.res.Resources
import android.os.Bundle
import app.attribution.AttributionData
import app.log.LogStats
import app.ui.support.MapHelper
import app.util.MapUtils
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydetro.common.ContextProvider

object EventLogger {
    /**
     * Shared mutable VIP state that every logEvent2 call reads as android_isvip.
     */
    @JvmField
    val vipStatus = UserVipStatus()

    @JvmStatic
    fun logEvent2(eventId: String, type: String? = null, source: String? = null, action: String? = null, value: String? = null) {
        // A linked map keeps keys in the order they are added below.
        val params = linkedMapOf<String, String?>()
        MapHelper.putValue(params, "type", type)
        MapHelper.putValue(params, "source", source)
        MapHelper.putValue(params, "action", action)
        MapHelper.putValue(params, "value", value)

        MapHelper.putValue(params, "media_source", AttributionData.get("media_source"))
        MapHelper.putValue(params, "campaign",AttributionData.get("campaign"))
        MapHelper.putValue(params, "install_time",AttributionData.get("install_time"))
        MapHelper.putValue(params, "adset",AttributionData.get("adset"))
        MapHelper.putValue(params, "adgroup", AttributionData.get("adgroup"))
        MapHelper.putValue(params, "appsflyer_id", AttributionData.get("appsflyer_id"))
        MapHelper.putValue(params, "user_source", AttributionData.get("user_source"))
        // abtest falls back to "default" when AttributionData has no value for it.
        MapHelper.putValue(params, "abtest", AttributionData.get("abtest") ?: "default")
        MapHelper.putValue(params, "login",AttributionData.get("login"))
    
        val deltaInstallTime = System.currentTimeMillis() - InstallInfo.installTime
        // 24 hours is 86,400,000 ms; an install made 23 h ago is tagged "new" and one made 25 h
        // ago is tagged "old".
        val oneDay = 24 * 60 * 60 * 1000L
        val installTimeStatus = if (deltaInstallTime < oneDay) "new" else "old"
        MapHelper.putValue(params, "android_isnew", installTimeStatus)
        MapHelper.putValue(params, "android_isvip", vipStatus.isVip)


    // 지역 추가
    val country = Resources.getSystem().configuration.locales[0].country
    // Uses the first locale of the system configuration, not the app's own resources.
    MapHelper.putValue(params, "country", country)

    LogStats.onEvent(eventId, params)
    ContextProvider.getContext()?.let { context ->
        val firebaseBundle = Bundle().apply {
            // Firebase receives type as content_type and source as item_id rather than under their
            // own names.
            params["type"]?.let { putString("content_type", it) } // type 맵핑
            params["source"]?.let { putString("item_id", it) }     // source 맵핑
        }
        val standardKeys  = setOf("type", "source")
        // Every other parameter is copied into the bundle under its original key.
        val otherParams = params.filterKeys { it !in standardKeys }
        otherParams.forEach { (k, v) -> firebaseBundle.putString(k, v) }
        FirebaseAnalytics.getInstance(context).logEvent(eventId, firebaseBundle)
    }
    ContextProvider.getContext()?.let { context ->
        AppsFlyerLib.getInstance().logEvent(context, eventId, MapUtils.toMap(params))
    }
}

    /**
     * Logs [name] like [logEvent2]; [logMsg], free text such as a ticket's "type#email#content",
     * is sent as the value when no value is given.
     */
    @JvmStatic
    fun logEvent(name: String, type: String? = null, source: String? = null, action: String? = null, value: String? = null, logMsg: String? = null) {
        logEvent2(name, type, source, action, value ?: logMsg)
    }
}
