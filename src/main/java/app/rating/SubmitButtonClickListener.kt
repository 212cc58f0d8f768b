package app.rating

import android.view.View

/** The rating card's outlined button: closes the card. */
class SubmitButtonClickListener(private val layout: RatingLayout) : (View) -> Unit {
    override fun invoke(view: View) {
        layout.invokeDismissCallback()
    }
}
