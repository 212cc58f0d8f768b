package ui.separation

import app.ralnerix.room.SeparationRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Searches the database for the query and shows the result, or a single empty record when nothing matches
internal suspend fun SeparationSheetContent.searchQuery(query: String) {
    val result = withContext(Dispatchers.IO) {
        // Wrapping the query in % gives a substring LIKE match, so any % or _ typed in the query
        // acts as a wildcard. The lookup runs on IO to keep it off the main thread.
        RalneRixDatabase.instance.songDao.searchByTitle("%$query%")
    }

    adapter.submitList(
        if (result == null) {
            emptyList()
        } else if (result.isEmpty()) {
            listOf(SeparationRecord.EMPTY)
        } else {
            result
        }
    )
}
