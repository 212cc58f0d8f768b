package app.ui.tag

import androidx.recyclerview.widget.DiffUtil
import app.ralnerix.room.CoverModel

class CoverDiffCallback : DiffUtil.ItemCallback<CoverModel>() {

    override fun areItemsTheSame(oldItem: CoverModel, newItem: CoverModel): Boolean {
        // Identity is the model: a new model in a slot is a new item and gets a full bind.
        return oldItem.modelId == newItem.modelId
    }

    override fun areContentsTheSame(oldItem: CoverModel, newItem: CoverModel): Boolean {
        // Only these fields (and the selection) decide a content change; other CoverModel fields
        // changing does not trigger a rebind.
        return oldItem.selected == newItem.selected && sameTile(oldItem, newItem)
    }

    // 用来部分更新，比如只改变“使用中”的状态
    override fun getChangePayload(oldItem: CoverModel, newItem: CoverModel): Any? {
        // Any non-null payload makes the adapter take the partial path, which only refreshes
        // selection and badge.
        // A payload only when the selection alone changed; any other change needs the full bind.
        return if (sameTile(oldItem, newItem)) 1 else null
    }

    /** The fields areContentsTheSame weighs besides the selection. */
    private fun sameTile(oldItem: CoverModel, newItem: CoverModel): Boolean {
        return oldItem.modelId == newItem.modelId &&
                oldItem.tagId == newItem.tagId &&
                oldItem.tag?.processStatus == newItem.tag?.processStatus &&
                oldItem.modelName == newItem.modelName
    }
}
