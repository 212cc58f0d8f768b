package app.search

/** Takes the query the search box submits with the keyboard's search action. */
interface SuggestListener {
    /**
     * Receives the box's text as it stands when the keyboard's search action fires.
     */
    fun onQuerySubmitted(query: String)
}
