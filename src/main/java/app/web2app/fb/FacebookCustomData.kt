/*
 * Gson data for custom_data; content type and currency default to product and USD.
 */
package app.web2app.fb

import com.google.gson.annotations.SerializedName

data class FacebookCustomData(
    @SerializedName("content_type") val contentType: String = "product",
    @SerializedName("content_ids") val contentIds: List<String>,
    @SerializedName("value") val value: Double,
    @SerializedName("currency") val currency: String = "USD"
)
