/*
 * Binds ImageItem entries to ImageItemView cells for the grid in HomeCardView, with
 * ItemDiffCallback deciding which rows change when a new list is submitted.
 */
package app.cyveto.result

import com.cydetro.ralnerix.R
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.record.ImageItem
import app.media.loadImageUrl
import app.ui.support.CardViewHolder
import app.ui.support.ItemDiffCallback
import java.util.Locale

class ImageAdapter : ListAdapter<ImageItem, CardViewHolder>(
    ItemDiffCallback(),
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(ImageItemView(parent.context))
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        with(holder.itemView as ImageItemView) {
            val item = getItem(position)
            val bitmap = item.bitmap
            val url = item.url()
            with(imageView) {
                // A bitmap already in memory wins over a URL, and when there is neither, a fixed
                // placeholder drawable is shown.
                when {
                    bitmap != null -> {
                        setImageBitmap(bitmap)
                    }

                    url != null -> {
                        loadImageUrl(url)
                    }

                    else -> {
                        setImageResource(R.drawable.ic_img_62)
                    }
                }
            }
            // The fraction is scaled to a whole percentage and truncated, so 0.876 becomes 87 and
            // shows as 87%; Locale.US keeps the digits ASCII.
            percentText.text = String.format(Locale.US, "%d%%", (item.percent() * 100).toInt())
        }
    }
}
