/*
 * Shows a fixed array of ActionItems as rounded text cards, each with its icon at the start edge.
 * Tapping a card runs that item's action with the card's context. Every row uses the same view
 * type and layout, and binding fills in the label, icon and click handler.
 */
package app.fenrania.ui

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import app.debug.ActionItem
import app.ui.support.CardViewHolder
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundBackground
import app.ui.support.textView

class VoiceItemAdapter(
    val items: Array<ActionItem>
) : RecyclerView.Adapter<CardViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        (holder.itemView as? TextView)?.let { view ->
            val item = items[position]
            view.setText(item.labelRes)
            // The icon goes in the relative start slot, and the zeros leave the top, end and
            // bottom without drawables.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
            // The listener is replaced on each bind, so a recycled card runs the action for the
            // position it now shows.
            view.setOnDebouncedClickListener { item.action(view.context) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(parent.textView(-1, dpToPx(90), false) {
            setMarginsWithDefaults(
                bottom = dpToPx(16)
            )
            setPadding(dpToPx(24), 0, dpToPx(24), 0)
            setTextColor(Color.WHITE)
            textSize = 16F
            setFontWeight(600)
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = dpToPx(16)
            setRoundBackground(
                dpToPxFloat(16),
                getColorCompat(R.color.colorPrimary),
                dpToPx(0.5),
                getColorCompat(R.color.colorTertiary)
            )
        })
}
