/*
 * Shows the keyboard for the given EditText when the search IME action fires; returning false
 * leaves the action to the view's default handling.
 */
package ui.separation

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.ui.support.showKeyboard

internal class EditorActionListener(private val editText: EditText) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            editText.showKeyboard()
        }
        return false
    }
}
