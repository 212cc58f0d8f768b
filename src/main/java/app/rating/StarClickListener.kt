/*
 * Reads the star's tag index, fills the bar up to it, and reports index plus one as the rating.
 */
package app.rating

import android.view.View
import android.widget.ImageView

class StarClickListener(val view: ImageView, val ratingBar: RatingBar) : (View) -> Unit {
    override fun invoke(it: View) {
        val index = view.tag as Int
        RatingBar.applyRating(index, ratingBar)
        ratingBar.ratingChangeListener?.invoke(index + 1)
    }
}
