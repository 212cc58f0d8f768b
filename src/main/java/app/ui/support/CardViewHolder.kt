package app.ui.support

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder for an item view built in code; adapters read the view back through itemView. */
open class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
