/*
 * Binds CoverModel items to CoverView tiles, with diffing from CoverDiffCallback. A full bind
 * picks one of three looks: the add-your-voice tile for the default model, an avatar tile for a
 * model with no tag or a successful tag, or a training tile for a tag that is still generating or
 * has failed. Every bind ends in CoverView.updateItem, which sets the selection overlay and badge.
 * A bind with payloads runs only that step, so a change of selection alone reloads no images.
 */
package app.ui.tag

import android.graphics.Color
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ralnerix.room.CoverModel
import app.media.loadImageResource
import app.ui.support.CardViewHolder
import app.ui.support.applyBackground
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import com.cydetro.ralnerix.R

class CoverAdapter : ListAdapter<CoverModel, RecyclerView.ViewHolder>(CoverDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CardViewHolder(CoverView(parent.context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as CardViewHolder).itemView as CoverView
        val item = getItem(position)
        view.item = item
        // The add tile is recognised by equality with CoverModel.defaultModel, not by any single
        // field.
        val isAddItem = (item == CoverModel.defaultModel)

        val titleView = view.titleView
        val subtitleView = view.subtitleView
        val imageView = view.imageView
        if (isAddItem) {
            subtitleView.setText(R.string.add_custom_voice)
            imageView.loadImageResource(R.drawable.add_your_voice)
            imageView.applyBackground(
                cornerRadius = dpToPxFloat(12),
                strokeW = 0, fillColor = view.getColorCompat(R.color.color_33FFFFFF)
            )
            imageView.foreground = null
            titleView.isVisible = false
            view.badgeView.isVisible = false
        } else if (item.tag == null) {
            // A model with no tag and one whose tag succeeded look the same: avatar and name, with
            // no status title.
            view.bindPlaceholder(item)
        } else if (item.tag?.isSuccess == true) {
            view.bindPlaceholder(item)
        } else {
            // The tag exists here but has not succeeded, so it is either still generating or
            // failed, and both show the training image.
            subtitleView.text = item.modelName
            imageView.loadImageResource(R.drawable.training)
            imageView.applyBackground(
                cornerRadius = dpToPxFloat(12),
                strokeW = 0, fillColor = view.getColorCompat(R.color.color_33FFFFFF)
            )

            imageView.foreground = null

            titleView.isVisible = true
            // A generating tag shows the remaining minutes in white; any other unsuccessful state
            // shows the error text in the accent colour.
            if (item.tag?.isGenerating == true) {
                titleView.setTextColor(Color.WHITE)
                titleView.text = view.context.getString(
                    R.string.cover_remaining_minutes,
                    item.tag?.remainingMinutes
                )
            } else {
                titleView.setTextColor(view.getColorCompat(R.color.color_F8647F))
                titleView.setText(R.string.cover_training_errored)
            }
        }
        // This runs after every branch because updateItem has the final say on the foreground
        // overlay and badge visibility, whatever the branch above set.
        view.updateItem(item)
        // Only items with a tag accept long clicks, and CoverView.isLongPressed requires this
        // flag, so the long-press badge and overlay never appear on untagged tiles.
        view.isLongClickable = view.item != null && view.item?.tag != null
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // CoverDiffCallback gives a payload when only the selection differs, and that case needs
        // just the overlay refresh; an empty list asks for the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val view = (holder as CardViewHolder).itemView as CoverView
            val item = getItem(position)
            view.updateItem(item)
        }
    }
}
