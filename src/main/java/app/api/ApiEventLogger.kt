/*
 * Builds one flat string map describing a finished API call and passes it, with a JSON failure
 * trace, to doEvent under "legacy_server". The map holds the API name, timing, outcome label, a
 * network label, an ID read from MMKV and the caller's extras. For a successful call to one of the
 * job endpoints it also holds selected fields of the result state. getNetWorkType classifies the
 * active connection as an integer code, and logApiCall turns that code back into a readable label.
 */
package app.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.cydetro.common.ContextProvider
import com.tencent.mmkv.MMKV

object ApiEventLogger {

    /**
     * Integer network codes used only inside this object; logApiCall maps each to a label, and any
     * value not listed there, including NetWork_UNKNOWN, becomes "unknown".
     */
    private const val NetWork_NO = -1
    private const val NetWork_WIFI = 0
    private const val NetWork_WAP = 1
    private const val NetWork_2G = 2
    private const val NetWork_3G = 3
    private const val NetWork_4G = 4
    private const val NetWork_UNKNOWN = 11

    val commonKeys = listOf("keyfrom", "product", "model", "imei")
    /**
     * The names listed here are the same API names that logApiCall's success branch matches on.
     */
    val statusKeys = listOf(
        "closest-timbre",
        "closest-timbre-status",
        "generate",
        "generation-status",
        "separation-request",
        "separation-status",
        "train",
        "train-status",
    )

    fun logApiCall(
        api: String,
        startTimeStamp: Long,
        result: ApiStatsInterceptor.Outcome,
        failMessage: String? = null,
        forms: JsonElement,
        resultState: LinkedHashMap<String, String>? = null,
        extraParams: LinkedHashMap<String, String>,
    ) {
        val params = HashMap<String, String>().apply {
            put("api", api)
            // Elapsed time is measured when this method runs, so a call started at 1000 and logged
            // at 1450 records "450".
            put("responseTime", (System.currentTimeMillis() - startTimeStamp).toString())
            put("startTime", startTimeStamp.toString())
            put("result", result.desc)
            put(
                "network", when (getNetWorkType(ContextProvider.getContext())) {
                    NetWork_NO -> "network disable"
                    NetWork_WIFI -> "wifi"
                    NetWork_WAP -> "wap"
                    NetWork_2G -> "2G"
                    NetWork_3G -> "3G"
                    NetWork_4G -> "4G"
                    else -> "unknown"
                }
            )
            // A missing or null stored value becomes an empty string, so "afid" is always present.
            val appsflyerId = MMKV.defaultMMKV().getString("appsflyer_id", "") ?: ""
            put("afid", appsflyerId)
            // Extras are added after the fixed keys, so an extra named "api" or "network" replaces
            // the computed value, while the result-state keys written below replace any matching
            // extras.
            putAll(extraParams)
            // Result-state fields are added only on success; each endpoint pair reads its own
            // keys, a missing key or a null resultState gives "", and an API name not listed here
            // adds nothing.
            if (result is ApiStatsInterceptor.Outcome.Success) {
                when (api) {
                    "generation-status", "generate" -> {
                        put("generationId", resultState?.get("generationId") ?: "")
                        put("generationStatus", resultState?.get("generationStatus") ?: "")
                        // Reads back the status just stored, so "errorCode" appears only when the
                        // status is exactly "FAILURE", and it defaults to "None".
                        if (get("generationStatus") == "FAILURE") {
                            put("errorCode", resultState?.get("errorCode") ?: "None")
                        }
                    }
                    "train-status", "train" -> {
                        put("processStatus", resultState?.get("processStatus") ?: "")
                        put("trainId", resultState?.get("trainId") ?: "")
                    }
                    "separation-status", "separation-request" -> {
                        put("separationId", resultState?.get("separationId") ?: "")
                        put("separationStatus", resultState?.get("separationStatus") ?: "")
                    }
                    "closest-timbre-status", "closest-timbre" -> {
                        put("processId", resultState?.get("processId") ?: "")
                        // The closest-timbre endpoints report their status under the same
                        // "generationStatus" key as the generation endpoints.
                        put("generationStatus", resultState?.get("generationStatus") ?: "")
                    }
                }
            }
        }

        // The form data is serialized only when a failure message is given, so successful calls
        // never carry the request forms.
        val failureDetails = HashMap<String, String>().apply {
            if (failMessage != null) {
                put("failMessage", failMessage)
                put("forms", forms.toString())
            }
        }

        // Gson serializes the map as a JSON object, so a call without a failure message logs "{}"
        // as its trace.
        val trace = Gson().toJson(failureDetails)
        params["trace"] = trace
        // The event ID is set after the extras have been merged, so an extra with the same key
        // cannot replace it.
        params["event_id"] = "yd_api_call"
        doEvent("legacy_server", params)
    }

    /**
     * Classifies the active connection. Without a context the type is unknown;
     * without a usable network it is [NetWork_NO].
     */
    private fun getNetWorkType(context: Context?): Int {
        if (context == null) return NetWork_UNKNOWN
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return NetWork_NO
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return NetWork_NO
        return when {
            // Wi-Fi is checked before cellular, so a network that reports both transports is
            // labelled Wi-Fi.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetWork_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // A missing telephony service leaves this null, and a SecurityException from the
                // read gives 0. Neither matches a listed type, so both fall through to
                // NetWork_UNKNOWN.
                val dataNetworkType = telephonyManager?.let {
                    try {
                        it.dataNetworkType
                    } catch (_: SecurityException) {
                        0
                    }
                }
                when (dataNetworkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_IDEN -> NetWork_2G

                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSPAP -> NetWork_3G

                    // Only LTE maps to 4G; any newer cellular type falls through to
                    // NetWork_UNKNOWN.
                    TelephonyManager.NETWORK_TYPE_LTE -> NetWork_4G
                    else -> NetWork_UNKNOWN
                }
            }
            else -> NetWork_NO
        }
    }
}
