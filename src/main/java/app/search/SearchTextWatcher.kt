/*
 * Keeps the suggestion list in step with every change to the search text. Empty text clears the
 * list, and text already in the cache is shown at once. Any other text starts a request that
 * targets the view model's suggestData.
 */
package app.search

import android.text.Editable
import android.text.TextWatcher
import app.api.ApiExecutor

class SearchTextWatcher(private val owner: SuggestLayout) : TextWatcher {
    
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = s?.toString() ?: ""
        if (text.isEmpty()) {
            owner.adapter.submitList(emptyList<String>())
        } else if (owner.suggestionCache.containsKey(text)) {
            val cached = owner.suggestionCache[text] ?: emptyList()
            owner.adapter.submitList(cached)
        } else {
            val instance = SuggestLayout.viewModelOf(owner)
            // Each uncached text starts its own request, and requestSuggestions stores the reply
            // under that exact text, so typing it again later hits the cache.
            ApiExecutor.launchRequest(instance, instance.suggestData.value) { requestSuggestions(text, instance) }
        }
    }
    
    override fun afterTextChanged(s: Editable?) {
    }
}
