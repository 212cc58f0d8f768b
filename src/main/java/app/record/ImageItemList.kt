package app.record

import com.google.gson.annotations.SerializedName

/**
 * The closest-timbre answer: the process id to poll, its status (PROCESSING until SUCCESS or
 * FAILURE) and, once done, the voices closest to the recording.
 */
class ImageItemList(
    @SerializedName("processId") val processId: String? = null,
    @SerializedName("status") val status: String = "",
    @SerializedName("items") val items: List<ImageItem>? = null,
) {
    val isCompleted: Boolean get() = status == "SUCCESS"
    val isProcessing: Boolean get() = status == "PROCESSING" || status == "IN_QUEUE"

    fun items(): List<ImageItem>? = items
}
