/*
 * Supplies a RecyclerView, such as a ViewPager2, with one full-size page per drawable in imageIds.
 * onCreateViewHolder wraps a fitted ImageView in a CardViewHolder, and onBindViewHolder sets the
 * drawable for that position.
 */
package app.pager

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.CardViewHolder
import app.ui.support.createImageView
import com.cydetro.ralnerix.R

class ImageResourceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val imageIds = arrayOf(
        R.drawable.img_pref_player,
        R.drawable.img_pref_visualization,
        R.drawable.img_pref_lyrics
    )

    override fun getItemCount(): Int {
        return imageIds.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both casts rely on onCreateViewHolder having built a CardViewHolder whose item view is
        // an ImageView.
        val cardHolder = holder as CardViewHolder
        val imageView = cardHolder.itemView as ImageView

        val imageId = imageIds[position]
        imageView.setImageResource(imageId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CardViewHolder(createImageView(MATCH_PARENT, MATCH_PARENT, parent, {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }, false))
    }
}
