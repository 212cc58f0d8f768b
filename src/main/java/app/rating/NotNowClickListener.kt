package app.rating

import android.view.View

/** The rating card's outlined "Not now" button: closes the card. */
class NotNowClickListener(private val layout: RatingLayout) : (View) -> Unit {
    override fun invoke(view: View) {
        layout.invokeDismissCallback()
    }
}
