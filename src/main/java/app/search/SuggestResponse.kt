package app.search

import com.google.gson.annotations.SerializedName

/** The song/suggest answer: completions of the typed term. */
class SuggestResponse(
    @SerializedName("suggestions") val suggestions: List<Suggestion>? = null,
) {
    /**
     * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps the
     * default when the key is absent.
     */
    class Suggestion(@SerializedName("text") val text: String = "")
}
