package app.search

import app.ui.tag.RandomSong
import com.google.gson.annotations.SerializedName

/** The v2/song/search answer: the songs matching the term. */
class SearchResponse(
    @SerializedName("items") val items: List<RandomSong>? = null,
)
