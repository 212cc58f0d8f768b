package app.fenrania.ui

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.CardViewHolder
import app.ui.support.launchMain
import java.io.File

/**
 * The upload step's list of stored files: one [FileItemView] row a file, its name over its length
 * and size; the row's delete button removes the file.
 */
class RecordFileAdapter : RecyclerView.Adapter<CardViewHolder>() {
    private var items: List<File> = emptyList()

    /**
     * Replaces the whole list, and notifyDataSetChanged rebinds every row.
     */
    fun setItems(files: List<File>) {
        items = files
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardViewHolder(FileItemView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val view = holder.itemView as FileItemView
        val file = items[position]
        // Rows are reused, so each bind must set the file the row's delete button acts on.
        view.file = file
        view.titleView.text = file.name
        // Sizes are in decimal megabytes, as the 45 MB limit counts them.
        view.lifecycleScope.launchMain { view.updateSizeLabel(file, file.length() / 1E06F) }
    }
}
