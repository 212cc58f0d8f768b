package app.rating

import android.content.Context

/** The rating prompt's entry points under the name their callers use. */
object RatingPrompt {
    /** Shows the rating prompt the first time [entry] asks for it, and never again for that entry. */
    fun showOnce(context: Context, entry: String) = app.rating.showOnce(context, entry)

    fun show(context: Context, entry: String) = app.rating.showOnce(context, entry)

    fun showPopup(context: Context) = app.rating.showPopup(context)
}
