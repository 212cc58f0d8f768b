package app.debug

import android.content.Context
import android.content.Intent
import app.rating.RatingLayout
import app.ui.showBottomSheet
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.AboutActivity
import com.cydetro.ralnerix.ui.more.CopyrightFeedbackActivity
import com.cydetro.ralnerix.ui.more.help.HelpActivity
import com.cydetro.ralnerix.ui.more.upload.UploadVoiceActivity

/**
 * One row of a menu: its text, its icon and what a tap does with the tapped view's context. A row
 * without an icon is a section label (MenuAdapter shows it as plain text and gives it no action).
 */
class ActionItem(
    val textRes: Int,
    val iconRes: Int = 0,
    val onClick: (Context) -> Unit = {},
) {
    /** The names the custom-voice screens read. */
    val labelRes: Int get() = textRes
    // Both names return the same values as textRes and onClick, so either naming reaches the same
    // row.
    val action: (Context) -> Unit get() = onClick

    // Rows with iconRes 0 are section labels and keep the empty default action.
    companion object {
        /** The more page's menu, top to bottom. */
        val items: Array<ActionItem> = arrayOf(
            ActionItem(R.string.more_section_support),
            ActionItem(R.string.help, R.drawable.ic_more_help) { it.open(HelpActivity::class.java) },
            ActionItem(R.string.more_menu_upload_voice, R.drawable.ic_more_upload) { it.open(UploadVoiceActivity::class.java) },
            ActionItem(R.string.reg_form_heading, R.drawable.ic_more_copyright) { it.open(CopyrightFeedbackActivity::class.java) },
            ActionItem(R.string.more_section_about),
            ActionItem(R.string.menu_action_store, R.drawable.ic_more_rate) {
                // Rating opens as a bottom sheet over a transparent background, not as a new
                // screen.
                showBottomSheet(RatingLayout(it), true, android.R.color.transparent)
            },
            ActionItem(R.string.term_of_service, R.drawable.ic_more_terms) { it.openPrivacy(0) },
            ActionItem(R.string.privacy_policy, R.drawable.ic_more_privacy) { it.openPrivacy(1) },
            ActionItem(R.string.about_app_name, R.drawable.ic_more_about) { it.open(AboutActivity::class.java) },
        )

        /**
         * Each screen starts from the tapped view's context.
         */
        private fun Context.open(screen: Class<*>) = startActivity(Intent(this, screen))
    }
}
