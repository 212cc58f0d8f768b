/*
 * Styles a TextView as the upload button: white centered 14sp text, a trailing upload icon, a
 * rounded outlined background and a debounced click that runs the supplied action.
 */
package app.ui.voiceupload

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.support.DrawableUtils
import app.ui.support.centerCompoundDrawables
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import lambdas.LambdaBase

class ButtonTextStyle(private val action: () -> Unit) : LambdaBase(1), Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        textView.setMarginsWithDefaults(start = 16.dpToPx(), end = 16.dpToPx(), top = 16.dpToPx())
        textView.textSize = 14f
        textView.setText(R.string.click_chose_audio_format)
        textView.setTextColor(Color.WHITE)
        textView.gravity = Gravity.CENTER

        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_upload_source, 0)
        textView.compoundDrawablePadding = 8.dpToPx()

        // Before the first layout, or while a layout is pending, centering of the icon and text is
        // handed to CenterContentListener; otherwise it is applied at once.
        if (!textView.isLaidOut || textView.isLayoutRequested) {
            textView.addOnLayoutChangeListener(CenterContentListener(textView))
        } else {
            textView.centerCompoundDrawables()
        }

        DrawableUtils.setRoundedBackground(
             10.dpToPxFloat(),
             0.5.dpToPx(),
             2,
             textView,
             null,
             textView.getColorCompat(R.color.cl_text_selected)
        )
        // ClickDelegate adapts the no-argument action to the (View) -> Unit callback the debounced
        // listener takes.
        textView.setOnDebouncedClickListener(ClickDelegate(action))
    }
}
