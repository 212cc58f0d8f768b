package app.widget

import android.widget.TextView
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import com.cydetro.ralnerix.R

/** The body row of the record screen's card: the adapter's [RecordListAdapter.titleRes] text, the recording tips. */
class ContentTextStyle(private val adapter: RecordListAdapter) : (TextView) -> Unit {
    override fun invoke(view: TextView) = view.run {
        setText(adapter.titleRes)
        setTextColor(getColorCompat(R.color.text_secondary))
        // Set in sp, because the textSize property scales with the user's font size.
        textSize = 14f
        // Adds 4dp between lines and leaves the multiplier at 1.
        setLineSpacing(4.dpToPxFloat(), 1f)
    }
}
