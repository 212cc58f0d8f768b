package app.util

/** Maps in the shape analytics SDKs take: String keys to non-null values. */
object MapUtils {
    /** The entries with a value; null values are left out. */
    @JvmStatic
    fun toMap(map: Map<String, String?>): Map<String, Any> {
        // Keeps the input's order.
        val result = LinkedHashMap<String, Any>()
        for ((key, value) in map) {
            // For example, {a=1, b=null} gives {a=1}.
            if (value != null) result[key] = value
        }
        return result
    }

    @JvmStatic
    fun emptyMap(): Map<String, Any> = kotlin.collections.emptyMap()
}
