package app.player

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.CardViewHolder
import app.ui.support.selectorDrawable
import com.cydetro.ralnerix.R

/** The player's stem list: one VolumeSlider per stem of the separation, in the mode's order. */
class TrackAdapter(private val tracks: List<TrackState>) : RecyclerView.Adapter<CardViewHolder>() {
    override fun getItemCount(): Int = tracks.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(VolumeSlider(parent.context))

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val slider = holder.itemView as VolumeSlider
        val state = tracks[position]
        slider.track = state
        slider.title.setText(state.track.nameRes)
        slider.imageView.setImageDrawable(slider.selectorDrawable(R.drawable.ic_stem_on, R.drawable.ic_stem_off))
        // Sets the bar to the stem's volume (or 0 while muted), and the player's gain with it.
        slider.isEnabled = state.active
    }
}
