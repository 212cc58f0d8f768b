/*
 * Empties the owner's search field when clicked; the clicked view is ignored.
 */
package app.search

import android.view.View

class ClearClickAction(private val owner: SuggestLayout) : (View) -> Unit {
    override fun invoke(v: View) {
        owner.searchInput.setText("")
    }
}
