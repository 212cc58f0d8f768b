package app.rating

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.cydetro.ralnerix.ui.more.help.ticket.TicketActivity

/**
 * The rating card's main button: after 3 stars or fewer it opens the support ticket form
 * (feedback), after more it opens the app's page in the store (the web page where no store app
 * is installed); either way the card closes.
 */
class FeedbackOrStoreClickListener(private val layout: RatingLayout, private val context: Context) : (View) -> Unit {
    override fun invoke(view: View) {
        if (layout.selectedIndex <= 3) {
            context.startActivity(Intent(context, TicketActivity::class.java))
        } else {
            val id = context.packageName
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            }
        }
        layout.invokeDismissCallback()
    }
}
