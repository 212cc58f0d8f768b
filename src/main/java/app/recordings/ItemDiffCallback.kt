/*
 * Tells the list differ whether two SeparationRecord rows are the same entry and whether their
 * visible fields changed. Contents compare only status and title, so changes to other fields do
 * not trigger a rebind, and getChangePayload reports which of the two differed as a bit mask that
 * ResultsAdapter reads.
 */
package app.recordings

import androidx.recyclerview.widget.DiffUtil
import app.ralnerix.room.SeparationRecord

class ItemDiffCallback : DiffUtil.ItemCallback<SeparationRecord>() {
    override fun areContentsTheSame(
        oldItem: SeparationRecord,
        newItem: SeparationRecord
    ): Boolean {
        return oldItem.status == newItem.status && oldItem.title == newItem.title
    }

    override fun areItemsTheSame(
        oldItem: SeparationRecord,
        newItem: SeparationRecord
    ): Boolean {
        // Two records count as the same row when they are equal or share an id, so an updated copy
        // of a record keeps its row position.
        return oldItem == newItem || oldItem.id == newItem.id
    }

    // Bit 1 marks a status change, bit 2 a title change
    override fun getChangePayload(oldItem: SeparationRecord, newItem: SeparationRecord): Any? {
        // DiffUtil requests a payload only after areContentsTheSame returned false, so at least
        // one bit is set: a status-only change gives 1, a title-only change gives 2, and both give
        // 3.
        var mask = 0
        if (oldItem.status != newItem.status) {
            mask = mask or 1
        }
        if (oldItem.title != newItem.title) {
            mask = mask or 2
        }
        return mask
    }
}
