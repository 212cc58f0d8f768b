/*
 * Shows an editable list of link rows followed by one add-button row, and keeps the view model's
 * youtubeSources in step with it. Rows equal to ExternalLink.EMPTY become the image button; every
 * other row becomes a text field. Each bound field gets a TextChangeListener, which writes typed
 * text back into the view model. Pressing the button builds a new list, posts it to the view model
 * and submits it here.
 */
package app.fenrania.ui

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.ListAdapter
import com.cydetro.ralnerix.R
import app.ui.support.CardViewHolder
import app.ui.support.ItemDiffCallback
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.editText
import app.ui.support.getColorCompat
import app.ui.support.imageView
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundBackground

class EditRowAdapter(
    val viewModel: CustomVoiceViewModel
) : ListAdapter<ExternalLink, CardViewHolder>(
    ItemDiffCallback()
) {

    /**
     * Row type 1 (the add button) goes only to items equal to ExternalLink.EMPTY, and type 0 (a
     * text field) goes to all others; onCreateViewHolder branches on these two values.
     */
    override fun getItemViewType(position: Int) =
        if (getItem(position) == ExternalLink.EMPTY) 1 else 0

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        (holder.itemView as? EditText)?.also { editText ->
            // A row bound again (recycled or rebound) drops the watcher of its earlier position.
            (editText.tag as? TextChangeListener)?.let(editText::removeTextChangedListener)
            // The text is set before the new watcher is attached, so this setText does not write
            // back through a TextChangeListener.
            if (getItem(position).link.isNotEmpty()) editText.setText(getItem(position).link)
            // The watcher is kept in the tag so that the next bind of this view can find and
            // remove it.
            editText.tag = TextChangeListener(this, position).also(editText::addTextChangedListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        if (viewType == 0) {
            CardViewHolder(parent.editText(-1, dpToPx(60), false) {
                setMargins(dpToPx(20), dpToPx(12), dpToPx(20), 0)
                setPadding(dpToPx(20), 0, dpToPx(20), 0)
                setTextColor(Color.WHITE)
                textSize = 16F
                setHint(R.string.enter_or_paste_a_youtube_url_here)
                gravity = Gravity.CENTER_VERTICAL
                setRoundBackground(dpToPxFloat(16), getColorCompat(R.color.colorPrimary))
            })
        } else {
            CardViewHolder(parent.imageView(-1, dpToPx(60), false) {
                setMargins(dpToPx(20), dpToPx(12), dpToPx(20), 0)
                setImageResource(R.drawable.add_icon)
                setRoundBackground(dpToPxFloat(16))
                setOnDebouncedClickListener {
                    // Insert a new row before the last one; the list keeps at most three rows
                    val nextItems =
                        currentList.toMutableList().apply {
                            // Both arguments are read before the insert, so from [a, EMPTY] (size
                            // 2) this gives [a, ExternalLink(2), EMPTY]. From [a, b, EMPTY] it
                            // gives four rows, so the last one is dropped.
                            add(size - 1, ExternalLink(size))
                            if (size > 3) removeLast()
                        }

                    // The same new list goes to the view model and to the adapter, so both see the
                    // same row order.
                    viewModel.youtubeSources.postValue(nextItems)
                    submitList(nextItems)
                }
            })
        }
}
