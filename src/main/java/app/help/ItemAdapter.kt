/*
 * Binds the fixed HelpItem list to HelpItemView cards held in CardViewHolders. Each bind sets the
 * title and detail strings and installs a debounced click listener. That listener either runs the
 * item's action or toggles the detail's visibility. The bind also picks the title's end icon from
 * iconKind.
 */
package app.help

import android.view.View
import android.view.ViewGroup
import app.ui.support.CardViewHolder
import app.ui.support.getStringRes
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R

class ItemAdapter(val items: List<HelpItem>) :
	androidx.recyclerview.widget.RecyclerView.Adapter<CardViewHolder>() {
	override fun getItemCount() = items.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
		CardViewHolder(HelpItemView(parent.context))

	override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
		// Holders whose view is not a HelpItemView are left unbound.
		val view = holder.itemView as? HelpItemView ?: return
		val item = items[position]

		view.title.text = view.getStringRes(item.titleRes)
		// Zero means no subtitle; the detail text a recycled holder last showed is cleared first.
		view.detail.text = ""
		if (item.subtitleRes != 0) {
			view.detail.text = view.getStringRes(item.subtitleRes)
		}

		if (item.onClick != null) {
			view.setOnDebouncedClickListener {
				item.onClick.invoke()
			}
		} else {
			view.setOnDebouncedClickListener {
				view.detail.visibility =
					if (view.detail.visibility == View.VISIBLE) View.GONE else View.VISIBLE
			}
		}

		// Kind 1 gives a chevron; any other value, such as the ticket entry's 2, gives the
		// external-link icon.
		view.title.setCompoundDrawablesRelativeWithIntrinsicBounds(
			0, 0, if (item.iconKind == 1) R.drawable.baseline_chevron_right_24 else R.drawable.ic_external_link, 0
		)
	}

}
