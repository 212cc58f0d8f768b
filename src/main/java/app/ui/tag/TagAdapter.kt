/*
 * Shows TagModel items as TagView chips in a RecyclerView. TagDiffCallback matches rows across
 * list updates and supplies a payload when a tag's selection changes. In that case the
 * three-argument onBindViewHolder reapplies only the background and keeps the existing text.
 */
package app.ui.tag

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.cydetro.ralnerix.R
import app.ralnerix.room.TagModel
import app.ui.support.CardViewHolder

class TagAdapter : ListAdapter<TagModel, CardViewHolder>(TagDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(TagView(parent.context))
    }

    /**
     * Full bind: sets the label first, then the selection background.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val view = holder.itemView as TagView

        val item = getItem(position)
        view.item = item

        // The user's own voice tag shows a localized label instead of its name
        if (item.tagId == "my_voice"){
            view.setText(R.string.tag_my_voice)
        }else{
            view.setText(item.tagName)
        }

        view.bind(item)
    }

    /**
     * A non-empty payload only comes from TagDiffCallback.getChangePayload, meaning the same tag
     * with a changed selection, so only bind() runs.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: List<Any?>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val view = holder.itemView as TagView
            val item = getItem(position)
            view.bind(item)
        }
    }
}
