/*
 * Sets up one star image: it stores the index as the tag that StarClickListener reads, starts the
 * star empty and attaches that listener.
 */
package app.rating

import android.widget.ImageView
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R

class StarViewFactory(val index: Int, val ratingBar: RatingBar) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        view.tag = index
        view.setImageResource(R.drawable.ic_star_empty)
        view.setOnDebouncedClickListener(StarClickListener(view, ratingBar))
    }
}
