/*
 * Describes a cover model that Gson fills from the named JSON keys, plus a selection flag and an
 * attached TrainRecord set locally.
 */
package app.ralnerix.room

import com.google.gson.annotations.SerializedName

/**
 * 封面模型数据，序列化字段名由 @SerializedName 注解指定。
 */
data class CoverModel(
    @SerializedName("modelId") val modelId: String = "",
    var tagId: String = "",
    @SerializedName("modelName") val modelName: String = "",
    @SerializedName("modelAvatar") val modelAvatar: String = "",
    @SerializedName("modelRank") val modelRank: Long = 0L,
    @SerializedName("createdAt") val createdAt: Long = 0L,
    @SerializedName("md5") val md5: String = "",
    @SerializedName("modelSize") val modelSize: Long = 0L
) {
    /**
     * Declared in the body, so selected and tag are left out of equals, hashCode, copy and
     * toString.
     */
    var selected: Boolean = false

    var tag: TrainRecord? = null

    companion object {
        /**
         * One shared instance whose var fields are mutable, so a change made through one reference
         * shows through every other.
         */
        val defaultModel = CoverModel(
            modelId = "my_voice",
            tagId = "my_voice"
        )
    }
}
