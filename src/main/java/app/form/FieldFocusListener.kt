/*
 * Restores a text field's inactive hint color each time the field gains focus, replacing any other
 * hint color set on it earlier.
 */
package app.form

import android.view.View
import android.widget.EditText
import com.cydetro.ralnerix.R
import app.ui.support.getColorCompat

internal class FieldFocusListener(
    val target: Any,
    val kind: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        view: View,
        hasFocus: Boolean,
    ) {
        // Only kind 0 reacts; any other kind does nothing.
        when (kind) {
            0 -> {
                val view = target as EditText
                if (hasFocus) {
                    view.setHintTextColor(view.getColorCompat(R.color.white_inactive_alpha))
                }
            }
        }
    }
}
