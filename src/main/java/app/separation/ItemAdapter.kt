package app.separation

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recordings.SeparationMode
import app.ui.support.CardViewHolder

class ItemAdapter : RecyclerView.Adapter<CardViewHolder>() {
    /**
     * The item count is fixed by SeparationMode.allModes.
     */
    private val items = SeparationMode.allModes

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
