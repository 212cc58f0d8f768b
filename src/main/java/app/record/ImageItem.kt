package app.record

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/** One voice of a closest-timbre answer: its picture and how close it is (0..1). */
data class ImageItem(
    @SerializedName("modelId") val modelId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("url") private val url: String? = null,
    @SerializedName("percent") private val percent: Double = 0.0,
) {
    /** Loaded for the share image; not part of the answer. */
    @Transient var bitmap: Bitmap? = null

    /** Where the picture is loaded from. */
    val imagePath: String? get() = url

    fun url(): String? = url
    fun percent(): Double = percent
}
