/*
 * Tells DiffUtil how to match TagModel rows between list updates and what counts as a change.
 */
package app.ui.tag

import androidx.recyclerview.widget.DiffUtil
import app.ralnerix.room.TagModel

class TagDiffCallback : DiffUtil.ItemCallback<TagModel>() {
    /**
     * Only the selected flag counts as content, so a tag renamed under the same tagId is not
     * rebound.
     */
    override fun areContentsTheSame(oldItem: TagModel, newItem: TagModel): Boolean {
        return oldItem.selected == newItem.selected
    }

    /**
     * Rows match when the models are equal or share a tagId.
     */
    override fun areItemsTheSame(oldItem: TagModel, newItem: TagModel): Boolean {
        return oldItem == newItem || oldItem.tagId == newItem.tagId
    }

    /**
     * Any payload sends TagAdapter to its partial bind. For example, a tag going from unselected
     * to selected gets payload 1, and only its background is redrawn.
     */
    override fun getChangePayload(oldItem: TagModel, newItem: TagModel): Any = 1
}
