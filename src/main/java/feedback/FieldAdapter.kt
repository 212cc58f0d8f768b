package feedback

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.CardViewHolder

/**
 * Shows one FieldView card per TicketField; the position doubles as the index into the shared
 * values list.
 */
internal class FieldAdapter(
    val items: Array<TicketField>
) : RecyclerView.Adapter<CardViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val context = parent.context
        return CardViewHolder(FieldView(context))
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        (holder.itemView as? FieldView)?.bind(items[position], position)
    }
}
