package app.sensitive

import B2.I_2
import B2.q_2
import G2.a_2
import l2.p_2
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

    /**
     * Rebuilds both sets from the settings array; a later entry with the same group key replaces
     * an earlier one, and the last default-group entry wins.
     */
    fun loadConfig() {
        if (a_2.b(this)) return
        try {
            val settings = q_2.h(p_2.b(), false) ?: return
            try {
                // Cleared before the array is read, so a missing, empty or half-parsed config
                // leaves empty sets rather than stale ones.
                defaultSensitiveParams = HashSet()
                scopedSensitiveParams = HashMap()
                val config = settings.s
                if (config == null || config.length() == 0) {
                    return
                }
                for (i in 0 until config.length()) {
                    val item = config.getJSONObject(i)
                    // Entries lacking either "key" or "value" are skipped silently instead of
                    // aborting the whole load.
                    if (!item.has("key") || !item.has("value")) continue
                    val group = item.getString("key")
                    val valueArr = item.getJSONArray("value")
                    if (group == null || valueArr == null) continue
                    val params = I_2.f(valueArr) ?: continue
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
            a_2.a(e, this)
        }
    }
}
