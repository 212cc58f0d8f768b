/*
 * Parses the restrictive data setting from the fetched app settings into an in-memory list of
 * per-event rules. It then answers which rule type applies to a given event name and parameter.
 * loadRules fills the shared rules list and the processEventNames set, while getMatchedRuleType
 * only reads rules, so it returns null until loadRules has run with a non-empty setting.
 */
package app.analytics.rules

import com.facebook.internal.Utility
import com.facebook.internal.FetchedAppSettingsManager
import android.util.Log
import crashshield.CrashShield
import java.util.concurrent.CopyOnWriteArraySet
import com.facebook.FacebookSdk
import org.json.JSONObject

internal object RestrictiveRuleCache {
    private val TAG: String = RestrictiveRuleCache::class.java.canonicalName
    private val rules = ArrayList<RestrictiveRule>()
    private val processEventNames = CopyOnWriteArraySet<String?>()
    private var loaded = false

    /**
     * Returns early, keeping any earlier rules, when the setting is null or empty. The top-level
     * JSON is parsed before the clear, so a malformed string also keeps earlier rules, while a
     * failure partway through the loop leaves only the rules added so far.
     */
    fun loadRules() {
        if (CrashShield.isIgnored(this)) return
        try {
            val appId = FacebookSdk.getApplicationId()
            val appSettings = FetchedAppSettingsManager.queryAppSettings(appId, false)
            val restrictiveRules = appSettings?.restrictiveDataSetting
            if ((restrictiveRules?.length ?: 0) <= 0) return

            val rulesJson = JSONObject(restrictiveRules)
            rules.clear()
            processEventNames.clear()
            val eventNames = rulesJson.keys()

            while (eventNames.hasNext()) {
                val eventName = eventNames.next()
                val ruleJson = rulesJson.getJSONObject(eventName)

                if (ruleJson != null) {
                    val restrictiveParam = ruleJson.optJSONObject("restrictive_param")
                    val restrictiveRule =
                        RestrictiveRule(eventName, HashMap())

                    // An event enters rules only with a restrictive_param object, but an event
                    // with just process_event_name still goes into processEventNames.
                    if (restrictiveParam != null) {
                        val restrictiveParams = Utility.convertJSONObjectToStringMap(restrictiveParam)
                        restrictiveRule.restrictiveParams = restrictiveParams
                        rules.add(restrictiveRule)
                    }

                    if (ruleJson.has("process_event_name")) {
                        processEventNames.add(restrictiveRule.eventName)
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed rules are ignored
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }
    }

    /**
     * Returns the value mapped to param in the rule for eventName, or null. Example: with rule A
     * -> {x to T}, (A, x) gives T while (A, y) and (B, x) give null.
     */
    fun getMatchedRuleType(eventName: String?, param: String?): String? {
        if (CrashShield.isIgnored(this)) return null
        return try {
            // Loops over a copy of rules, not the live list that loadRules clears and refills.
            for (rule in ArrayList(rules)) {
                if (rule == null || eventName != rule.eventName) continue

                for (key in rule.restrictiveParams.keys) {
                    if (param == key) {
                        return rule.restrictiveParams[key]
                    }
                }
            }
            null
        } catch (e: Exception) {
            Log.w(TAG, "getMatchedRuleType failed", e)
            null
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
            null
        }
    }

    internal class RestrictiveRule(
        val eventName: String,
        var restrictiveParams: Map<String, String>
    )
}
