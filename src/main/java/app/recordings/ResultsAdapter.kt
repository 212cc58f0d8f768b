/*
 * Shows SeparationRecord rows in a RecyclerView, diffed by ItemDiffCallback. The
 * SeparationRecord.EMPTY entry gets a skeleton placeholder and every other entry gets a
 * SongItemView. A full bind sets the title, the track-count subtitle and the status visuals. A
 * payload bind refreshes only the parts flagged in the diff mask. Recycling a row stops its
 * loading animation.
 */
package app.recordings

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ralnerix.room.SeparationRecord
import app.ralnerix.room.getDisplayTitle
import app.ui.support.CardViewHolder
import com.cydetro.ralnerix.R
import skeleton.SkeletonItemView

/**
 * When inSearchMode is true, each created row hides its menu button.
 */
class ResultsAdapter(
    private val inSearchMode: Boolean = false
) : ListAdapter<SeparationRecord, CardViewHolder>(ItemDiffCallback()) {

    companion object {
        private const val VIEW_TYPE_NORMAL = 0
        private const val VIEW_TYPE_EMPTY = 1
    }

    /**
     * The check uses identity (===), so only the EMPTY instance itself gets the placeholder type,
     * not a record that merely equals it.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) === SeparationRecord.EMPTY) {
            VIEW_TYPE_EMPTY
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // The safe cast makes skeleton holders a no-op here, because their view is not a
        // SongItemView.
        holder.itemView.let { view ->
            (view as? SongItemView)?.apply {
                val record = getItem(position)
                item = record
                titleView.text = record.getDisplayTitle()
                // The track count falls back to 0 when the service type, its value or its track
                // list is null.
                subtitleView.text = context.getString(
                    R.string.service_tracks_count,
                    record.serviceTypeEnum.value?.tracks?.size ?: 0
                )
                bind((record))
            }
        }
    }

    /**
     * Mask 1 only reruns bind for the status visuals. Mask 2 only updates the stored item and the
     * title. Mask 3 does both. A payload that is not an Int is ignored and leaves the row
     * unchanged.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (val payload = payloads[0] as? Int) {
                null -> Unit
                else -> holder.itemView.let { view ->
                    if ((payload and 1) == 1) {
                        (view as? SongItemView)?.bind((getItem(position)))
                    }
                    if ((payload and 2) == 2) {
                        (view as? SongItemView)?.apply {
                            val record = getItem(position)
                            item = record
                            titleView.text = record.getDisplayTitle()
                        }
                    }
                }
            }
        }
    }

    /**
     * Each view type is backed by its own view class, so the casts in the bind methods succeed
     * only for VIEW_TYPE_NORMAL holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val context = parent.context
        return when (viewType) {
            VIEW_TYPE_EMPTY -> CardViewHolder(SkeletonItemView(context))
            else -> CardViewHolder(
                SongItemView(context).apply { setInSearchMode(inSearchMode) }
            )
        }
    }

    /**
     * A reused row starts with its rotation paused and reset to 0. bind resumes it only if the new
     * record is still generating.
     */
    override fun onViewRecycled(holder: CardViewHolder) {
        (holder.itemView as? app.recordings.SongItemView)?.stopRotation()
    }

}
