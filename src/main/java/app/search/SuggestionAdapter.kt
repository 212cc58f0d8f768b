package app.search

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.cydetro.ralnerix.R
import app.ui.support.CardViewHolder
import app.ui.support.ItemDiffCallback
import app.ui.support.addTextView
import app.ui.support.applyRipple
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.setOnDebouncedClickListener

/**
 * One single-line row per suggestion text. Tapping a row passes its text to the enclosing
 * SearchResultLayout's search.
 */
class SuggestionAdapter : ListAdapter<String, CardViewHolder>(ItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // The width -1 is MATCH_PARENT and rows are a fixed 44dp. The view is not attached here
        // because RecyclerView adds the holder's view itself.
        return CardViewHolder(
            parent.addTextView(
                w = -1,
                h = dpToPx(44),
                attachToParent = false
            ) {
                setPadding(dpToPx(16), 0, dpToPx(16), 0)
                setTextColor(getColorCompat(R.color.white))
                gravity = Gravity.CENTER_VERTICAL
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_icon, 0, 0, 0)
                compoundDrawablePadding = dpToPx(8)
                // A fixed 44dp height leaves no room for a wrap, so a long suggestion ends in an
                // ellipsis instead.
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                applyRipple()
            }
        )
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // The item view is the TextView passed to CardViewHolder in onCreateViewHolder.
        val tvQuery = holder.itemView as TextView
        tvQuery.text = getItem(position)
        // The item is read at click time, where the list may have moved it. The click climbs four parents to
        // reach the dialog; if the view nesting changes, the cast gives null and the tap does
        // nothing.
        tvQuery.setOnDebouncedClickListener {
            (tvQuery.parent?.parent?.parent?.parent as? SearchResultLayout)?.search(
                getItem(holder.bindingAdapterPosition)
            )
        }
    }
}
