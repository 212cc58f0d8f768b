/*
 * Handles the keyboard's search action by handing the typed query to a SuggestListener two parents
 * above the layout, then showing the keyboard again.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.ui.support.showKeyboard

class EditorActionListener(
    private val layout: SuggestLayout,
    private val editText: EditText
) : TextView.OnEditorActionListener {
    
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The listener sits two levels above this layout
            val stack = layout.parent?.parent
            // If the grandparent is missing or is not a SuggestListener, the query is dropped.
            if (stack is SuggestListener) {
                stack.onQuerySubmitted(editText.text.toString())
            }
            editText.showKeyboard()
        }
        // Returning false leaves the action unconsumed for the editor's default handling.
        return false
    }
}
