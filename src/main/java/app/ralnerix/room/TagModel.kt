/*
 * Holds one tag parsed from JSON with its cover models and a more-results flag. selected sits
 * outside the constructor, so equals, hashCode and copy ignore it.
 */
package app.ralnerix.room

import androidx.room.Ignore
import com.google.gson.annotations.SerializedName

data class TagModel(
    @SerializedName("tagId") var tagId: String = "",

    @SerializedName("tagName") var tagName: String = "",

    @SerializedName("createdAt") var createdAt: Long = 0,

    @SerializedName("coverModels") private var coverModels: MutableList<CoverModel>? = null,

    @SerializedName("hasMoreModels") private var hasMoreModels: Boolean = false
) {
    @Ignore
    var selected = false

    fun getCoverModels(): MutableList<CoverModel>? {
        return coverModels
    }
}
