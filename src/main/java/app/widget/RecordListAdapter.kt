/*
 * Shows a fixed list of two text rows: a title styled by TitleTextStyle and a content row styled
 * by ContentTextStyle, which is handed the adapter itself. Each row's view is fully styled when
 * created in onCreateViewHolder.
 */
package app.widget

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.CardViewHolder
import app.ui.support.createTextView
import com.cydetro.ralnerix.R

class RecordListAdapter() : RecyclerView.Adapter<CardViewHolder>() {

    var titleRes: Int = R.string.record_list_title

    override fun getItemCount(): Int {
        return 2
    }

    /**
     * Using the position as the view type gives each row its own type, so type 0 is always the
     * title and type 1 the content.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return if (viewType == 0) {
            CardViewHolder(
                itemView = createTextView(
                    width = MATCH_PARENT,
                    height = WRAP_CONTENT,
                    parent = parent,
                    init = TitleTextStyle,
                    attachToParent = false
                )
            )
        } else {
            CardViewHolder(
                itemView = createTextView(
                    width = MATCH_PARENT,
                    height = WRAP_CONTENT,
                    parent = parent,
                    init = ContentTextStyle(this),
                    attachToParent = false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // 内容在创建时已设置，无需绑定
    }
}
