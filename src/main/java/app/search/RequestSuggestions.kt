package app.search

import app.api.ApiClient
import app.media.FeatureFlags

// Fetches suggestions and caches their texts under the requested input
suspend fun requestSuggestions(text: String, instance: SuggestViewModel) =
    ApiClient.coverApi.suggest(text, 30, FeatureFlags.suggestVariant).onSuccess {
        // Cached even when empty, so a repeat of the same text skips the request.
        instance.cache[text] = it?.suggestions?.map { it.text } ?: emptyList()
    }
