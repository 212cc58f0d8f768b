package app.ui.support

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * One fixed row holding an already built view, so the view scrolls with a list (put together
 * with other adapters in a ConcatAdapter). The view is taken out of any earlier parent.
 */
open class ViewAdapter(private val view: View) : RecyclerView.Adapter<CardViewHolder>() {
    /**
     * Always exactly one row: the given view.
     */
    override fun getItemCount(): Int = 1

    /**
     * A view that already has a parent cannot be added to another, so it is detached first.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        (view.parent as? ViewGroup)?.removeView(view)
        // RecyclerView needs its own LayoutParams on item views. The existing size is carried
        // over, and a view with none gets full width and its content's height.
        val params = view.layoutParams
        if (params !is RecyclerView.LayoutParams) {
            view.layoutParams = when (params) {
                null -> RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                is ViewGroup.MarginLayoutParams -> RecyclerView.LayoutParams(params)
                else -> RecyclerView.LayoutParams(params)
            }
        }
        return CardViewHolder(view)
    }

    /**
     * Nothing to bind; the view arrives already built.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {}
}

typealias TextViewAdapter = ViewAdapter
typealias SimpleViewAdapter = ViewAdapter

/** Items are the same, and unchanged, when they are equal. */
class ItemDiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    /**
     * Identity is equality, so an item whose content changes is seen as a removal plus an
     * insertion, not as an update.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
