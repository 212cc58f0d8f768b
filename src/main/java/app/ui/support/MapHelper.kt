package app.ui.support

/** Building event parameter maps. */
object MapHelper {
    /** Puts [value] under [key]; a null value leaves the key out. */
    @JvmStatic
    fun putValue(map: MutableMap<String, String?>, key: String, value: String?) {
        // An empty string is still put; only null is left out.
        if (value != null) map[key] = value
    }
}
