package app.form

import android.view.View
import android.widget.EditText
import app.R
import app.ui.support.getColorCompat
import q4.d_2
import q4.i_2

internal class FieldFocusListener(
    val target: Any,
    val kind: Int,
) : View.OnFocusChangeListener {
    /**
     * The kind chosen at construction decides how target is cast, so a wrong kind for the target
     * type throws ClassCastException.
     */
    override fun onFocusChange(
        view: View,
        hasFocus: Boolean,
    ) {
        when (kind) {
            0 -> {
                // Only gaining focus changes anything; losing focus keeps the current hint color.
                val view = target as EditText
                if (hasFocus) {
                    view.setHintTextColor(view.getColorCompat(R.color.white_inactive_alpha))
                }
            }
            1 -> {
                val view = target as d_2
                view.t(view.u())
            }
            else -> {
                val view = target as i_2
                view.l = hasFocus
                view.q()
                // On losing focus, t is called with false and m is cleared as well.
                if (!hasFocus) {
                    view.t(false)
                    view.m = false
                }
            }
        }
    }
}
