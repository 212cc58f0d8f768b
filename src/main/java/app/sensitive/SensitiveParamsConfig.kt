/*
 * Loads sensitive parameter names from the Facebook SDK's fetched app settings into a default set
 * and a per-group map, replacing whatever an earlier load stored there.
 */
package app.sensitive

import com.facebook.internal.Utility
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.FacebookSdk
import java.util.HashMap
import java.util.HashSet

/**
 * 敏感参数配置
 * 格式：[{"key":"_MTSDK_Default_","value":[...]},...]
 */
object SensitiveParamsConfig {

    private const val DEFAULT_GROUP = "_MTSDK_Default_"

    var defaultSensitiveParams: HashSet<String> = HashSet()
    var scopedSensitiveParams: HashMap<String, HashSet<String>> = HashMap()
    var initialized = false

    fun loadConfig() {
        // Returns at once while CrashShieldHandler has marked this object as crashing; any
        // Throwable escaping below is passed to that handler.
        if (CrashShieldHandler.isObjectCrashing(this)) return
        try {
            val settings = FetchedAppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false) ?: return
            try {
                // Both holders are reset before parsing. An empty or missing config therefore
                // leaves them empty, and an exception partway through the loop keeps the groups
                // read so far.
                defaultSensitiveParams = HashSet()
                scopedSensitiveParams = HashMap()
                val config = settings.sensitiveParams
                if (config == null || config.length() == 0) {
                    return
                }
                for (i in 0 until config.length()) {
                    val item = config.getJSONObject(i)
                    if (!item.has("key") || !item.has("value")) continue
                    val group = item.getString("key")
                    val valueArr = item.getJSONArray("value")
                    if (group == null || valueArr == null) continue
                    val params = Utility.convertJSONArrayToHashSet(valueArr) ?: continue
                    // Entries missing a key or value are skipped, and a repeated group name keeps
                    // the set from its last entry.
                    if (group == DEFAULT_GROUP) {
                        defaultSensitiveParams = params
                    } else {
                        scopedSensitiveParams[group] = params
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
        }
    }
}
