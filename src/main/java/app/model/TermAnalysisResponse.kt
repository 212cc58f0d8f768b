package app.model

import com.google.gson.annotations.SerializedName

/** The song/search/term-analysis-batch answer: one item per term sent, saying whether it can be used. */
class TermAnalysisResponse(
    @SerializedName("items") private val items: List<Item>? = null,
) {
    /**
     * This is null when the answer carries no items.
     */
    fun items(): List<Item>? = items

    class Item(
        @SerializedName("term") val term: String = "",
        @SerializedName("valid") private val valid: Boolean = false,
        @SerializedName("title") val title: String? = null,
    ) {
        /**
         * This is false unless the server sends valid true.
         */
        fun isValid(): Boolean = valid
    }
}
