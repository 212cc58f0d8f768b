package app.web2app.fb

import com.google.gson.annotations.SerializedName
import com.tencent.mmkv.MMKV

data class FacebookUser(
    @SerializedName("em") val emails: List<String>? = null,
    @SerializedName("fbc") val fbc: String = storedFbValue("FBC"),
    @SerializedName("fbp") val fbp: String = storedFbValue("FBP")
) {
    companion object {

        /**
         * Reads a stored value from MMKV.
         * Returns "" if nothing is stored or the value doesn't start with "fb.".
         */
        private fun storedFbValue(key: String): String {
            // An empty string, not null, is sent when nothing valid is stored, so the field is
            // always present.
            return MMKV.defaultMMKV().getString(key, null)
                ?.takeIf { it.startsWith("fb.") }
                ?: ""
        }
    }
}
