package app.separation

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recordings.OptionItem
import app.recordings.all
import app.ui.support.CardViewHolder

class ItemAdapter : RecyclerView.Adapter<CardViewHolder>() {
    /**
     * The item count is fixed by OptionItem.all.
     */
    private val items = OptionItem.all

    override fun getItemCount(): Int = items.size

    /**
     * Views that are not TabItemView are left unbound; onCreateViewHolder always creates a
     * TabItemView.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        (holder.itemView as? TabItemView)?.bind(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(TabItemView(parent.context))
    }
}
